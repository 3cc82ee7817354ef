/*
 * Static helpers that Lua calls through the Cocos2d-x bridge. They hold user profile strings,
 * relaunch the app through a URI, report a cached app version code, and keep key/value pairs in an
 * XML properties file named after the package at the root of external storage. init must run
 * first, because every method that touches the activity reads sActivity, which starts as null.
 * writeSDcard and readSDcard both check IsExistsSDcard before touching the file, and the write
 * path reloads the whole file so other keys survive.
 */
package org.cocos2dx.lua.luajavabridge;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import org.cocos2dx.lib.Cocos2dxActivity;

/** @brief   android与lua之间的桥接接口*/
public class Luajavabridge {

	/**
	 * -1 means "not yet looked up". getAppVersionCode fills this in once, and later calls return
	 * the cached value.
	 */
	public static int sAppVersionCode = -1;
	private static Cocos2dxActivity sActivity = null;
	
	public static void init(Cocos2dxActivity activity) {
	    sActivity = activity;
	}
	
	public static String name = "";
	public static String userID = "";
	public static String faceID = "";
	public static String Sex = "";

	public static String getName() {

		return name;

	}

	public static String getUserID() {

		return userID;

	}

	public static String getFaceID() {

		return faceID;

	}

	public static String getSex() {

		return Sex;

	}

	/**
	 * A null argument leaves its field unchanged, so callers can update only some fields; an empty
	 * string still overwrites.
	 */
	public static void setUserInfo(String _name, String _userID, String _faceID, String _sex) {

		if (_name != null) 
		{
			name = _name;
		}
		
		if (_userID != null) 
		{
			userID = _userID;
		}
		
		if (_faceID != null) 
		{
			faceID = _faceID;
		}
		
		if (_sex != null) 
		{
			Sex = _sex;
		}
	}
	
	/** * @brief 用给定的uri启动应用，随后退出当前进程
	*/
	public static void startActivityEx(String uriString)
	{
		Log.i("...................startActivityEx:", "startActivityEx:"+uriString);
				
		
	    Intent intent = new Intent();      
        Uri uri = Uri.parse(uriString);
        intent.setData(uri);  
        // If the target activity is already on top of its task, these flags reuse that instance
        // instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 
		sActivity.startActivity(intent);
		// The process ends right after the launch request, so this app does not keep running
		// behind the started activity.
		System.exit(0);
	}
	
	/** * @brief 获取游戏版本号	 * 
	 * 
	 * @return 版本号.
	*/
	public static int getAppVersionCode()
	{
		// If the lookup throws, the field stays -1, so -1 is returned and the next call tries
		// again.
		if(sAppVersionCode  == -1)
		{
			try {  
				ApplicationInfo appInfo = sActivity.getApplicationInfo();  
				PackageInfo pInfo = sActivity.getPackageManager().getPackageInfo(appInfo.packageName, 0);  
				sAppVersionCode = pInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {  
				e.printStackTrace();  
			} 
		}
		
		return sAppVersionCode;
	
	}
	
	/** * @brief 获取sd卡是否存在	 * 
	 * 
	 * @return 0:false 流程异常.
	 *         1:true 流程正常.
	*/
	public static int IsExistsSDcard()
	{
		// Only MEDIA_MOUNTED gives 1; read-only mounts and every other state give 0.
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist)
		{
			return 1;
		}
		return 0;
	}
	/** * @brief 写入sd卡	 * 
	 * @param key 写入的key值.
	 * @param value 写入的value值.
	 * @return 0:true 流程正常.
	 *         1:false 流程异常.
	 * 		   2:error IO异常
	*/
	public static int writeSDcard(String key, String value)
	{
		// Results: 0 when written, 1 when storage is not mounted, 2 when any exception is thrown
		// along the way.
		int nreturn = 0;
		try  
        {  
            if(IsExistsSDcard() != 0)
            {
	        	File sdDir = Environment.getExternalStorageDirectory();  
	            Properties prop=new Properties();  
	            File file=new File(Environment.getExternalStorageDirectory().getCanonicalPath() + "/" + sActivity.getPackageName() + ".xml");  
	            // Existing entries are loaded first so that storeToXML rewrites the file with the
	            // old keys plus the new one; a missing file starts from an empty set.
	            if(file.exists()) 
	            {
		            try (FileInputStream inputStream = new FileInputStream(file)) {
		                prop.loadFromXML(inputStream);
		            }
	            }

	            // Set before the file is opened, which empties it.
	            prop.setProperty(key, value);
	            // Same path as the file read above, with the package name stored as the XML
	            // comment.
	            try (FileOutputStream outFileStream = new FileOutputStream(sdDir.getCanonicalPath() + "/" + sActivity.getPackageName() + ".xml")) {
	                prop.storeToXML(outFileStream, sActivity.getPackageName());
	            }
	            nreturn = 0;
            }
            else
            {
	        	nreturn = 1;
            }
        }  
        catch(Exception e)  
        {    
            e.printStackTrace();  
            nreturn = 2;
        } 
		return nreturn;
	}
	/** * @brief 读取sd卡上指定数据	 * 
	 * @param key 读取的key值.
	 * @return null :false 流程异常.
	 *         value:true 流程正常.
	*/
	public static String readSDcard(String key)
	{
		// null comes back alike for missing storage, a missing file, a missing key or any
		// exception, so callers cannot tell these cases apart.
		String value = null;
		try 
		{
			if(Luajavabridge.IsExistsSDcard() != 0)
			{
				File file=new File(Environment.getExternalStorageDirectory().getCanonicalPath() + "/" + sActivity.getPackageName() + ".xml");  			
				if(file.exists())
				{				
					try (FileInputStream inputStream = new FileInputStream(file)) {
						Properties prop=new Properties();
						prop.loadFromXML(inputStream);
						value = prop.getProperty(key);
					}
				}
			}		    
		} 
		catch(Exception e)  
        {    
            e.printStackTrace();  
        } 
		return value;
	}
	
	/**
	 * Fixed at 1, so Lua always sees this feature as available; the two methods below behave the
	 * same.
	 */
	public static int canNewPay(){
	    return 1;
	}
	
	public static int canVfPay(){
	    return 1;
	}
	
	public static int canReadPaySet(){
	    return 1;
	}
}
