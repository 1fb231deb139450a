package com.alvoria.jiaobiao;

import static com.alvoria.jiaobiao.Screen.*;
import static org.junit.Assert.*;

import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Checks that the chosen picture, the badge and the badge text survive MainActivity being
 * destroyed and rebuilt from saved state. That state passes through a parcel, and the test checks
 * that the crop view still takes drags afterwards. The saved state must name the picture and
 * badge, as "imageName" and "subscriptName", rather than carry their pixels.
 */
@RunWith(RobolectricTestRunner.class)
public class RecreationTest {
	@Test
	public void pictureBadgeTextAndNamesSurviveRecreationAndThePictureStillMoves() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		pick(activity, 0, 5);
		// Text is typed while the text badge is picked, and then an image badge replaces it; the
		// text must still come back.
		pick(activity, 1, 0);
		((EditText) activity.findViewById(R.id.editText)).setText("你好");
		pick(activity, 1, 3);

		MainActivity again = recreate(controller).get();
		assertEquals(color(R.drawable.a5), bitmap(((ImageView) again.findViewById(R.id.cropImageView)).getDrawable()).getPixel(120, 120));
		assertEquals(color(R.drawable.subscript_nihao), bitmap(((ImageView) again.findViewById(R.id.imageView)).getDrawable()).getPixel(30, 30));
		assertEquals("你好", ((EditText) again.findViewById(R.id.editText)).getText().toString());
		Bundle next = new Bundle();
		again.onSaveInstanceState(next);
		assertEquals("a5", next.getString("imageName"));
		assertEquals("subscript_nihao", next.getString("subscriptName"));

		CropImageView crop = (CropImageView) again.findViewById(R.id.cropImageView);
		crop.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		crop.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 140, 130));
		float[] values = new float[9];
		crop.getImageMatrix().getValues(values);
		// A drag of (40, 30) gives exactly that translation, so the rebuilt crop view starts at
		// (0, 0) with its touch handling in place.
		assertArrayEquals(new float[] { 40, 30 }, new float[] { values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y] }, 0.01f);
	}

	@Test
	public void textBadgeInUseShowsAfterRecreation() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Here the text badge is still the chosen one, so after rebuilding the field must be
		// visible and the image badge hidden.
		pick(controller.get(), 1, 0);
		((EditText) controller.get().findViewById(R.id.editText)).setText("喵");

		MainActivity again = recreate(controller).get();
		EditText editText = (EditText) again.findViewById(R.id.editText);
		assertEquals(View.VISIBLE, editText.getVisibility());
		assertEquals("喵", editText.getText().toString());
		assertEquals(View.INVISIBLE, again.findViewById(R.id.imageView).getVisibility());
	}

	/**
	 * Android destroys the activity and starts a new one from its saved state, kept as for a new
	 * process: written to a parcel and read back.
	 */
	private static ActivityController<MainActivity> recreate(ActivityController<MainActivity> controller) {
		Bundle state = new Bundle();
		// The state is taken first, then the old activity runs down to destroyed before the new
		// one is built.
		controller.saveInstanceState(state).pause().stop().destroy();
		Parcel parcel = Parcel.obtain();
		state.writeToParcel(parcel, 0);
		// The state crosses the binder, whose buffer holds 1 MB in all: it carries no pixels.
		assertTrue(parcel.dataSize() < 65536);
		// Rewinds the parcel; reading without this would start at the end of what was written.
		parcel.setDataPosition(0);
		Bundle copy = Bundle.CREATOR.createFromParcel(parcel);
		// Gives the copy a class loader so the parcelable values inside it can be read back.
		copy.setClassLoader(RecreationTest.class.getClassLoader());
		return Robolectric.buildActivity(MainActivity.class).setup(copy);
	}
}
