/*
 * Main activity of the game: once the base activity is created, it sets the extensions, the Lua
 * bridge and WeChat pay going with itself. It then hands every activity result, and the pay
 * listener's success and error, straight to WeixingPay's static methods, so WeixingPay gets the
 * payment's outcome whichever way it arrives.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;

import com.xqt.now.paysdk.XqtPay;

import org.cocos2dx.extension.RegisterExtent;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lua.luajavabridge.Luajavabridge;
import org.cocos2dx.pay.WeixingPay;

public class AppActivity extends Cocos2dxActivity implements XqtPay.XqtPayListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On the UI thread, so the handlers of WeChatExtension and WeixingPay bind to the main looper.
		RegisterExtent.init(this);
		Luajavabridge.init(this);
		WeixingPay.init(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		WeixingPay.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void success(String prepayId) {
		WeixingPay.success(prepayId);
	}

	@Override
	public void error(String message) {
		WeixingPay.error(message);
	}
}
