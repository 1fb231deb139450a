/*
 * Sends two shares, reads the transaction from each Intent that starts WeChat, then plays WeChat's
 * answers as new WXEntryActivity instances built from Intents carrying an error code and a
 * transaction. Each entry must be finishing right after creation, and only a zero code for the
 * Moments transaction may show the success toast.
 */
package com.alvoria.jiaobiao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alvoria.jiaobiao.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
	@Test
	public void successfulMomentsShareShowsToastAndEveryAnswerFinishes() {
		MainActivity activity = Screen.main();
		SaveShareTest.share(activity, R.id.circleShare);
		String circle = shadowOf(activity).getNextStartedActivity().getStringExtra(WXAPIFactory.EXTRA_TRANSACTION);
		SaveShareTest.share(activity, R.id.weixinShare);
		String friend = shadowOf(activity).getNextStartedActivity().getStringExtra(WXAPIFactory.EXTRA_TRANSACTION);

		// A non-zero code for Moments and a zero code for the chat share must both leave no toast.
		answer(circle, -2);
		answer(friend, 0);
		assertNull(ShadowToast.getLatestToast());
		answer(circle, 0);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	/** WeChat starts WXEntryActivity with its answer; the toast may come 500 ms later. */
	private static void answer(String transaction, int errCode) {
		Intent intent = new Intent().putExtra(WXAPIFactory.EXTRA_ERR_CODE, errCode)
				.putExtra(WXAPIFactory.EXTRA_TRANSACTION, transaction);
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, intent).create().get();
		assertTrue(entry.isFinishing());
		assertNull(ShadowToast.getLatestToast());
		// Idling the main looper lets a delayed toast appear before the next answer or the final
		// assertion runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}
}
