/* Stand-in for WeChat's SDK (see WXAPIFactory): a message to share in a chat or on the timeline. */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public class SendMessageToWX {
	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		@Override
		void toIntent(Intent intent) {
			super.toIntent(intent);
			intent.putExtra("scene", scene);
			intent.putExtra("title", message.title);
			intent.putExtra("description", message.description);
			intent.putExtra("thumbData", message.thumbData);
			message.mediaObject.toIntent(intent);
		}
	}
}
