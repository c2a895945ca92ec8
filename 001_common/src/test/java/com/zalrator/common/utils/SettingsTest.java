/*
 * Robolectric tests for SharedPrefUtils and Tools: values written to an app's own preference files
 * read back through either the file-name or the package-name form, and Tools takes display and
 * speech settings from the settings package's "config" preferences. installSettingsApp registers
 * that package so its preferences can be reached; without it, saved settings are dropped and reads
 * give the defaults. A Tools object reads the settings when it is built, so later saves only show
 * in a newly built Tools.
 */
package com.zalrator.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * JUnit makes a new test instance per test method, so each test gets its own freshly set-up
	 * Activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/** The device's settings app, whose "config" preferences hold the settings. */
	public static void installSettingsApp(Context context) {
		// A bare PackageInfo is enough; only the package name and application info are filled in.
		PackageInfo info = new PackageInfo();
		info.packageName = CommonConstant.SP_SETTINGS_PACKAGE;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.targetSdkVersion = 19;
		// Gives the package a data directory that exists, under Robolectric's temporary folder,
		// for its preference files to live in.
		info.applicationInfo.dataDir = RuntimeEnvironment.getTempDirectory().createIfNotExists("settings-data").toString();
		// Once registered with the shadow package manager, lookups of the settings package by name
		// succeed.
		shadowOf(context.getPackageManager()).installPackage(info);
	}

	@Test
	public void ownPreferencesAreWrittenAndRead() {
		// Writes all three value types to the activity's own private file "own", then reads each
		// one back.
		SharedPrefUtils.setSharedPrefInt(activity, "own", Context.MODE_PRIVATE, "i", 3);
		SharedPrefUtils.setSharedPrefString(activity, "own", Context.MODE_PRIVATE, "s", "x");
		SharedPrefUtils.setSharedPrefBoolean(activity, "own", Context.MODE_PRIVATE, "b", true);
		assertEquals(3, SharedPrefUtils.getSharedPrefInt(activity, "own", Context.MODE_PRIVATE, "i", 0));
		assertEquals("x", SharedPrefUtils.getSharedPrefString(activity, "own", Context.MODE_PRIVATE, "s", null));
		assertTrue(SharedPrefUtils.getSharedPrefBoolean(activity, "own", Context.MODE_PRIVATE, "b", false));
		// A key that was never written yields the default passed in, here 9.
		assertEquals(9, SharedPrefUtils.getSharedPrefInt(activity, "own", Context.MODE_PRIVATE, "none", 9));
	}

	@Test
	public void packagePreferencesAreReadByPackageName() {
		String own = activity.getPackageName();
		// This form writes to the activity's own preference file "tag", which the reads below
		// reach by naming the activity's package and the same file.
		SharedPrefUtils.saveSettings(activity, "tag", "i", 4);
		SharedPrefUtils.saveSettings(activity, "tag", "s", "y");
		SharedPrefUtils.saveSettings(activity, "tag", "b", true);
		assertEquals(4, SharedPrefUtils.getSharedPrefInt(activity, own, "tag", "i", 0));
		assertEquals("y", SharedPrefUtils.getSharedPrefString(activity, own, "tag", "s", null));
		assertTrue(SharedPrefUtils.getSharedPrefBoolean(activity, own, "tag", "b", false));
		// Without the settings app its settings read as their defaults, and saving them does nothing.
		SharedPrefUtils.saveSettings(activity, CommonConstant.SP_VOICESPEED_ITEM, 150);
		// 100 is the voice speed Tools reports when no saved setting can be read.
		assertEquals(100, new Tools(activity).getVoiceSpeed());
		assertFalse(SharedPrefUtils.getSharedPrefBoolean(activity, CommonConstant.SP_SETTINGS_PACKAGE, "config", "b", false));
	}

	@Test
	public void toolsFollowTheSettingsApp() {
		// Installing first lets both Tools and the settings-saving calls below reach the settings
		// package.
		installSettingsApp(activity);
		Tools tools = new Tools(activity);
		// With nothing saved yet, the background color is the default 0xFF202020.
		assertEquals(0xFF202020, tools.getBackgroundColor());
		// Pixel height of the default font size, kept for comparison once font index 2 is saved.
		int rowHeight = tools.convertSpToPixel(tools.getFontSize());

		SharedPrefUtils.saveSettings(activity, CommonConstant.SP_COLOR_ITEM, 1);
		SharedPrefUtils.saveSettings(activity, CommonConstant.SP_FONT_ITEM, 2);
		SharedPrefUtils.saveSettings(activity, CommonConstant.SP_LANGUAGE_ITEM, CommonConstant.LANG_ENG_INDEX);
		SharedPrefUtils.saveSettings(activity, CommonConstant.SP_SPEAKERENG_ITEM, 0);
		SharedPrefUtils.saveSettings(activity, CommonConstant.SP_VOICESPEED_ITEM, 150);
		SharedPrefUtils.saveSettings(activity, CommonConstant.SP_VOICETONE_ITEM, 20);
		SharedPrefUtils.saveSettings(activity, CommonConstant.SP_VOICEVOLUME_ITEM, 60);
		// This Tools was built before the saves, so it still reports the value it read at
		// construction.
		assertEquals(0xFF202020, tools.getBackgroundColor());

		tools = new Tools(activity);
		assertEquals(0xFFFFFFFF, tools.getBackgroundColor());
		assertEquals(0xFF000000, tools.getFontColor());
		assertEquals(0xFF000000, tools.getDlgFontColor());
		// Font index 2 gives a larger pixel size than the default font.
		assertTrue(tools.convertSpToPixel(tools.getFontSize()) > rowHeight);
		assertTrue(tools.getFontPixel() < tools.convertSpToPixel(tools.getFontSize()));
		assertEquals("en", tools.getLangtype());
		// English language with speaker index 0 gives the "english_female" speaker.
		assertEquals("english_female", tools.getSpeaker());
		assertEquals(150, tools.getVoiceSpeed());
		assertEquals(20, tools.getVoiceTone());
		assertEquals(60, tools.getVoiceVolume());
		// Applies the saved language to the activity's resource configuration, so its first locale
		// becomes English.
		tools.setSysLanguage();
		assertEquals(Locale.ENGLISH, activity.getResources().getConfiguration().getLocales().get(0));
	}
}
