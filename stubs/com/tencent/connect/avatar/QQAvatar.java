/*
 * Stand-in for the QQ open SDK (not served by any registry here): called members only. The avatar
 * is set in the QQ app, which gets the picture and the session in an Intent.
 */
package com.tencent.connect.avatar;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class QQAvatar {
	public static final String ACTION_SET_AVATAR = "com.tencent.tauth.action.SET_AVATAR";
	public static final String EXTRA_ACCESS_TOKEN = "access_token";
	public static final String EXTRA_OPEN_ID = "openid";

	private final QQToken _token;

	public QQAvatar(QQToken token) {
		_token = token;
	}

	public void setAvatar(Activity activity, Uri picture, IUiListener listener, int exitAnim) {
		Intent intent = new Intent(ACTION_SET_AVATAR, picture).setPackage(Tencent.QQ_PACKAGE);
		intent.putExtra(Tencent.EXTRA_APP_ID, _token.appId);
		intent.putExtra(EXTRA_ACCESS_TOKEN, _token.accessToken);
		intent.putExtra(EXTRA_OPEN_ID, _token.openId);
		activity.startActivity(intent);
		activity.overridePendingTransition(0, exitAnim);
	}
}
