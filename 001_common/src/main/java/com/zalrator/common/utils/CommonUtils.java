/*
 * Small static helpers: sending a key press, checking which package or activity is on top of the
 * task stack, and reading a system property and a secure setting.
 */
package com.zalrator.common.utils;

import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.Context;
import android.os.SystemProperties;
import android.provider.Settings;

import com.zalrator.common.menu.MenuGlobal;

import java.util.List;

public class CommonUtils {

	/** 在后台线程中模拟按键 */ 
	public static void sendKeyEvent(int keyCode) { 
		// sendKeyDownUpSync blocks until the event is handled and cannot be called on the main
		// thread, so it runs on a new thread. Any failure, such as lacking permission to inject
		// into another app, is swallowed.
		new Thread(){
			public void run() {  
				try 
				{ 
					Instrumentation inst = new Instrumentation(); 
					inst.sendKeyDownUpSync(keyCode); 
				} 
				catch (Exception e) 
				{ 
				} 
			} 
		}.start(); 
	}
	
	public static boolean isAppOnForeground(Context context)
	{	
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = context.getPackageName();
		// getRunningTasks(1) returns at most the top task. On newer Android versions it may report
		// only the caller's own tasks.
		List<ActivityManager.RunningTaskInfo> appProcesses = activityManager.getRunningTasks(1);		
		if(appProcesses.size() > 0) 
		{
			MenuGlobal.debug("[isAppOnForeground] mPackageName = " + packageName + ", top APP = " 
								+ appProcesses.get(0).topActivity.getPackageName());
			return packageName.equals(appProcesses.get(0).topActivity.getPackageName());
		} 
		return false;		
	}
	
	/**
	 * 判断顶层Activity是否是当前Activity
	 * @param context
	 * @param myActivityName
	 * @return
	 */
	public static boolean isTopActivity(Context context, String myActivityName)
    {
		ActivityManager am;
        List<ActivityManager.RunningTaskInfo> list;
        
        am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        list = am.getRunningTasks(1);
        // Compares the top activity's full class name. A null or empty list gives false.
        if (list != null && list.size() > 0 &&
                myActivityName.equals(list.get(0).topActivity.getClassName()))
        {
        	return true;
        }
        
        return false;
    }
	
	public static int getPowerStateAwake() {
		// Returns 0 when the property is not set or is not an integer.
		return SystemProperties.getInt("sys.power_state_awake", 0);
	}
	
    public static String getSettingSecureString(Context context, String name) {
    	// Returns null when no setting with this name exists.
    	return Settings.Secure.getString(context.getContentResolver(), name);
    }
}
