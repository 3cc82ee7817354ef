/* Stand-in for WeChat's SDK (see WXAPIFactory): a login and WeChat's answer to it. */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public class SendAuth {
	public static class Req extends BaseReq {
		public String scope;
		public String state;

		@Override
		void toIntent(Intent intent) {
			super.toIntent(intent);
			intent.putExtra("scope", scope);
			intent.putExtra("state", state);
		}
	}

	public static class Resp extends BaseResp {
		public String token;
	}
}
