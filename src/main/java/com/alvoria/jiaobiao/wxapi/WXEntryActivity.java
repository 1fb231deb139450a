/*
 * Receives result callbacks from the SDK. onCreate passes the launching intent to the shared
 * MainActivity.api, which calls onReq or onResp on this activity. For a successful response whose
 * transaction starts with "circle", it queues a centered success toast, and it finishes after any
 * response.
 */
package com.alvoria.jiaobiao.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import com.alvoria.jiaobiao.MainActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainActivity.api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			if (resp.transaction.startsWith("circle")) {
				Handler handler = new Handler();
				// Uses the application context because the activity finishes straight after
				// posting this.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						Toast toast = Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}, 500);
			}
			break;
		default:
			break;
		}
		// Runs for every error code, so the activity closes whatever the result.
		finish();
	}
}
