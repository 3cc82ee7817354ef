/*
 * Checks that starting AppActivity on its own sets up WifiInfoEX and Luajavabridge. Both static
 * fields are cleared first, so only onCreate can have filled them.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.cocos2dx.extension.WifiInfoEX;
import org.cocos2dx.lua.luajavabridge.Luajavabridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: AppActivity sets the extensions going from its own onCreate. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	@Test
	public void startSetsTheExtensionsGoing() {
		// The sticky battery broadcast stays in place, so level 37 and scale 50 can be read back
		// after onCreate.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(
				new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 37).putExtra("scale", 50));
		WifiInfoEX.wifiManager = null;
		Luajavabridge.sAppVersionCode = -1;

		Robolectric.buildActivity(AppActivity.class).setup();

		assertNotNull(WifiInfoEX.wifiManager);
		assertEquals(37, WifiInfoEX.getPowerlevel());
		assertEquals(50, WifiInfoEX.getPowerscale());
		// Since -1 was set above, this 1 shows the version code was read during onCreate.
		assertEquals(1, Luajavabridge.getAppVersionCode());
	}
}
