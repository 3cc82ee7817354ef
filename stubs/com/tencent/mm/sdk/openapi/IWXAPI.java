/* Stand-in for WeChat's SDK (see WXAPIFactory, which makes it). */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
	void registerApp(String appId);

	boolean isWXAppInstalled();

	int getWXAppSupportAPI();

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
