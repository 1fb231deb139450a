/* Stand-in for the WeChat SDK (not served by any registry here): called members only. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}
