/* Stand-in for the QQ open SDK (not served by any registry here): the session that Tencent keeps. */
package com.tencent.connect.auth;

public class QQToken {
	public final String appId;
	public String accessToken;
	public String openId;
	public long expiresAt;

	public QQToken(String appId) {
		this.appId = appId;
	}
}
