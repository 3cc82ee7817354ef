/*
 * Bridges Lua requests for WeChat login and sharing to the WeChat SDK and reports each result back
 * through a single Lua callback. wechatAuthorize and wechatShare store their arguments in static
 * fields, register the app once, set isAuthorize or isShare, and post a message to shareHandler.
 * The handler then runs Login, shareGraphic or shareImage on the GL thread. WXEntryActivity later
 * passes WeChat's reply to onResp, which uses the flags to decide whether the reply belongs to a
 * login or a share, calls LuaFunc with a "code#title#detail" string and releases it. init must run
 * first, since register, the handler and onResp all use instance.
 */
package org.cocos2dx.extension;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lm.lmdt.R;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class WeChatExtension {
	
	/**
	 * The game activity from init; it serves as the SDK context, as the source of assets and
	 * resources, and as the way to run work on the GL thread.
	 */
	private static Cocos2dxActivity instance = null;
	
	/**
	 * Created by register; WXEntryActivity reads it to hand WeChat's intent back to the SDK.
	 */
	public static IWXAPI api;
	
	/**
	 * Holds the id passed to the latest wechatAuthorize or wechatShare, but register only uses it
	 * on the first call, because isRegisters stays true afterwards.
	 */
	public static String APP_ID="";
	public static String APP_SECRET="";
	
	/**
	 * Arguments of the latest wechatShare, which the handler reads later on the GL thread; a
	 * second share started before the handler runs overwrites them.
	 */
	public static String share_title="";
	public static String share_description="";
	public static String share_url="";
	public static String share_picpath="";
	
	/**
	 * share_state 1 sends to a chat session and any other value to the timeline; share_type picks
	 * the picture source in getImage: 1 file path, 2 asset, 3 URL, anything else the app icon.
	 */
	public  static int share_state=1;
	public  static int share_type=1;
	
	public static double difference=0;
	
	/**
	 * Thumbnails are scaled to exactly 120 by 120 pixels, so a picture that is not square gets
	 * stretched.
	 */
	private static final int THUMB_SIZE =120;
	
	private static final int SDK_LOGIN = 101;
	private static final int SDK_SHARE = 102;
	
	/**
	 * Status codes sent to Lua as the first field of "code#title#detail".
	 */
	private static final int having=0;
	/**
	 * having (0) marks a share in progress and also the login result, whose detail is the token;
	 * success (1) is only sent for a finished share.
	 */
	private static final int success=1;
	private static final int refuse=2;
	private static final int cancel=3;
	private static final int fail=4;
	
	/**
	 * Handle of the one pending Lua callback; each new login or share replaces it, and it is
	 * released once a final status is reported. It starts at -100 until a call sets it.
	 */
	public static int LuaFunc=-100;
	
	/**
	 * isAuthorize and isShare tell onResp which request a reply belongs to; onResp tests
	 * isAuthorize first, so if both are set the reply goes to the login. isRegisters limits
	 * register to a single call.
	 */
	public static boolean isShare = false, isAuthorize = false, isRegisters = false;
	
	/**
	 * Must be called before any login, share or reply is handled, since those paths use instance.
	 */
	public static void init(Cocos2dxActivity instance) {
		WeChatExtension.instance = instance;
	}

	/**
	 * Stores the app id, secret and Lua callback, registers on first use, marks a login pending
	 * and posts SDK_LOGIN; Login runs later on the GL thread, so this returns before any callback.
	 */
	public static void wechatAuthorize(String app_id, String app_secret,int goLuaFunc){
		APP_ID=app_id;
		APP_SECRET=app_secret;
		LuaFunc=goLuaFunc;
		Log.i("APP_ID-------------",APP_ID);
		Log.i("LuaFunc-------------",""+LuaFunc);
		if(!isRegisters){
			register(APP_ID);
			isRegisters=true;
		}
		isAuthorize=true;
		
		// The worker thread only posts a message; shareHandler hands the work on to the GL thread.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = SDK_LOGIN;
				shareHandler.sendMessage(msg);
			}
		};
		// The message is sent from a new thread, so the caller returns at once and the handler
		// runs on shareHandler's own looper.
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * Copies every argument into the static share fields, replaces LuaFunc, registers on first
	 * use, marks a share pending and posts SDK_SHARE. For example, a url containing "http" with
	 * type 1 and state 1 leads to a webpage share sent to a chat, with its thumbnail read from the
	 * file picpath.
	 */
	public static void wechatShare(String app_id, String title,String description,String url ,String picpath,int type,int state,int goLuaFunc){
		APP_ID=app_id;
		share_title=title;
		share_description=description;
		share_url=url;
		share_picpath=picpath;
		LuaFunc=goLuaFunc;
		//分享状态改变
		share_state=state;
		share_type=type;
		
		Log.i("APPID=",APP_ID);
		Log.i("share_title=",title);
		Log.i("share_description=",description);
		Log.i("share_url=",url);
		Log.i("share_picpath=",picpath);
		Log.i("type=",""+type);
		Log.i("state=",""+state);
		Log.i("LuaFunc=",""+goLuaFunc);
		if(!isRegisters){
			register(APP_ID);
			isRegisters=true;
		}
		isShare=true;
		
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = SDK_SHARE;
				shareHandler.sendMessage(msg);
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}

	
	/**
	 * Creates a new IWXAPI bound to instance and registers appid with it; Login also calls this
	 * when api is still null.
	 */
	public static void register(String appid){
		//微信分享
		api=WXAPIFactory.createWXAPI(instance,appid,false);
		api.registerApp(appid);
	}
	
	/**
	 * Bound to the looper of the thread that loads this class; it hands login and share on to the
	 * GL thread, where Lua is called back and a picture may be fetched from the network.
	 */
	private static Handler shareHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.i("msg.what",""+msg.what);
			// The message is recycled once this returns, so its what is kept for the GL thread.
			final int what=msg.what;
			instance.runOnGLThread(new Runnable() {
				public void run() {
					switch (what) {
					case SDK_LOGIN:
							// With no WeChat app installed, the login ends here: fail is reported,
							// the callback is released and isAuthorize is cleared.
							if (api.isWXAppInstalled()) {
								Login();
							} else {
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(LuaFunc,fail+"#"+"授权失败"+"#"+"没有安装微信");
								Cocos2dxLuaJavaBridge.releaseLuaFunction(LuaFunc);
								isAuthorize=false;
							}
							break;
					case SDK_SHARE:
							//判断微信的安装
							if (api.isWXAppInstalled()) {
								// Any url containing "http" anywhere selects a webpage share;
								// otherwise only the picture is shared, and the title, description
								// and url are not sent.
								if(share_url.indexOf("http")!=-1){
									//调用图文分享
									shareGraphic(share_title,share_description,share_url,share_picpath,share_type,share_state);
								}
								else{
									//调用图片分享
									shareImage(share_picpath,share_type,share_state);
								}
							} else {
								shareFail("没有安装微信");
							}
							break;
						default: 
							break;
					}
				}
			});
		};
	};
	
	/*
	 * 登陆的方法
	 */
	public static void Login() {
		Log.i("授权登录","正在调用");
		// Asks WeChat for user-info authorization; the reply comes back through WXEntryActivity to
		// onResp, which passes its token to Lua.
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk";
		if(api==null){
			Log.e("api==null", "api==null create in WechatEx");
			register(APP_ID);
		}
		// When sendReq returns false, the login ends at once with fail; when it returns true,
		// nothing reaches Lua until onResp.
		if(!api.sendReq(req)){
			Cocos2dxLuaJavaBridge.callLuaFunctionWithString(LuaFunc,fail+"#"+"授权失败"+"#"+"发送失败");
			Cocos2dxLuaJavaBridge.releaseLuaFunction(LuaFunc);
			isAuthorize=false;
		}
		Log.i("req==", "" + req);
	}

	/*
	 * 分享图片的方法
	 */
	public static void shareImage(String image,int type,int state) {
		// Sends the decoded picture plus a JPEG thumbnail, then reports having (0) to Lua while
		// WeChat handles it; the callback stays held for onResp.
		WXMediaMessage msg = new WXMediaMessage();
		//根据不同的系数获取图片
		Bitmap bmp =getImage(image,type);
		if(bmp==null){
			shareFail("图片读取失败");
			return;
		}
		int width=bmp.getWidth();
		int height=bmp.getHeight();
		Log.e("----------","宽："+width+"  "+"高:"+height);
		WXImageObject imgObj = new WXImageObject(bmp);
		// 设置图片对象
		msg.mediaObject = imgObj;
		//缩略图优化
		Bitmap  	thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
		// imgObj already holds the picture; a picture of thumbnail size is its own thumbnail.
		if(thumbBmp!=bmp){
			bmp.recycle();
		}
		// bmpToByteArray recycles thumbBmp here, because needRecycle is true.
		msg.thumbData=bmpToByteArray(thumbBmp,true);
		Log.e("msg.thumbData", ""+msg.thumbData.length/1024);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		// Any state other than 1 asks for the timeline, which is used only when getWXAppSupportAPI
		// reports at least the number compared below; otherwise the share fails.
		if(state==1){
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}
		else{
			//判断微信版本
			if (api.getWXAppSupportAPI()>=553779201) {
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			}
			else{
				//微信版本低
				shareFail("微信版本过低");
				return;
			}
		}
		if(api.sendReq(req)){
			Log.i("----------","发送成功");
		}else{
			Log.i("----------","发送失败");
			shareFail("发送失败");
			return;
		}
		//正在分享
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(LuaFunc,having+"#"+"正在分享"+"#"+"正在分享");
	}

	/*
	 * 分享失败：回调lua，释放回调并结束本次分享
	 */
	private static void shareFail(String detail) {
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(LuaFunc,fail+"#"+"分享失败"+"#"+detail);
		Cocos2dxLuaJavaBridge.releaseLuaFunction(LuaFunc);
		isShare=false;
	}

	/*
	 * 图文分享
	 */
	public static void shareGraphic(String title,String description, String url,String picpath,int type, int state) {
		// Follows the same flow as shareImage, but the message carries a webpage link with a title
		// and description, and the picture is only used as the thumbnail.
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		// 标题
		msg.title = title;
		// 描述
		msg.description=description;
		// A picture that cannot be read fails the whole share.
		Bitmap bmp =getImage(picpath,type);
		if(bmp==null){
			shareFail("图片读取失败");
			return;
		}
		//缩略图优化
		Bitmap  thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
		if(thumbBmp!=bmp){
			bmp.recycle();
		}
		msg.thumbData=bmpToByteArray(thumbBmp,true);
		Log.e("msg.thumbData", ""+msg.thumbData.length);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		if(state==1){
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}
		else{
			//判断微信版本
			if (api.getWXAppSupportAPI()>=553779201) {
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			}
			else{
				//微信版本低
				shareFail("微信版本过低");
				return;
			}
		}
		if(!api.sendReq(req)){
			shareFail("发送失败");
			return;
		}
		//正在分享
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(LuaFunc,having+"#"+"正在分享"+"#"+"正在分享");
	}
	
	/**
	 * Decodes the picture from the source chosen by type and returns null when it cannot; both
	 * callers turn that null into a failed share. Types 2 and 3 decode at full size.
	 */
	public static Bitmap getImage(String picpath,int type){
		Bitmap bmp=null;
		switch (type) {
		//绝对地址
		case 1:
			 //设置压缩
			  BitmapFactory.Options newOpts =  new BitmapFactory.Options();
	            newOpts.inJustDecodeBounds = true;
	            BitmapFactory.decodeFile(picpath, newOpts);// 此时返回bm为空

	            newOpts.inJustDecodeBounds = false;
	            int w = newOpts.outWidth;
	            int h = newOpts.outHeight;
	            int width;

	            // Landscape pictures are limited to a width of 1280 and others to 720, and the
	            // sample size is the width divided by that limit, rounded up. For example, 3000 by
	            // 2000 gives a limit of 1280, and 3000/1280 is 2 with a remainder, so be is 3.
	            if (w > h) {
	                width = 1280;
	            }else{
	                width = 720;//竖图的宽度上限
	            }
	            int be = 1;//be=1表示不缩放
	            if (w > width) {
	                be = w / width;
	                be += (w % width == 0 ? 0 : 1);
	            }
	            newOpts.inSampleSize = be;//设置缩放比例

	            //重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
	            bmp = BitmapFactory.decodeFile(picpath, newOpts);
			break;
		//assets
		case 2:
			AssetManager asManager=instance.getResources().getAssets();
			// try-with-resources closes the asset stream; an IOException leaves bmp null.
			try (InputStream in = asManager.open(picpath)) {
				bmp=BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		//网络地址
		case 3:
			 {
				// Runs on the GL thread, since the main thread may not use the network.
				try (InputStream in = new URL(picpath).openStream()) {
					// A failed open or download leaves bmp null, and decodeStream also returns
					// null for data it cannot decode.
					bmp=BitmapFactory.decodeStream(in);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			// Any unknown type shares the app icon.
			bmp = BitmapFactory.decodeResource(instance.getResources(), R.drawable.icon);
			break;
		}
		return bmp;
	}
	
	/*
	 * bitmap转换为字节流
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		// Copies bmp into a new RGB_565 bitmap of the same size, dropping any alpha, then encodes
		// it as JPEG at quality 100. When needRecycle is true, the source is recycled right after
		// the copy, so the caller must not use it afterwards.
		Log.i("bmpToByteArray","正在运行中");
        int width=bmp.getWidth();
        int height=bmp.getHeight();
        Log.i("--------------","width=="+width+"----------"+"height==="+height);
        Bitmap localBitmap=Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565); 
        Canvas localCanvas=new Canvas(localBitmap); 

        localCanvas.drawBitmap(bmp, new Rect(0, 0, width, height), new Rect(0, 0, width, height), null); 
       if (needRecycle) { 
           bmp.recycle(); 
           System.gc(); 
       } 
        ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream(); 
       localBitmap.compress(Bitmap.CompressFormat.JPEG, 100, localByteArrayOutputStream); 
       localBitmap.recycle(); 
       System.gc(); 
       byte[] arrayOfByte = localByteArrayOutputStream.toByteArray(); 
       try { 
           localByteArrayOutputStream.close(); 
       } catch (Exception e) { 
           e.printStackTrace();
       } 
       return arrayOfByte; 
   } 

	/*
	 * 创建唯一的标识符
	 */
	private static String buildTransaction(final String type) {
		// Returns the tag followed by the current time in milliseconds, or only the milliseconds
		// for a null tag.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}
	//微信回调到引擎的请求
	public static void onReq(BaseReq req) {
		Log.i("req=----", "" + req);
		try {
			// Brings up the game's own activity, the one that init was given.
			Intent intent = new Intent(instance, instance.getClass());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			instance.startActivity(intent);
		} catch (Exception e) {
			Log.i(null, e.getMessage());
		}
	}
	//微信回调到引擎的响应
	public static void onResp(final BaseResp resp) {
		// Each reply becomes one Lua callback on the GL thread, chosen by errCode and by which
		// flag is set. The denied, cancel and default branches release LuaFunc even when neither
		// flag is set; the ERR_OK branch only releases it when one is.
		Log.i("", "错误号:" + resp.errCode + ";\n" + "信息:" + resp.errStr);
		switch (resp.errCode) {
		// Denied maps to refuse (2), cancel to cancel (3), ERR_OK to the login token or to success
		// (1), and any other code to fail (4) with the code as detail.
		case BaseResp.ErrCode.ERR_AUTH_DENIED:// 拒绝
			instance.runOnGLThread(new Runnable() {
				public void run() {
					if (isAuthorize) {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(LuaFunc, refuse + "#" + "授权被拒绝" + "#"+ "授权被拒绝");
						isAuthorize = false;
					} else if (isShare) {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(LuaFunc, refuse + "#" + "分享被拒绝" + "#"+ "分享被拒绝");
						isShare = false;
					}
					Cocos2dxLuaJavaBridge.releaseLuaFunction(LuaFunc);
				}
			});
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:// 取消
			instance.runOnGLThread(new Runnable() {
				public void run() {
					if (isAuthorize) {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(LuaFunc, cancel + "#" + "取消授权" + "#" + "取消授权");
						isAuthorize = false;
					} else if (isShare) {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(LuaFunc, cancel+ "#" + "取消分享" + "#" + "取消分享");
						isShare = false;
					}
					Cocos2dxLuaJavaBridge.releaseLuaFunction(LuaFunc);
				}
			});
			break;
		case BaseResp.ErrCode.ERR_OK:// 成功
			instance.runOnGLThread(new Runnable() {
				public void run() {
					if (isAuthorize) {
							// For a login, the reply is cast to SendAuth.Resp, and its token goes
							// to Lua as the detail with status having (0).
							String code = ((SendAuth.Resp) resp).token;
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(LuaFunc, having+ "#" + "请求参数" + "#" + code);
							Cocos2dxLuaJavaBridge.releaseLuaFunction(LuaFunc);
							isAuthorize = false;
						}
					else if (isShare) {
							// A finished share reports success with errCode as the detail.
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(LuaFunc, success+ "#" + "分享成功" + "#"+resp.errCode);
							Cocos2dxLuaJavaBridge.releaseLuaFunction(LuaFunc);
							isShare = false;
						}
				}
			});
			break;
		default:
			instance.runOnGLThread(new Runnable() {
				public void run() {
					if (isAuthorize) {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(LuaFunc, fail+ "#" + "授权返回" + "#" + resp.errCode);
						isAuthorize = false;
					} else if (isShare) {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(LuaFunc, fail+ "#" + "分享返回" + "#" + resp.errCode);
						isShare = false;
					}
					Cocos2dxLuaJavaBridge.releaseLuaFunction(LuaFunc);
				}
			});
			break;
		}
	}

}
