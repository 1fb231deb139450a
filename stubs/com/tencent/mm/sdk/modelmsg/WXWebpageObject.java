/* Stand-in for the WeChat SDK (not served by any registry here): called members only. */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public static final String EXTRA_WEBPAGE_URL = "webpage_url";

	public String webpageUrl;

	@Override
	public void serialize(Bundle bundle) {
		bundle.putString(EXTRA_WEBPAGE_URL, webpageUrl);
	}
}
