package com.alvoria.jiaobiao;

import static com.alvoria.jiaobiao.Screen.*;
import static org.junit.Assert.*;

import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@Test
	public void mainScreenShowsDefaultsAndSwitchesPages() {
		MainActivity activity = main();
		CropImageView crop = (CropImageView) activity.findViewById(R.id.cropImageView);
		assertEquals(color(R.drawable.a1), bitmap(crop.getDrawable()).getPixel(5, 5));
		assertEquals(color(R.drawable.subscript_go),
				bitmap(((android.widget.ImageView) activity.findViewById(R.id.imageView)).getDrawable()).getPixel(5, 5));
		assertEquals(104, grid(activity, 0).getAdapter().getCount());
		assertEquals(28, grid(activity, 1).getAdapter().getCount());

		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
		View photo = activity.findViewById(R.id.photo);
		View subscript = activity.findViewById(R.id.subscript);
		click(activity, R.id.subscript);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(color(R.drawable.meun_photo), bitmap(photo.getBackground()).getPixel(0, 0));
		assertEquals(color(R.drawable.meun_subscript_press), bitmap(subscript.getBackground()).getPixel(0, 0));
		click(activity, R.id.photo);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(color(R.drawable.meun_photo_press), bitmap(photo.getBackground()).getPixel(0, 0));
		assertEquals(color(R.drawable.meun_subscript), bitmap(subscript.getBackground()).getPixel(0, 0));
	}

	@Test
	public void guidePopupShowsOnceAndTapCloses() {
		MainActivity activity = main();
		activity.onWindowFocusChanged(true);
		idle();
		View guide = popup();
		assertNotNull(guide.findViewById(R.id.boot));
		guide.performClick();
		assertNull(popup());
		activity.onWindowFocusChanged(true);
		idle();
		assertNull(popup());
	}
}
