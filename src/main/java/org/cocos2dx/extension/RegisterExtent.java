/*
 * Passes the game activity to ImagePicker, WifiInfoEX and WeChatExtension and keeps it in
 * s_instance, so it should run once at startup before any extension is used.
 */
package org.cocos2dx.extension;

import org.cocos2dx.lib.Cocos2dxActivity;

public class RegisterExtent {
	private static Cocos2dxActivity s_instance = null;

	
	public static void init(Cocos2dxActivity instance) {
		s_instance = instance;
		ImagePicker.getInstance().init(s_instance);
		WifiInfoEX.init(s_instance);
		WeChatExtension.init(s_instance);
	}

	
}
