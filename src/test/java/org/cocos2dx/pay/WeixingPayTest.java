/*
 * Runs WeChat pay end to end. payWeixing fills XqtPay's static order fields, and once the main
 * looper is idled, Transit's success starts the payment for a result. The result delivered to
 * AppActivity reaches Lua as 'true' or 'fail'. Errors show a toast and report 'fail' unless marked
 * to ignore, and without a network a dialog offers wireless settings instead.
 */
package org.cocos2dx.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import com.xqt.now.paysdk.XqtPay;

import java.util.Arrays;

import org.cocos2dx.LuaCalls;
import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** WeChat pay as Lua calls it, from AppActivity's start to the payment's result. */
@RunWith(RobolectricTestRunner.class)
public class WeixingPayTest {
	private AppActivity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	@Test
	public void payFilesTheOrderOpensThePaymentAndReportsItsResult() {
		// Each row holds the order number, the yes/no flag, the amount XqtPay should hold, the
		// expected sign, the respCode returned and what Lua gets. 'no' gives amount 600 and 'yes'
		// gives 1.
		String[][] pays = {
				{"order-1", "no", "600", "076852933BFDDB76B7BF61E240839803", "00", "true"},
				{"order-2", "yes", "1", "7D37C3B9579659BE46AE29193EB05F87", "02", "fail"}};
		for (String[] pay : pays) {
			WeixingPay.OrderTime = 0; // static: the pay before this one would fall within 2 s
			WeixingPay.payWeixing(pay[0], "http://game/notify", "6", "merchant-9", "KEY", pay[1], 3);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(pay[2], XqtPay.mhtOrderAmt);
			assertEquals(pay[3], XqtPay.sign);
			// The notify URL is filed with a trailing slash added.
			assertEquals("http://game/notify/", XqtPay.notifyUrl);

			// Transit succeeded, so the payment is started with 'prepay-' plus the order number.
			ShadowActivity.IntentForResult payment = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals("prepay-" + pay[0], payment.intent.getStringExtra("prepayId"));
			// The result goes through AppActivity.onActivityResult to WeixingPay: respCode 00
			// reports 'true' and 02 reports 'fail'.
			shadowOf(activity).receiveResult(payment.intent, Activity.RESULT_OK,
					new Intent().putExtra("respCode", pay[4]));
			assertEquals(Arrays.asList("callLuaFunctionWithString 3 " + pay[5], "releaseLuaFunction 3"), LuaCalls.made());
			ShadowLog.clear();
		}

		// OrderTime is left as order-2 set it, so this pay falls within 2 s and no payment is
		// opened.
		WeixingPay.payWeixing("order-3", "http://game/notify", "6", "merchant-9", "KEY", "no", 3);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("a second pay within 2 s is not opened", shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void errorsAreShownAndReportedUnlessIgnored() {
		// An empty order number makes Transit call error, which shows its message and reports
		// 'fail'.
		WeixingPay.payWeixing("", "http://game/notify", "6", "merchant-9", "KEY", "no", 4);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("order number, amount or sign is empty", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("callLuaFunctionWithString 4 fail", "releaseLuaFunction 4"), LuaCalls.made());

		// A message carrying the ignore note adds no toast and no Lua call, so the counts stay at
		// 1 and 2.
		activity.error("请稍后再试(忽略此提示)");
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(2, LuaCalls.made().size());
	}

	@Test
	public void withoutNetworkTheDialogOpensWirelessSettings() {
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, no payment opens and a dialog titled as below appears instead.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		WeixingPay.payWeixing("order-1", "http://game/notify", "6", "merchant-9", "KEY", "no", 3);
		shadowOf(Looper.getMainLooper()).idle();

		assertNull("no payment is opened", shadowOf(activity).getNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络状态", shadowOf(dialog).getTitle().toString());
		// The positive button starts the wireless settings screen.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}
}
