/* Stand-in for WeChat's SDK (see WXAPIFactory): a picture, kept as PNG bytes since the caller may
 * recycle the bitmap. */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXImageObject implements WXMediaMessage.MediaObject {
	private final byte[] imageData;

	public WXImageObject(Bitmap bmp) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		imageData = out.toByteArray();
	}

	@Override
	public void toIntent(Intent intent) {
		intent.putExtra("imageData", imageData);
	}
}
