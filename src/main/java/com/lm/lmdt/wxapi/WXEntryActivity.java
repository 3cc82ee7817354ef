package com.lm.lmdt.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.cocos2dx.extension.WeChatExtension;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	/**
	 * Read from WeChatExtension for each intent; null until a login or share has registered.
	 */
	public static IWXAPI api=WeChatExtension.api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//处理微信传来的intent
		getWxIntent();
	}
	/*
	 * 将intent交给API处理
	 */
	public void getWxIntent() {
		Log.i("getWxIntent","在WXEntryActivity中将接收到的intent及实现了IWXAPIEventHandler接口的对象传递给IWXAPI接口的handleIntent方法");
		api=WeChatExtension.api;
		if(api==null){
			// Nothing in this process has registered with WeChat, so there is no one to relay to.
			this.finish();
			return;
		}
		// Hands the launching intent to the SDK, which calls back onReq or onResp on this object.
		api.handleIntent(getIntent(),this);
	}

	/*
	 * 请求的回调
	 */
	@Override
	public void onReq(BaseReq req) {
		Log.i("onReqp-------------", "onReq");
		//回调到引擎
		WeChatExtension.onReq(req);
		this.finish();
	}

	/*
	 * 响应的回调
	 */
	@Override
	public void onResp(BaseResp resp) {
		Log.i("onReqp-------------", "onResp");
		//回掉到引擎
		WeChatExtension.onResp(resp);
		// The activity exists only to relay the response, so it closes right after forwarding it.
		this.finish();
	}

}
