package org.cocos2dx;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/** What Lua was given: the engine's stand-in logs each call under its tag. */
public class LuaCalls {
	/**
	 * In log order; calls pile up across a test until the log is cleared.
	 */
	public static List<String> made() {
		List<String> calls = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
			calls.add(item.msg);
		}
		return calls;
	}
}
