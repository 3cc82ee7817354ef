/* Stand-in for WeChat's SDK (see WXAPIFactory): a request to or from WeChat. */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public class BaseReq {
	public String transaction;

	/** Puts the request's kind, its transaction and what it holds into the intent that carries it. */
	void toIntent(Intent intent) {
		intent.putExtra(WXAPIFactory.KIND, getClass().getName());
		intent.putExtra(WXAPIFactory.TRANSACTION, transaction);
	}
}
