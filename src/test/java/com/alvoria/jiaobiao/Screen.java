/*
 * Gives the tests one way to build MainActivity, run the main looper, click views, find the two
 * grids, pick cells, read the latest popup and drawable pixels, compare colours and make touch
 * events. Each action that changes the screen idles the main looper afterwards, so the tests can
 * assert at once. Touch events share one static clock, so event times keep rising across calls.
 */
package com.alvoria.jiaobiao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the tests see and touch on the app's screens. */
final class Screen {
	/**
	 * Grows by 20 ms on each touch, so gesture detectors see time moving forward; it is never
	 * reset between tests.
	 */
	private static long time;

	static MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(Activity activity, int id) {
		click(activity.getWindow().getDecorView(), id);
	}

	static void click(View root, int id) {
		root.findViewById(id).performClick();
		idle();
	}

	/** The popup window last shown, or null when it is not on screen. */
	static View popup() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The latest popup stays on record after it is dismissed, so isShowing is what tells an
		// open popup from a closed one.
		return popup != null && popup.isShowing() ? popup.getContentView() : null;
	}

	/** Page 0 is the photo grid, page 1 the badge grid. */
	static GridView grid(Activity activity, int page) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView grid = (GridView) pager.getChildAt(i);
			// Matches a grid by its adapter type, so the pager's child order does not matter.
			if ((grid.getAdapter() instanceof PhotoAdapter) == (page == 0)) {
				return grid;
			}
		}
		return null;
	}

	static void pick(Activity activity, int page, int position) {
		GridView grid = grid(activity, page);
		// Passes a null view with id equal to position, which is enough for item-click listeners
		// that only use the position.
		grid.performItemClick(null, position, position);
		idle();
	}

	static Bitmap bitmap(Drawable drawable) {
		return drawable == null ? null : ((BitmapDrawable) drawable).getBitmap();
	}

	static int color(int drawableId) {
		// The drawable's top-left pixel stands for its colour in every comparison.
		return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawableId).getPixel(0, 0);
	}

	/** Whether two colours match within the loss of JPEG and RGB_565. */
	static boolean near(int expected, int actual) {
		// Each channel may differ by up to 11.
		return Math.abs(Color.red(expected) - Color.red(actual)) < 12
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 12
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 12;
	}

	/** A touch event with one pointer for each x, y pair, in the view's coordinates. */
	static MotionEvent touch(int action, float... xy) {
		// An odd trailing value is dropped.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		time += 20;
		// Down time 0, no meta state or buttons, precision 1 on both axes, device 0, no edge
		// flags, a touchscreen source and no flags.
		return MotionEvent.obtain(0, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
	}
}
