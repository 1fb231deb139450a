/*
 * Stand-in for the WeChat SDK (not served by any registry here): called members only. Like the real
 * SDK it sends each request to the WeChat app in an Intent, and reads WeChat's answer from the
 * Intent with which WeChat starts the app's WXEntryActivity.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

public class WXAPIFactory {
	public static final String WECHAT_PACKAGE = "com.tencent.mm";
	public static final String ACTION_SEND = "com.tencent.mm.sdk.action.SEND";
	public static final String EXTRA_APP_ID = "app_id";
	public static final String EXTRA_TRANSACTION = "transaction";
	public static final String EXTRA_SCENE = "scene";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_DESCRIPTION = "description";
	public static final String EXTRA_THUMB_DATA = "thumb_data";
	public static final String EXTRA_ERR_CODE = "err_code";

	/**
	 * checkSignature is ignored in this stub, unlike the WeChat SDK, which verifies the installed
	 * WeChat app's signature when it is true.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(context, appId);
	}

	private static final class WXApi implements IWXAPI {
		private final Context _context;
		private String _appId;

		WXApi(Context context, String appId) {
			_context = context;
			_appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			_appId = appId;
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			Intent intent = new Intent(ACTION_SEND).setPackage(WECHAT_PACKAGE);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(EXTRA_APP_ID, _appId);
			intent.putExtra(EXTRA_TRANSACTION, req.transaction);
			if (req instanceof SendMessageToWX.Req) {
				SendMessageToWX.Req send = (SendMessageToWX.Req) req;
				WXMediaMessage message = send.message;
				intent.putExtra(EXTRA_SCENE, send.scene);
				intent.putExtra(EXTRA_TITLE, message.title);
				intent.putExtra(EXTRA_DESCRIPTION, message.description);
				intent.putExtra(EXTRA_THUMB_DATA, message.thumbData);
				Bundle data = new Bundle();
				message.mediaObject.serialize(data);
				intent.putExtras(data);
			}
			_context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
				return false;
			}
			BaseResp resp = new BaseResp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
			resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			handler.onResp(resp);
			return true;
		}
	}
}
