/*
 * Runs WeChat login, share and WeChat's own request end to end on Robolectric. Each test starts
 * AppActivity and calls WeChatExtension's static methods as Lua would, then runs the work they
 * post to the main looper. It then plays WeChat's answer by starting WXEntryActivity with an
 * answer intent and reads what reached Lua through LuaCalls.made(). Each Lua call passes a result
 * of three '#'-separated parts and is followed by releasing the function once the job is over.
 * WeChat's presence and supported API level are set by installing a package whose versionCode is
 * that level.
 */
package org.cocos2dx.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;

import com.lm.lmdt.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.cocos2dx.LuaCalls;
import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** WeChat login, share and WeChat's own request, from AppActivity's start through WXEntryActivity.
 * Pictures are decoded and drawn for real. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeChatExtensionTest {
	/**
	 * Answer intents name the request they answer by this class name; a login's answer is read as
	 * a SendAuth.Resp carrying the token, and a share's is read as a plain BaseResp.
	 */
	private static final String LOGIN = SendAuth.Req.class.getName();
	private static final String SHARE = SendMessageToWX.Req.class.getName();

	private AppActivity activity;

	@Before
	public void start() {
		// Static state outlives each test's activity: register with this one, and drop flags left set.
		WeChatExtension.isRegisters = false;
		WeChatExtension.isAuthorize = WeChatExtension.isShare = false;
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	@Test
	public void loginWithoutWeChatFails() throws Exception {
		// No WeChat package is installed yet, so the login fails at once with code 4 and function
		// 5 is released.
		WeChatExtension.wechatAuthorize("wx-app", "secret", 5);
		runHandler();
		assertEquals(Arrays.asList("callLuaFunctionWithString 5 4#授权失败#没有安装微信", "releaseLuaFunction 5"), LuaCalls.made());

		// The failed login is over, so a later share's answer is the share's.
		installWeChat(1);
		// These are the same arguments as in shareWebPageToChat, which sends a web page to a chat.
		WeChatExtension.wechatShare("wx-app", "title", "text", "http://game/page", "", 0, 1, 8);
		runHandler();
		// Drops the share's 'sharing' call, so only the calls made for the answer are left.
		ShadowLog.clear();
		answer(SHARE, 0, null);
		assertEquals(Arrays.asList("callLuaFunctionWithString 8 1#分享成功#0", "releaseLuaFunction 8"), LuaCalls.made());
	}

	@Test
	public void loginAnswersThroughWXEntryActivity() throws Exception {
		installWeChat(1);
		WeChatExtension.wechatAuthorize("wx-app", "secret", 6);
		runHandler();
		// With WeChat installed, sendReq starts WeChat's package with the request's kind and scope
		// as extras.
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WXAPIFactory.WECHAT_PACKAGE, sent.getPackage());
		assertEquals(LOGIN, sent.getStringExtra(WXAPIFactory.KIND));
		assertEquals("snsapi_userinfo", sent.getStringExtra("scope"));

		// WeChat answers with code 0 and a token: the token goes to Lua as the third part, and
		// WXEntryActivity finishes itself.
		WXEntryActivity entry = answer(LOGIN, 0, "the-token");
		assertEquals(Arrays.asList("callLuaFunctionWithString 6 0#请求参数#the-token", "releaseLuaFunction 6"), LuaCalls.made());
		assertTrue(entry.isFinishing());

		// A second login reuses callback 6; WeChat's -4 (ERR_AUTH_DENIED) reaches Lua as code 2.
		WeChatExtension.wechatAuthorize("wx-app", "secret", 6);
		runHandler();
		ShadowLog.clear();
		answer(LOGIN, -4, null);
		assertEquals(Arrays.asList("callLuaFunctionWithString 6 2#授权被拒绝#授权被拒绝", "releaseLuaFunction 6"), LuaCalls.made());
	}

	@Test
	public void shareWebPageToChat() throws Exception {
		installWeChat(1);
		// Each row pairs WeChat's errCode with what Lua gets: 0 gives code 1, and -2
		// (ERR_USER_CANCEL) gives code 3.
		String[][] answers = {{"0", "1#分享成功#0"}, {"-2", "3#取消分享#取消分享"}};
		for (String[] answer : answers) {
			WeChatExtension.wechatShare("wx-app", "title", "text", "http://game/page", "", 0, 1, 8);
			runHandler();
			Intent sent = shadowOf(activity).getNextStartedActivity();
			assertEquals(SendMessageToWX.Req.WXSceneSession, sent.getIntExtra("scene", -1));
			assertEquals("http://game/page", sent.getStringExtra("webpageUrl"));
			// The thumbnail is not empty even though no picture path was given.
			assertTrue(sent.getByteArrayExtra("thumbData").length > 0);
			// Sending only tells Lua code 0 and keeps the function; it is released when the answer
			// comes.
			assertEquals(Arrays.asList("callLuaFunctionWithString 8 0#正在分享#正在分享"), LuaCalls.made());

			ShadowLog.clear();
			answer(SHARE, Integer.parseInt(answer[0]), null);
			assertEquals(Arrays.asList("callLuaFunctionWithString 8 " + answer[1], "releaseLuaFunction 8"), LuaCalls.made());
			// Clears the log, so the next row's checks see only that row's calls.
			ShadowLog.clear();
		}
	}

	@Test
	public void sharePictureToTimelineNeedsWeChatsApiLevel() throws Exception {
		// A 120x120 PNG in the cache directory, which is decoded for real under NATIVE graphics
		// mode.
		File picture = new File(activity.getCacheDir(), "shot.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// As big as the thumbnail, so scaling hands back the same bitmap.
			Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// At level 553779200 the timeline share is refused and nothing is sent; at 553779201 below
		// it is sent, so the cut lies between the two.
		installWeChat(553779200);
		// Arguments 1 and 2 with a picture path send the picture itself to the timeline as image
		// data, as the intent below shows.
		WeChatExtension.wechatShare("wx-app", "", "", "", picture.getPath(), 1, 2, 9);
		runHandler();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(Arrays.asList("callLuaFunctionWithString 9 4#分享失败#微信版本过低", "releaseLuaFunction 9"), LuaCalls.made());

		ShadowLog.clear();
		installWeChat(553779201);
		WeChatExtension.wechatShare("wx-app", "", "", "", picture.getPath(), 1, 2, 9);
		runHandler();
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.getIntExtra("scene", -1));
		assertNotNull(sent.getByteArrayExtra("imageData"));
		assertEquals(Arrays.asList("callLuaFunctionWithString 9 0#正在分享#正在分享"), LuaCalls.made());
	}

	@Test
	public void shareFailsWhenThePictureDoesNotDecode() throws Exception {
		installWeChat(1);
		// Whether or not a URL is given, a picture path that does not decode ends the share before
		// anything is sent.
		for (String url : new String[] {"", "http://game/page"}) {
			WeChatExtension.wechatShare("wx-app", "title", "text", url, "/no/such.png", 1, 1, 7);
			runHandler();
			assertNull(shadowOf(activity).getNextStartedActivity());
			assertEquals(Arrays.asList("callLuaFunctionWithString 7 4#分享失败#图片读取失败", "releaseLuaFunction 7"), LuaCalls.made());
			ShadowLog.clear();
		}
	}

	@Test
	public void requestFromWeChatStartsTheGame() {
		// Started before any login or share registered with WeChat: nothing to hand the request to.
		WeChatExtension.api = null;
		Intent show = new Intent().putExtra(WXAPIFactory.KIND, "show");
		// With no api, WXEntryActivity just finishes and starts nothing.
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, show).setup().get().isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Once registered, WeChat's 'show' request makes WXEntryActivity start AppActivity.
		WeChatExtension.register("wx-app");
		Robolectric.buildActivity(WXEntryActivity.class, show).setup();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(AppActivity.class.getName(), started.getComponent().getClassName());
	}

	/**
	 * WXAPIFactory's api reports this versionCode as WeChat's supported API level, and sendReq
	 * only sends when the package is present.
	 */
	private void installWeChat(int apiLevel) {
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = WXAPIFactory.WECHAT_PACKAGE;
		wechat.versionCode = apiLevel;
		shadowOf(activity.getPackageManager()).installPackage(wechat);
	}

	/** The Lua call's worker thread posts to the main looper; this waits for it and runs it. */
	private static void runHandler() throws InterruptedException {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Polls up to 400 times at 5 ms, about 2 s, until the worker has queued something. It
		// idles even if nothing came, so the asserts that follow report what is missing.
		for (int i = 0; i < 400 && main.isIdle(); i++) {
			Thread.sleep(5);
		}
		main.idle();
	}

	/** WeChat's answer, as WeChat brings it: by starting WXEntryActivity. */
	private static WXEntryActivity answer(String kind, int errCode, String token) {
		// The ERR_CODE extra is what makes handleIntent treat the intent as an answer rather than
		// as WeChat's own request.
		Intent answer = new Intent().putExtra(WXAPIFactory.KIND, kind).putExtra(WXAPIFactory.ERR_CODE, errCode)
				.putExtra(WXAPIFactory.TOKEN, token);
		return Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
	}
}
