/*
 * Runs the static jobs that Lua calls on Luajavabridge and WifiInfoEX once AppActivity's onCreate
 * has given them the activity: wifi signal and speed, user info, keyed storage on external
 * storage, and starting a URI.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import java.io.File;
import java.security.Permission;

import org.cocos2dx.extension.WifiInfoEX;
import org.cocos2dx.lua.luajavabridge.Luajavabridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/** The device and bridge jobs that Lua calls, from AppActivity's start. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAndBridgeTest {
	private AppActivity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	@Test
	public void wifiSignalLevelAndSpeed() {
		WifiInfo connection = ShadowWifiInfo.newInstance();
		shadowOf(connection).setRssi(-50);
		shadowOf(connection).setLinkSpeed(72);
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(connection);
		// An RSSI of -50 comes back as signal level 4, and the link speed of 72 comes back
		// unchanged.
		assertEquals(4, WifiInfoEX.getWifiInfo());
		assertEquals(72, WifiInfoEX.getWifiSpeed());
	}

	@Test
	public void userInfoKeepsAValueForANullArgument() {
		Luajavabridge.setUserInfo("Li", "42", "face-7", "1");
		// A null argument keeps the stored value and a non-null one replaces it, so only the user
		// ID changes.
		Luajavabridge.setUserInfo(null, "43", null, null);
		assertEquals("Li", Luajavabridge.getName());
		assertEquals("43", Luajavabridge.getUserID());
		assertEquals("face-7", Luajavabridge.getFaceID());
		assertEquals("1", Luajavabridge.getSex());
	}

	@Test
	public void sdCardKeepsValuesByKeyOnlyWhenMounted() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Writing returns 0; each key keeps its own value in com.lm.lmdt.xml at the root of
		// external storage.
		assertEquals(0, Luajavabridge.writeSDcard("coins", "10"));
		assertEquals(0, Luajavabridge.writeSDcard("level", "3"));
		assertEquals("10", Luajavabridge.readSDcard("coins"));
		assertEquals("3", Luajavabridge.readSDcard("level"));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "com.lm.lmdt.xml").isFile());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// When storage is not mounted, writing returns 1 and reading gives null, even for a key
		// written before.
		assertEquals(1, Luajavabridge.writeSDcard("coins", "11"));
		assertNull(Luajavabridge.readSDcard("coins"));
	}

	@Test
	public void startActivityExStartsTheUriAndEndsTheProcess() {
		// startActivityEx ends the process through System.exit. This manager turns the exit into
		// an exception and allows every other permission, so the test lives on to check the
		// started intent.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			Luajavabridge.startActivityEx("lmdt://room/7");
			fail("the process did not end");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Removed in every case, so later code can exit normally.
			System.setSecurityManager(null);
		}
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.parse("lmdt://room/7"), started.getData());
		// The URI is started with exactly CLEAR_TOP and SINGLE_TOP before the process ends.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, started.getFlags());
	}
}
