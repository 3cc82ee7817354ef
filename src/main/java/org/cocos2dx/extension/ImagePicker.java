/*
 * Holds one ImagePicker made when the class loads and keeps the activity that init last passed it.
 */
package org.cocos2dx.extension;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ImagePicker {
	private static ImagePicker s_instance = new ImagePicker();
	private Cocos2dxActivity activity = null;

	public static ImagePicker getInstance() {
		return s_instance;
	}

	public void init(Cocos2dxActivity activity) {
		this.activity = activity;
	}
}
