/*
 * Drives the launch path and the guide. The splash ignores Back, and after 500 ms of main-looper
 * time it starts GuideActivity and finishes. The same test expects a second launch to end on
 * MainActivity. The guide test checks two pages, and that clicking the last page starts
 * MainActivity and finishes the guide.
 */
package com.alvoria.jiaobiao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void splashOpensGuideOnFirstLaunchThenMainAndIgnoresBack() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Back arrives before any delay has run, and the assert checks that it does not finish the
		// splash.
		splash.onBackPressed();
		assertFalse(splash.isFinishing());
		// Moves the main looper's clock 500 ms so the splash's delayed start runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(GuideActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
		assertTrue(LaunchApp.launch() instanceof MainActivity);
	}

	@Test
	public void guideLastPageLeadsToMain() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		// Lets the pager finish changing page before child 1, the last page, is clicked.
		Screen.idle();
		pager.getChildAt(1).performClick();
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}
}
