/*
 * Robolectric tests for BrightnessUtils and CommonUtils. They cover the system brightness level
 * and auto mode, the window brightness and keep-screen-on flag, the top activity and foreground
 * check taken from ActivityManager's running tasks, the power-state system property and
 * secure-settings strings. Shadows supply the task list and the overridden property.
 */
package com.zalrator.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class SystemHelpersTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void brightnessModeAndLevel() {
		// Before anything is set, the brightness level reads as 255.
		assertEquals(255, BrightnessUtils.getBrightness(activity));
		BrightnessUtils.setBrightness(activity, 100);
		assertEquals(100, BrightnessUtils.getBrightness(activity));

		// Auto mode is switched on and off, and isAutoBrightness is read after each change.
		BrightnessUtils.startAutoBrightness(activity);
		assertTrue(BrightnessUtils.isAutoBrightness(activity));
		BrightnessUtils.stopAutoBrightness(activity);
		assertFalse(BrightnessUtils.isAutoBrightness(activity));
	}

	@Test
	public void windowBrightnessAndKeepScreenOn() {
		BrightnessUtils.saveBrightness(activity, 51);
		// saveBrightness scales the 0–255 level to the window's 0–1 range: 51 / 255 = 0.2.
		assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

		BrightnessUtils.requireScreenOn(activity);
		// The keep-screen-on bit is set in the window flags, then cleared by releaseScreenOn.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		BrightnessUtils.releaseScreenOn(activity);
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Test
	public void topActivityAndForegroundFromTheRunningTasks() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(activity.getPackageName(), "com.zalrator.common.menu.MenuActivity");
		ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(manager).setTasks(Arrays.asList(task));
		assertTrue(CommonUtils.isTopActivity(activity, "com.zalrator.common.menu.MenuActivity"));
		// The short class name does not match, so isTopActivity compares the full class name of
		// the top activity.
		assertFalse(CommonUtils.isTopActivity(activity, "MenuActivity"));
		// The app counts as in the foreground because the top task's package is this app's
		// package.
		assertTrue(CommonUtils.isAppOnForeground(activity));

		task.topActivity = new ComponentName("com.other", "com.other.Main");
		// Only the task object already handed to the shadow is changed; setTasks is not called
		// again.
		assertFalse(CommonUtils.isAppOnForeground(activity));
	}

	@Test
	public void powerStateAndSecureSettings() {
		// With the property unset, getPowerStateAwake gives 0.
		assertEquals(0, CommonUtils.getPowerStateAwake());
		ShadowSystemProperties.override("sys.power_state_awake", "1");
		assertEquals(1, CommonUtils.getPowerStateAwake());

		// A secure setting that was never written reads as null.
		assertNull(CommonUtils.getSettingSecureString(activity, "zalrator_test"));
		Settings.Secure.putString(activity.getContentResolver(), "zalrator_test", "on");
		assertEquals("on", CommonUtils.getSettingSecureString(activity, "zalrator_test"));
	}
}
