/*
 * Stand-in for the QQ open SDK (not served by any registry here): called members only. Like the
 * real SDK it runs sign-in and sharing in the QQ app: each request goes to QQ in an Intent, and
 * QQ's answer is read from the Intent that comes back.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	public static final String QQ_PACKAGE = "com.tencent.mobileqq";
	public static final String ACTION_LOGIN = "com.tencent.tauth.action.LOGIN";
	public static final String ACTION_SHARE = "com.tencent.tauth.action.SHARE";
	public static final String EXTRA_APP_ID = "app_id";
	public static final String EXTRA_SCOPE = "scope";
	/** QQ's login answer: a JSON object with access_token, expires_in and openid. */
	public static final String EXTRA_RESPONSE = "response";
	public static final int REQUEST_LOGIN = 10100;

	private final QQToken _token;

	private Tencent(String appId) {
		_token = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public QQToken getQQToken() {
		return _token;
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		Intent intent = new Intent(ACTION_LOGIN).setPackage(QQ_PACKAGE);
		intent.putExtra(EXTRA_APP_ID, _token.appId);
		intent.putExtra(EXTRA_SCOPE, scope);
		activity.startActivityForResult(intent, REQUEST_LOGIN);
	}

	public void handleLoginData(Intent data, IUiListener listener) {
		String response = data == null ? null : data.getStringExtra(EXTRA_RESPONSE);
		if (response == null) {
			listener.onCancel();
			return;
		}
		try {
			listener.onComplete(new JSONObject(response));
		} catch (JSONException e) {
			listener.onError(new UiError(e.getMessage()));
		}
	}

	/** expiresIn is in seconds from now. */
	public void setAccessToken(String accessToken, String expiresIn) {
		_token.accessToken = accessToken;
		_token.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public void setOpenId(String openId) {
		_token.openId = openId;
	}

	public boolean isSessionValid() {
		return _token.accessToken != null && System.currentTimeMillis() < _token.expiresAt;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		Intent intent = new Intent(ACTION_SHARE).setPackage(QQ_PACKAGE);
		intent.putExtras(params);
		intent.putExtra(EXTRA_APP_ID, _token.appId);
		activity.startActivity(intent);
	}

	/** QQ's answers are read by handleLoginData, which the caller invokes itself. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
