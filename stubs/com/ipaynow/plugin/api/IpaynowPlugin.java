/* Stand-in for the payment plugin (billing, not rebuilt): it starts the payment screen for a result
 * and pays nothing; a result reaches the activity only when a test delivers one. */
package com.ipaynow.plugin.api;

import android.app.Activity;
import android.content.Intent;

public class IpaynowPlugin {
	public static final int REQUEST_PAY = 1;

	public static void pay(Activity activity, String prepayId) {
		activity.startActivityForResult(new Intent("com.ipaynow.plugin.PAY").putExtra("prepayId", prepayId), REQUEST_PAY);
	}
}
