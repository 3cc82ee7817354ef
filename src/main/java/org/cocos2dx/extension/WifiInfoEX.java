/*
 * Keeps the latest battery level and scale and reads the Wi-Fi signal and link speed on demand,
 * all through static getters. init keeps the activity, fetches the WifiManager and registers a
 * receiver that copies level and scale from each battery broadcast into Powerlevel and Powerscale.
 * init must run before the Wi-Fi getters, which use wifiManager.
 */
package org.cocos2dx.extension;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;

public class WifiInfoEX {
	private static Cocos2dxActivity s_instance = null;
	public static WifiInfo wifiInfo = null;
	public static WifiManager wifiManager = null;
	/**
	 * Both stay 0 until the first battery broadcast; a percentage is Powerlevel * 100 /
	 * Powerscale, so 45 of 100 gives 45.
	 */
	public static int Powerlevel=0;
	public static int Powerscale=0;
	
	
	public static void init(Cocos2dxActivity instance) {
		//初始化对象
		s_instance = instance;
		wifiManager = (WifiManager) s_instance.getSystemService(Context.WIFI_SERVICE);
		wifiInfo = wifiManager.getConnectionInfo();
		//电量监控
		BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

			// Runs on each battery change; level defaults to 0 and scale to 100 when the extra is
			// missing.
			public void onReceive(Context context, Intent intent) {
			//获取当前的电量
				Powerlevel=intent.getIntExtra("level", 0);
				//获取当前的总量
				Powerscale=intent.getIntExtra("scale", 100);
				Log.i("电量--------------------->", "Powerlevel"+Powerlevel+"scale"+Powerscale);
			}
	
		};
		// Battery changes are a sticky broadcast, so the receiver gets the current values right
		// after it is registered.
		s_instance.registerReceiver(batteryReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
	}
	
	public static int getPowerlevel(){
		return Powerlevel;
		}
	
	public static int getPowerscale(){
		return Powerscale;
	}
	
	/*
	 * 信号强度
	 */
	public static int getWifiInfo(){
		wifiInfo = wifiManager.getConnectionInfo();
		// Maps the RSSI of the current connection to one of 5 levels, 0 to 4.
		int strength=WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
		return strength;
		}
	
	/*
	 * 网络速度
	 */
	public static int getWifiSpeed(){
		wifiInfo = wifiManager.getConnectionInfo();
		// Link speed of the current connection in Mbps; each call refreshes wifiInfo first.
		int speed= wifiInfo.getLinkSpeed();
		return speed;
	}
}
