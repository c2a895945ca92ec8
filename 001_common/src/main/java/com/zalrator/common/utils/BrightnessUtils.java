/*
 * Controls the display through three channels: the Settings.System brightness and brightness-mode
 * values, the current window's attributes, and device files under /proc. Settings reads fall back
 * to fixed defaults when the lookup throws, and most writes print the exception instead of passing
 * it on. The /proc helpers act only when the file exists, and they write the mode as decimal text.
 */
package com.zalrator.common.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.zalrator.common.menu.MenuGlobal;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class BrightnessUtils
{
	/**
	 * 是否是自动亮度模式
	 * @param activity
	 * @return
	 */
    public static boolean isAutoBrightness(Activity activity) {
        return Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC == getScreenMode(activity);
    }

    /**
     * 获取当前亮度模式
     * @param context
     * @return
     */
    public static int getScreenMode(Context context) {
        // This default is returned if the setting is missing or the read throws.
        int screenMode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
        try {
        	screenMode = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
        }
        catch (Exception localException) {
        	localException.printStackTrace();
        }
        return screenMode;
    }

    /**
     * 启用或停止自动亮度模式
     * @param context
     * @param iOnOff：BRIGHTNESS_MODE_AUTO(1)自动，BRIGHTNESS_MODE_MANUAL(0)手动调节
     */
    public static void setScreenMode(Context context, int iOnOff) {
        try {
            // The value is stored as given, with no range check. Callers pass one of the
            // SCREEN_BRIGHTNESS_MODE constants.
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, iOnOff);
        }
        catch (Exception localException) {
        	localException.printStackTrace();
        }
    }

    /**
     * 启用自动亮度模式
     * @param activity
     */
    public static void startAutoBrightness(Activity activity) {
        setScreenMode(activity, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    /**
     * 停止自动亮度模式
     * @param activity
     */
    public static void stopAutoBrightness(Activity activity) {
        setScreenMode(activity, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    /**
     * 获取系统亮度值：0~255(暗~亮)
     * @param context
     * @return
     */
    public static int getBrightness(Context context) {
        // The bright end, 255, is returned if the read fails.
        int screenBrightness = 255;
        try {
        	screenBrightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        }
        catch (Exception localException) {
        	localException.printStackTrace();
        }
        return screenBrightness;
    }
    
    /**
     * 设置系统亮度值：0~255(暗~亮)
     * @param context
     * @param iLevel
     */
    public static void setBrightness(Context context, int iLevel) {
        try {
        	// Writes the stored system value. Unlike saveBrightness, this changes brightness for
        	// everything, not just this window.
        	Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, iLevel);
        }
        catch (Exception localException) {
        	localException.printStackTrace();
        }
    }

    /**
     * 仅改变当前界面的亮度，不写入数据库（改变值的范围在0-1）
     * @param activity
     * @param iLevel
     */
    public static void saveBrightness(Activity activity, int iLevel) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Maps 0-255 onto the window's 0.0-1.0 scale, for example 128 / 255.0f ≈ 0.502. The float
        // divisor matters, because integer division would give 0 for every level below 255.
        lp.screenBrightness = (iLevel / 255.0f);
        window.setAttributes(lp);
    }

    /**
     * 改变亮度
     * 
     * @param activity
     * @param iLevel
     *            亮度值（在0--255范围内）
     */
    public static void saveBrightness1(Activity activity, int iLevel) {
    	Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        ContentResolver contentResolver = activity.getContentResolver();
        // There is no try here, so a SecurityException from putInt reaches the caller, unlike in
        // setBrightness.
        Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, iLevel);
        // Notifies observers registered on the SCREEN_BRIGHTNESS URI of the new value.
        contentResolver.notifyChange(uri, null);
    }
    
    /**
     * 显示声明保持屏幕常亮（点亮屏幕）
     * @param activity
     */
    public static void requireScreenOn(Activity activity) {
    	// Keeps the screen on only while this activity's window is visible. releaseScreenOn clears
    	// the same flag.
    	activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    
    /**
     * 释放保持屏幕常亮（屏幕可自行灭屏）
     * @param activity
     */
    public static void releaseScreenOn(Activity activity) {
    	activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    
	public static void setLcdGpio(int mode) {
		File file = new File("/proc/lcd_bl_mode");
		// If the file is missing, the call silently does nothing.
		if (file.exists()) {
			try (FileWriter fileWriter = new FileWriter(file)) {
				fileWriter.write(Integer.toString(mode));
			}
			catch (IOException e) {
				MenuGlobal.debug("[setLcdGpio] File not found!");
				e.printStackTrace();
			}
		}	
	}
	
	public static boolean isLcdOn() {
		boolean lcdOn = false;
		File file = new File("/proc/lcd_bl_mode");
		final int BUF_LEN = 15;
		
		if (file.exists()) {
			try (FileReader fileReader = new FileReader(file)) {
				char[] buf = new char[BUF_LEN];
				
				// Reads once, up to 15 chars, and len-1 drops the last char read, for example
				// "3\n" becomes "3". Any value other than zero means the LCD is on. A read of one
				// char or less, a read error, or text that is not a number leaves the result
				// false.
				int len = fileReader.read(buf);
				if (len > 1) {
					String state = new String(buf, 0, len-1);
					int status = Integer.parseInt(state);
					lcdOn = (0 != status);
				}
			}
			catch (IOException e) {
				e.printStackTrace();
			} 
			catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		
		return lcdOn;
	}

	public static void setWakeDisp(int mode) {
		File file = new File("/proc/wake_disp");
		// Writes the mode as decimal text, and only when the file exists.
		if (file.exists()) {
			try (FileWriter fileWriter = new FileWriter(file)) {
				fileWriter.write(Integer.toString(mode));
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}	
	}
	
	public static void wakeup() {
		setWakeDisp(5);
	}
	
	public static void setScreenBrightness(Context context, int level) {
    	// The level is shifted by 2 before it is written as the lcd_bl_mode value. For example,
    	// level 1 writes "3", which isLcdOn then reads back as on, while level -2 writes "0",
    	// which reads back as off.
    	level += 2;
    	BrightnessUtils.setLcdGpio(level);
	}
}
