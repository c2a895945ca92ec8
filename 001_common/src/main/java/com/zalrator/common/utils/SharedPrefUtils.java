/*
 * Wraps Android SharedPreferences in static getters and setters for int, String and boolean
 * values, either in the caller's own preference files or in another package's files reached
 * through createPackageContext. Each getter starts from the caller's default and only replaces it
 * with a stored value, so a missing key, and for the cross-package getters any exception, yields
 * that default. Setters write one key per call and commit it; the saveSettings overloads first
 * resolve a package context, either the Settings package or the caller's own, and then delegate to
 * those setters in world-readable mode.
 */
package com.zalrator.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager.NameNotFoundException;

public class SharedPrefUtils {

	/**
	 * Obtain shared preferences.
	 */
	public static int getSharedPrefInt(Context context, String prefName, int prefMode, String key, int defaultValue) {
		// The default is held in value before the lookup so it is returned unchanged when sp is
		// null, and sp.getInt also falls back to it when the key is absent, e.g. key missing with
		// defaultValue 3 returns 3.
		int value = defaultValue;
		SharedPreferences sp = context.getSharedPreferences(prefName, prefMode);
		if (sp != null) {
			value = sp.getInt(key, value);
		}
		return value;
	}

	/**
	 * Obtain shared preferences.
	 */
	public static String getSharedPrefString(Context context, String prefName, int prefMode, String key, String defaultValue) {
		String value = defaultValue;
		SharedPreferences sp = context.getSharedPreferences(prefName, prefMode);
		if (sp != null) {
			value = sp.getString(key, value);
		}
		return value;
	}

	/**
	 * Obtain shared preferences.
	 */
	public static boolean getSharedPrefBoolean(Context context, String prefName, int prefMode, String key, boolean defaultValue) {
		boolean value = defaultValue;
		SharedPreferences sp = context.getSharedPreferences(prefName, prefMode);
		if (sp != null) {
			value = sp.getBoolean(key, value);
		}
		return value;
	}

	/**
	 * Obtain shared preferences of other applications and specify the application name.
	 */
	public static int getSharedPrefInt(Context context, String sourcePackage, String prefName, String key, int defaultValue) {
		int value = defaultValue;
		try {
			SharedPreferences sp;
			// createPackageContext throws NameNotFoundException when sourcePackage is not
			// installed; the catch below turns that, like any other exception, into a return of
			// defaultValue.
			Context packageContext = context.createPackageContext(sourcePackage, Context.CONTEXT_IGNORE_SECURITY);
			// MODE_MULTI_PROCESS makes getSharedPreferences reload the file from disk, so values
			// the owning app wrote after this process first loaded the file are still seen.
			sp = packageContext.getSharedPreferences(prefName, Context.MODE_WORLD_READABLE | Context.MODE_MULTI_PROCESS);
			if (sp != null) {
				value = sp.getInt(key, value);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return value;
	}

	/**
	 * Obtain shared preferences of other applications and specify the application name.
	 */
	public static String getSharedPrefString(Context context, String sourcePackage, String prefName, String key, String defaultValue) {
		String value = defaultValue;
		try {
			SharedPreferences sp;
			Context packageContext = context.createPackageContext(sourcePackage, Context.CONTEXT_IGNORE_SECURITY);
			sp = packageContext.getSharedPreferences(prefName, Context.MODE_WORLD_READABLE | Context.MODE_MULTI_PROCESS);
			if (sp != null) {
				// A key stored under another type makes getString throw ClassCastException, which
				// the catch below also maps to the default, unlike the single-package getters
				// above, which catch nothing.
				value = sp.getString(key, value);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return value;
	}

	/**
	 * Obtain shared preferences of other applications and specify the application name.
	 */
	public static boolean getSharedPrefBoolean(Context context, String sourcePackage, String prefName, String key, boolean defaultValue) {
		boolean value = defaultValue;
		try {
			SharedPreferences sp;
			Context packageContext = context.createPackageContext(sourcePackage, Context.CONTEXT_IGNORE_SECURITY);
			sp = packageContext.getSharedPreferences(prefName, Context.MODE_WORLD_READABLE | Context.MODE_MULTI_PROCESS);
			if (sp != null) {
				value = sp.getBoolean(key, value);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return value;
	}

	/**
	 * Storing shared preferences.
	 */
	public static void setSharedPrefString(Context context, String prefName, int prefMode, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(prefName, prefMode);
		// Each call opens its own editor and commits only this one key, so writing several keys
		// means several separate disk writes.
		Editor editor = sp.edit();   
		editor.putString(key, value);   
		// commit writes synchronously before the method returns, so a getter called right after
		// reads the new value.
		editor.commit();
	}

	/**
	 * Storing shared preferences.
	 */
	public static void setSharedPrefInt(Context context, String prefName, int prefMode, String key, int value) {
		SharedPreferences sp = context.getSharedPreferences(prefName, prefMode);
		Editor editor = sp.edit();   
		editor.putInt(key, value);   
		editor.commit();
	}

	/**
	 * Storing shared preferences.
	 */
	public static void setSharedPrefBoolean(Context context, String prefName, int prefMode, String key, boolean value) {
		SharedPreferences sp = context.getSharedPreferences(prefName, prefMode);
		Editor editor = sp.edit();   
		editor.putBoolean(key, value);   
		editor.commit();
	}

	/**
	 * Storing shared preferences for the Settings program.
	 */
	public static void saveSettings(Context context, String key, int value) {
		Context packageContext;
		try {
			// When the Settings package is not installed, the method logs the exception and
			// returns without writing anything.
			packageContext = context.createPackageContext(CommonConstant.SP_SETTINGS_PACKAGE, Context.CONTEXT_IGNORE_SECURITY);		
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return;
		}
		// Passing the Settings package context makes the value land in that package's
		// CommonConstant.SP_FILE_NAME file rather than in the caller's own preferences.
		SharedPrefUtils.setSharedPrefInt(packageContext, CommonConstant.SP_FILE_NAME, Context.MODE_WORLD_READABLE, key, value);
	}

	/**
	 * Store shared preferences for other applications that share their own application memory and specify the application name.
	 */
	public static void saveSettings(Context context, String prefTag, String key, int value) {
		// The caller's own package name makes the package context point back to this app, so the
		// prefTag file lives in its own data, where another app can read it with the cross-package
		// getters above by passing this package name and prefTag.
		String packageName = context.getPackageName();
		Context packageContext;
		try {
			packageContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);		
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return;
		}
		SharedPrefUtils.setSharedPrefInt(packageContext, prefTag, Context.MODE_WORLD_READABLE, key, value);
	}

	/**
	 * Store shared preferences for other applications that share their own application memory and specify the application name.
	 */
	public static void saveSettings(Context context, String prefTag, String key, String value) {
		String packageName = context.getPackageName();
		Context packageContext;
		try {
			// Same steps as the int overload, storing a String value instead.
			packageContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);		
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return;
		}
		SharedPrefUtils.setSharedPrefString(packageContext, prefTag, Context.MODE_WORLD_READABLE, key, value);
	}

	/**
	 * Store shared preferences for other applications that share their own application memory and specify the application name.
	 */
	public static void saveSettings(Context context, String prefTag, String key, boolean value) {
		String packageName = context.getPackageName();
		Context packageContext;
		try {
			// Same steps as the int overload, storing a boolean value instead.
			packageContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);		
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return;
		}
		SharedPrefUtils.setSharedPrefBoolean(packageContext, prefTag, Context.MODE_WORLD_READABLE, key, value);
	}
}
