/* Stand-in for WeChat's SDK (see WXAPIFactory): takes what WeChat sends back. */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
