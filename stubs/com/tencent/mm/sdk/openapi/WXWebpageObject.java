/* Stand-in for WeChat's SDK (see WXAPIFactory): a web page. */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public class WXWebpageObject implements WXMediaMessage.MediaObject {
	public String webpageUrl;

	@Override
	public void toIntent(Intent intent) {
		intent.putExtra("webpageUrl", webpageUrl);
	}
}
