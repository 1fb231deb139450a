package com.alvoria.jiaobiao;

import static com.alvoria.jiaobiao.Screen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Checks the main screen through Screen's helpers: the default picture and badge, the two grids,
 * the tab highlight as pages change, the guide popup, and cell selection marks. It also checks the
 * crop view's drags and pinches by reading scale and translation from its image matrix. Pinches
 * are replayed by pinch as two-finger touch events along the view's middle.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@Test
	public void mainScreenShowsDefaultsAndSwitchesPages() {
		MainActivity activity = main();
		CropImageView crop = (CropImageView) activity.findViewById(R.id.cropImageView);
		assertEquals(color(R.drawable.a1), bitmap(crop.getDrawable()).getPixel(5, 5));
		assertEquals(color(R.drawable.subscript_go),
				bitmap(((ImageView) activity.findViewById(R.id.imageView)).getDrawable()).getPixel(5, 5));
		// The photo grid has 104 cells and the badge grid has 28.
		assertEquals(104, grid(activity, 0).getAdapter().getCount());
		assertEquals(28, grid(activity, 1).getAdapter().getCount());

		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
		View photo = activity.findViewById(R.id.photo);
		View subscript = activity.findViewById(R.id.subscript);
		click(activity, R.id.subscript);
		assertEquals(1, pager.getCurrentItem());
		// Each tab background is compared by its first pixel with a drawable resource; the
		// selected tab shows the _press variant.
		assertEquals(color(R.drawable.meun_photo), bitmap(photo.getBackground()).getPixel(0, 0));
		assertEquals(color(R.drawable.meun_subscript_press), bitmap(subscript.getBackground()).getPixel(0, 0));
		click(activity, R.id.photo);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(color(R.drawable.meun_photo_press), bitmap(photo.getBackground()).getPixel(0, 0));
		assertEquals(color(R.drawable.meun_subscript), bitmap(subscript.getBackground()).getPixel(0, 0));
		// A swipe from x 300 through 260, 220 … 20 in 40-pixel steps must turn to page 1, and the
		// subscript tab must be highlighted afterwards just as it is after a click.
		pager.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 50));
		for (int x = 260; x > 0; x -= 40) {
			pager.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, 50));
		}
		pager.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 20, 50));
		assertEquals(1, pager.getCurrentItem());
		assertEquals(color(R.drawable.meun_subscript_press), bitmap(subscript.getBackground()).getPixel(0, 0));
	}

	@Test
	public void guidePopupShowsOnceAndTapCloses() {
		MainActivity activity = main();
		// Gaining window focus is what the test uses to show the guide popup; idle runs whatever
		// was posted.
		activity.onWindowFocusChanged(true);
		idle();
		View guide = popup();
		assertNotNull(guide.findViewById(R.id.boot));
		guide.performClick();
		assertNull(popup());
		// A second focus gain must not bring the popup back.
		activity.onWindowFocusChanged(true);
		idle();
		assertNull(popup());
	}

	@Test
	public void photoCellShowsItsPictureAndIsMarked() {
		MainActivity activity = main();
		pick(activity, 0, 7);
		CropImageView crop = (CropImageView) activity.findViewById(R.id.cropImageView);
		assertTrue(bitmap(crop.getDrawable()).sameAs(android.graphics.BitmapFactory.decodeResource(activity.getResources(), R.drawable.a7)));
		assertEquals(View.VISIBLE, cell(activity, 0, 7).findViewById(R.id.pressed).getVisibility());
	}

	@Test
	public void dragMovesThePictureAndReleaseSnapsItBack() {
		CropImageView crop = (CropImageView) main().findViewById(R.id.cropImageView);
		crop.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 120, 120));
		crop.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 170, 150));
		// A drag of (50, 30) moves the picture by exactly that at the starting scale of 0.75.
		assertArrayEquals(new float[] { 0.75f, 50, 30 }, scaleAndTranslation(crop), 0.01f);
		crop.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 170, 150));
		// On release, the translation goes back to (0, 0) while the scale stays 0.75.
		assertArrayEquals(new float[] { 0.75f, 0, 0 }, scaleAndTranslation(crop), 0.01f);
	}

	@Test
	public void pinchPastThreeTimesComesBackToThreeAndOntoTheEdges() {
		CropImageView crop = (CropImageView) main().findViewById(R.id.cropImageView);
		// The fingers start 400 apart and end 8460 apart, far beyond the limit. The scale must
		// settle at 3, with the translation keeping a 960-wide picture over a 240-wide view, so
		// between -720 and 0.
		pinch(crop, 30, 430, 20, 440, -300, 760, -4000, 4460);
		float[] matrix = scaleAndTranslation(crop);
		assertEquals(3, matrix[0], 0.01f);
		assertTrue(matrix[1] <= 0 && matrix[1] >= 240 - 960 && matrix[2] <= 0 && matrix[2] >= 240 - 960);
	}

	@Test
	public void badgeCellShowsItsBadgeAndHidesTheText() {
		MainActivity activity = main();
		pick(activity, 1, 0);
		// Badge 0 is the text badge and badge 4 an image badge; picking 4 after 0 must show the
		// image and hide the text field.
		pick(activity, 1, 4);
		ImageView badge = (ImageView) activity.findViewById(R.id.imageView);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals(color(R.drawable.subscript_one), bitmap(badge.getDrawable()).getPixel(5, 5));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.editText).getVisibility());
		assertEquals(View.VISIBLE, cell(activity, 1, 4).findViewById(R.id.pressed).getVisibility());
	}

	@Test
	public void textBadgeTakesThreeCharactersAndTouchOutsideClosesKeyboard() {
		MainActivity activity = main();
		pick(activity, 1, 0);
		EditText text = (EditText) activity.findViewById(R.id.editText);
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertEquals(View.VISIBLE, text.getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.imageView).getVisibility());
		assertTrue(text.hasFocus());
		assertTrue(shadowOf(imm).isSoftInputVisible());
		assertEquals(color(R.drawable.subscript_edit_press),
				bitmap(((ImageView) cell(activity, 1, 0).findViewById(R.id.imageView)).getDrawable()).getPixel(0, 0));
		// Three characters are accepted without a toast; a fourth is refused with a toast, and the
		// text stays at three.
		text.setText("亮角标");
		assertNull(ShadowToast.getLatestToast());
		text.append("!");
		assertEquals("亲，最多只可输入3个字哟~", ShadowToast.getTextOfLatestToast());
		assertEquals("亮角标", text.getText().toString());
		// Android's getCurrentFocus() is the focused view; Robolectric's needs telling.
		shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView().findFocus());
		// A touch down away from the focused field must close the soft keyboard.
		activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 200));
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void cropViewCoversAndCentresAndKeepsItsScaleLimits() {
		CropImageView crop = (CropImageView) main().findViewById(R.id.cropImageView);
		crop.setImageBitmap(Bitmap.createBitmap(480, 240, Bitmap.Config.ARGB_8888));
		idle();
		// The 480×240 bitmap needs scale 240/240 = 1 to cover the height. Centring the width gives
		// x = (240 − 480) / 2 = -120.
		assertArrayEquals(new float[] { 1, -120, 0 }, scaleAndTranslation(crop), 0.01f);
		// The fingers go from 3000 apart to 2260, a shrink; the scale cannot drop below the
		// covering 1, y stays 0 and x stays in [-240, 0].
		pinch(crop, 30, 3030, 100, 2960, 700, 2360);
		float[] matrix = scaleAndTranslation(crop);
		assertEquals(1, matrix[0], 0.01f);
		assertTrue(matrix[1] <= 0 && matrix[1] >= -240 && matrix[2] == 0);

		crop.setImageBitmap(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
		idle();
		pinch(crop, 30, 430, 20, 440, -300, 760, -4000, 4460);
		// A 40×40 bitmap needs scale 240/40 = 6 to cover. The scale stays at 6 after the pinch
		// even though 6 is above the 3 reached by the default picture.
		assertArrayEquals(new float[] { 6, 0, 0 }, scaleAndTranslation(crop), 0.01f);
	}

	@Test
	public void photoCellsPadTheFirstAndLastRowsAndMarkOnlyTheSelection() {
		MainActivity activity = main();
		GridView grid = grid(activity, 0);
		// The view returned at each step is passed back as convertView. Each assert therefore also
		// checks that the padding set for the previous position is reset.
		View view = grid.getAdapter().getView(3, null, grid);
		assertEquals(View.VISIBLE, view.findViewById(R.id.paddingTop).getVisibility());
		view = grid.getAdapter().getView(103, view, grid);
		assertEquals(View.GONE, view.findViewById(R.id.paddingTop).getVisibility());
		assertEquals(View.VISIBLE, view.findViewById(R.id.paddingBottom).getVisibility());
		view = grid.getAdapter().getView(50, view, grid);
		assertEquals(View.GONE, view.findViewById(R.id.paddingBottom).getVisibility());

		pick(activity, 0, 5);
		pick(activity, 0, 9);
		assertEquals(View.INVISIBLE, cell(activity, 0, 5).findViewById(R.id.pressed).getVisibility());
		assertEquals(View.VISIBLE, cell(activity, 0, 9).findViewById(R.id.pressed).getVisibility());
		view = cell(activity, 0, 0);
		// Cell 0 shows no picture and holds a button that opens the picture-source popup.
		assertEquals(View.INVISIBLE, view.findViewById(R.id.imageView).getVisibility());
		click(view, R.id.button);
		assertNotNull(popup().findViewById(R.id.album));
	}

	private static View cell(MainActivity activity, int page, int position) {
		GridView grid = grid(activity, page);
		// Builds a fresh view with null convertView, so it reflects the adapter's current state
		// rather than the one on screen.
		return grid.getAdapter().getView(position, null, grid);
	}

	private static float[] scaleAndTranslation(CropImageView crop) {
		float[] values = new float[9];
		crop.getImageMatrix().getValues(values);
		// Scale x and the two translations are all that these tests compare.
		return new float[] { values[Matrix.MSCALE_X], values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y] };
	}

	/** Two fingers on a horizontal line through the middle, spread from x pairs to x pairs. */
	static void pinch(CropImageView crop, float... xs) {
		// Both fingers share this y, so only the x pairs change.
		float y = crop.getHeight() / 2f;
		crop.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, xs[0], y));
		// Pointer index 1 goes into the action's pointer-index bits, so the platform reads this as
		// the second finger coming down.
		crop.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), xs[0], y, xs[1], y));
		// Each later pair of xs is one move; with a single pair there are no moves.
		for (int i = 2; i < xs.length; i += 2) {
			crop.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, xs[i], y, xs[i + 1], y));
		}
		int last = xs.length - 2;
		// The second finger lifts at the last pair's place, then the first finger lifts there too.
		crop.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), xs[last], y, xs[last + 1], y));
		crop.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, xs[last], y));
	}
}
