/* Stand-in for the payment aggregator's SDK (billing, not rebuilt): Transit files the order that the
 * static fields hold and answers the listener; it pays nothing. */
package com.xqt.now.paysdk;

import android.app.Activity;
import android.text.TextUtils;

public class XqtPay {
	public static String consumerId, superid, payChannelType, notifyUrl, sign;
	public static String mhtOrderNo, mhtOrderName, mhtOrderDetail, mhtOrderAmt;

	public interface XqtPayListener {
		void success(String prepayId);

		void error(String message);
	}

	public static void Transit(Activity activity, XqtPayListener listener) {
		if (TextUtils.isEmpty(mhtOrderNo) || TextUtils.isEmpty(mhtOrderAmt) || TextUtils.isEmpty(sign)) {
			listener.error("order number, amount or sign is empty");
		} else {
			listener.success("prepay-" + mhtOrderNo);
		}
	}
}
