/* Stand-in for the WeChat SDK (not served by any registry here): called members only. */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;
import android.os.Bundle;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	public static final String EXTRA_IMAGE_DATA = "image_data";

	public byte[] imageData;

	public WXImageObject(Bitmap bitmap) {
		imageData = WXMediaMessage.toPng(bitmap);
	}

	@Override
	public void serialize(Bundle bundle) {
		bundle.putByteArray(EXTRA_IMAGE_DATA, imageData);
	}
}
