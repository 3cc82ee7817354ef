/*
 * Starts a payment through the XqtPay and IpaynowPlugin SDKs and reports the outcome to a Lua
 * callback. payWeixing stores the merchant id, key and Lua function handle in static fields, fills
 * XqtPay's order fields, signs them and posts a message to mHandler. The handler calls goToPay,
 * which checks connectivity and then either shows a progress dialog and calls XqtPay.Transit, or
 * offers the network settings. success and error dismiss the dialog that goToPay opened, so they
 * depend on goToPay having run first. onActivityResult and error call the Lua function on the GL
 * thread and then release it.
 */
package org.cocos2dx.pay;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.xqt.now.paysdk.XqtPay;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/** @brief   android的适配微信支付接口*/
public class WeixingPay {
	// 支付进度提示框
	private static ProgressDialog progressDialog = null;
	// 上下文对象
	private static Cocos2dxActivity s_instance = null;
	/**
	 * Replaced by payWeixing's KeyWX, then appended to the signing source in SignWeixing.
	 */
	private static String key = "YOUR_MERCHANT_KEY"; // 正式平台从天下通那边获得,与结算账户绑定的密钥
	// 正式平台从天下通那边获得，与结算账户绑定的商户ID

	static String consumerId = "YOUR_CONSUMER_ID";

	/**
	 * Set to true by payWeixing and never reset here.
	 */
	public static boolean isweixing = false;
	/**
	 * Millisecond time of the last success call. It starts at 0, so the first call always passes
	 * the two-second check.
	 */
	static long OrderTime = 0; //上次下单时间
	/**
	 * Stays -100 until payWeixing sets it. Every callback path here calls it and then releases it,
	 * so one handle serves one payment.
	 */
	static int LuaFunc = -100;  //定义lua回调函数

	/** * @brief 初始化相关引擎信息，获取上下文对象
	 * 
	 * @param activity
	 *            上下文对象
	*/
	public static void init(Cocos2dxActivity activity) {
	    s_instance = activity;
	}
	
	/**
	 * Built with the looper of the thread that first initializes this class. Message 50 from
	 * payWeixing runs goToPay on that thread rather than on the caller's.
	 */
	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 50:
				goToPay();
				break;
			}
		}

	};

	public static void goToPay() {
		// 判断网络是否可用，显示提示，使用支付

		ConnectivityManager manager = (ConnectivityManager) s_instance
				.getSystemService(s_instance.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		// Only a connected active network continues; a null NetworkInfo means there is no default
		// network.
		if (networkInfo != null && networkInfo.isConnected()) {
			progressDialog = new ProgressDialog(s_instance);
			progressDialog.setTitle("进度提示");
			progressDialog.setMessage("支付安全环境扫描");
			// The dialog cannot be cancelled, so it stays up until success or error dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
			// The activity itself is cast to the listener, so init must receive an activity that
			// implements XqtPay.XqtPayListener, or a ClassCastException is thrown here.
			XqtPay.Transit(s_instance, (XqtPay.XqtPayListener) s_instance);
		} else {
			// 判断网络是否可用，显示提示，点击是进入手机网络配置
			AlertDialog.Builder builder = new AlertDialog.Builder(s_instance);
			builder.setTitle("网络状态");
			builder.setMessage("没有可用网络,是否进入设置面板");
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					s_instance.startActivity(new Intent(
							Settings.ACTION_WIRELESS_SETTINGS));
				}
			});
			builder.setNegativeButton("否", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Toast.makeText(s_instance, "联网失败", Toast.LENGTH_SHORT).show();

				}

			});
			builder.create().show();
		}
	}
	
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With null data, the Lua callback is neither called nor released.
		if (data == null) {
			return;
		}
		String respCode = data.getExtras().getString("respCode"); // 返回码
		// 02 中途取消支付
		// 00 支付成功
		// 01 支付失败
		// 03 支付结果未知
		String errorCode = data.getExtras().getString("errorCode"); // 错误码
		String respMsg = data.getExtras().getString("respMsg"); // 错误提示
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(s_instance);
		alertDialog.setTitle("支付结果通知");
		StringBuilder temp = new StringBuilder();
		
		// temp is only logged. Codes other than "00" to "03" leave it empty but still take the
		// fail branch below.
		if (respCode.equals("00")) {
			temp.append("交易状态:成功");
		} else if (respCode.equals("02")) {
			temp.append("交易状态:取消");
		} else if (respCode.equals("01")) {
			temp.append("交易状态:失败").append("\n").append("错误码:").append(errorCode)
					.append("原因:" + respMsg);
		} else if (respCode.equals("03")) {
			temp.append("交易状态:未知").append("\n").append("错误码:").append(errorCode)
					.append("原因:" + respMsg);
		}
		// Lua receives only "true" or "fail"; the error code and message go only to the log.
		if (respCode.equals("00")) //支付成功，回调lua
		{
			s_instance.runOnGLThread(new Runnable(){
		       public void run()
		       { 
		         Cocos2dxLuaJavaBridge.callLuaFunctionWithString(LuaFunc,"true");
		    	 Cocos2dxLuaJavaBridge.releaseLuaFunction(LuaFunc);
		       }
		    }); 
		} else //支付未成功，回调lua
		{
		    s_instance.runOnGLThread(new Runnable(){
		      public void run() 
		      { 
		        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(LuaFunc,"fail");
		        Cocos2dxLuaJavaBridge.releaseLuaFunction(LuaFunc);
		       }
		    });
			Log.i("payWeixing支付状态。。。。。。。。。。。。。。", "~~~~~~~~~~~~~~~~~~~"+temp.toString());
		}
	}

	// 支付前请求天下通返回串根据此串函数调用官方的IpaynowPlugin.pay(上下文,prepayId);方法
	public static void success(String prepayId) {
		Log.i("payWeixingPay。。。。。。。。。。。。。", "~~~~~~~~~~success~~~~~~~~~~");
		Log.i("payWeixingPay。。。。。。。。。。。。。", prepayId);
		progressDialog.dismiss();
		long cOrderTime = System.currentTimeMillis();// 获取当前时间
		// Integer division on milliseconds: a gap of 1999 gives 1 and the payment is skipped,
		// while 2000 gives 2 and the payment proceeds.
		if ((cOrderTime - OrderTime)/1000 >= 2)
		{
			Log.i("payWeixingPay。。。。。。。。。。。。。", Long.toString((cOrderTime - OrderTime)/1000));
		    IpaynowPlugin.pay(s_instance, prepayId);//距上次下单不少于2秒才发起支付
		}
		else
		{
			 Log.i("payWeixingPay。。。。。。。。。。。。。", "~~~~~~~~~~second two order~~~~~~~~~~");   //否则不创建订单
		}
		// Updated even when skipped, so calls repeated less than two seconds apart keep being
		// skipped.
		OrderTime = cOrderTime;  //不管能不能执行初始化相关信息在最后赋值
	}

	// 支付返回的错误串
	public static void error(String message) {
		Log.i("payWeixingPay。。。。。。。。。。。。。", "~~~~~~~~~~errors~~~~~~~~~~");
		Log.i("payWeixingPay。。。。。。。。。。。。。", message);
		progressDialog.dismiss();
		// A message containing this marker gets no toast and no Lua callback, so the handle is
		// kept.
		if(message.indexOf("(忽略此提示)")==-1)
		{
		   Toast.makeText(s_instance.getApplicationContext(), message,
				   Toast.LENGTH_LONG).show();
		   s_instance.runOnGLThread(new Runnable(){
		    public void run()
		    { 
		     Cocos2dxLuaJavaBridge.callLuaFunctionWithString(LuaFunc,"fail");
		     Cocos2dxLuaJavaBridge.releaseLuaFunction(LuaFunc);
		    }
		   });
		}
	}

	// 获得MD5签名
	public static String SignWeixing() {
		// With consumerId "A", order "B", amount "100" and key "K", the source is
		// "customerid=A&sdcustomno=B&orderAmount=100K": the key follows with no separator. The MD5
		// hex of that source is then upper-cased.
		String signSource = "customerid=" + XqtPay.consumerId + "&sdcustomno="
				+ XqtPay.mhtOrderNo + "&orderAmount=" + XqtPay.mhtOrderAmt
				+ key;
		return getMD5(signSource).toUpperCase();
	}

	/**
	 * 获取32位MD5 加密
	 */

	public static String getMD5(String content) {
		try {
			java.security.MessageDigest digest = java.security.MessageDigest
					.getInstance("MD5");
			// getBytes uses the platform default charset, so the hash of non-ASCII content depends
			// on it.
			digest.update(content.getBytes());
			return getHashString(digest);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String getHashString(MessageDigest digest) {
		StringBuilder builder = new StringBuilder();
		for (byte b : digest.digest()) {
			// Two hex digits per byte, high nibble first, so 16 digest bytes give 32 characters.
			// Masking with 0xf drops sign extension: byte 0xff gives "f" then "f", and 0x0a keeps
			// its leading "0".
			builder.append(Integer.toHexString((b >> 4) & 0xf));
			builder.append(Integer.toHexString(b & 0xf));
		}
		return builder.toString();
	}

	/** * @brief 发起微信支付
	 * 
	 * @param orderNo
	 *            自己订单号
	 * @param notifyUrl
	 *            回调通知地址	 * 
	 * @param amount
	 *            支付金额(元)
	 * @param NumberWX
	 *            商户ID
	 * @param KeyWX
	 *            商户密钥
	 * @param Test
	 *            "yes"时走测试金额
	 * @param luaCallbackFunction
	 *            lua回调函数
	*/
	public static void payWeixing(final String orderNo, final String notifyUrl,
			final String amount, final String NumberWX, final String KeyWX,final String Test,final int luaCallbackFunction) {
		isweixing = true;
		Log.i("payWeixing。。。。。。。。。。。。。。。orderNo", "~~~~~~~~~~~~~~~~~~~~"+orderNo);
		Log.i("payWeixing。。。。。。。。。。。。。。。notifyUrl", "~~~~~~~~~~~~~~~~~~~~"+notifyUrl);
		Log.i("payWeixing。。。。。。。。。。。。。。。amount", "~~~~~~~~~~~~~~~~~~~~"+amount);
		key = KeyWX;
		consumerId = NumberWX;
		LuaFunc = luaCallbackFunction;
		
					
					XqtPay.consumerId = consumerId; // 测试平台微信支付上线后更换对应的设置
					XqtPay.mhtOrderName = amount + "元游戏币充值";
					// When Test is "yes", the amount is fixed at 1 fen.
					if (Test.equals("yes"))  //测试通道区分
					{
					    XqtPay.mhtOrderAmt = "1";             //单位为分
					}
					else
					{
						// Converts yuan to fen by appending "00", which suits whole-yuan strings:
						// "6" becomes "600".
						XqtPay.mhtOrderAmt = amount + "00";// 单位为分
					}
					XqtPay.mhtOrderDetail = amount + "元游戏币充值";
					XqtPay.notifyUrl = notifyUrl + "/";// cp服务器地址，由开发者自行设定
					XqtPay.superid = "100000"; // 测试平台微信支付上线后更换对应的设置
					XqtPay.mhtOrderNo = orderNo; 
					XqtPay.payChannelType = "13";// 测试平台微信支付由天下通那边指定对应的支付渠道编号
					// Must run after consumerId, mhtOrderNo and mhtOrderAmt are set, because the
					// signature reads them.
					XqtPay.sign = SignWeixing();
					Message msg = new Message();
					msg.what = 50;
					// Hands off to goToPay through mHandler instead of calling it directly.
					mHandler.sendMessage(msg);  
					Log.i("payWeixing调用调用。。。。。。。。。。。。。。", "~~~~~~~~~~~~~~~~~~~~");
	}

	
	
   
	
}
