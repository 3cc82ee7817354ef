/* Stand-in for the cocos2d-x engine's activity: the engine is not rebuilt here. */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
	/** There is no GL thread here, so the runnable runs on the UI thread. */
	public void runOnGLThread(Runnable runnable) {
		runOnUiThread(runnable);
	}
}
