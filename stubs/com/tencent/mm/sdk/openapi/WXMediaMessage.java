/* Stand-in for WeChat's SDK (see WXAPIFactory): what a share carries. */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public class WXMediaMessage {
	/** A picture or a web page; it puts itself into the intent that takes the message to WeChat. */
	public interface MediaObject {
		void toIntent(Intent intent);
	}

	public MediaObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage() {
	}

	public WXMediaMessage(MediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
