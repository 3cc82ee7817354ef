/* Stand-in for WeChat's SDK, a sign-in and share service whose com.tencent.mm.sdk packages no registry
 * serves. WeChat is the app com.tencent.mm on the device: requests go to it as intents, and its answers
 * come back in the extras named below. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class WXAPIFactory {
	public static final String WECHAT_PACKAGE = "com.tencent.mm";
	public static final String APP_ID = "appId";
	public static final String KIND = "kind";
	public static final String TRANSACTION = "transaction";
	public static final String ERR_CODE = "errCode";
	public static final String ERR_STR = "errStr";
	public static final String TOKEN = "token";

	/**
	 * checkSignature is ignored here; the real SDK uses it to check WeChat's signing certificate.
	 */
	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String registered;

			public void registerApp(String id) {
				registered = id;
			}

			private PackageInfo wechat() {
				try {
					return context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
				} catch (PackageManager.NameNotFoundException e) {
					return null;
				}
			}

			public boolean isWXAppInstalled() {
				return wechat() != null;
			}

			public int getWXAppSupportAPI() {
				PackageInfo info = wechat();
				return info == null ? 0 : info.versionCode;
			}

			public boolean sendReq(BaseReq req) {
				if (!isWXAppInstalled()) {
					return false;
				}
				Intent intent = new Intent().setPackage(WECHAT_PACKAGE).putExtra(APP_ID, registered);
				req.toIntent(intent);
				context.startActivity(intent);
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				String kind = intent.getStringExtra(KIND);
				if (intent.hasExtra(ERR_CODE)) {
					// An answer carries the kind of the request it answers; a login's is a SendAuth.Resp.
					BaseResp resp = new BaseResp();
					if (SendAuth.Req.class.getName().equals(kind)) {
						SendAuth.Resp auth = new SendAuth.Resp();
						auth.token = intent.getStringExtra(TOKEN);
						resp = auth;
					}
					resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK);
					resp.errStr = intent.getStringExtra(ERR_STR);
					handler.onResp(resp);
					return true;
				}
				if (kind == null) {
					return false;
				}
				BaseReq req = new BaseReq();
				req.transaction = intent.getStringExtra(TRANSACTION);
				handler.onReq(req);
				return true;
			}
		};
	}
}
