/*
 * Shows a splash background for 500 ms, then opens the guide screen on first launch or the main
 * screen afterwards, finishing itself either way.
 */
package com.alvoria.jiaobiao;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class SplashActivity extends BaseActivity {
	@SuppressLint("HandlerLeak")
	private Handler _handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A missing flag defaults to true and counts as first launch; clearing it before
			// leaving makes the guide appear only once.
			if(PreferenceUtil.getPreferences(SplashActivity.this).getBoolean("showGuide1", true)){
				
				PreferenceUtil.getEditor(SplashActivity.this)
								.putBoolean("showGuide1", false)
									.commit();
				
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setClass(getApplication(), GuideActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			
			}else{
				
				Intent intent = new Intent(Intent.ACTION_MAIN);

				intent.setClass(getApplication(), MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			
			}		

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setBackgroundDrawableResource(R.drawable.splash);
		// The handler ignores the message's what value; only the delay matters.
		_handler.sendEmptyMessageDelayed(0, 500);

	}

	/**
	 * Empty body keeps Back from dismissing the splash before it redirects.
	 */
	@Override
	public void onBackPressed() {
	}
}
