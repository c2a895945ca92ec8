/*
 * Shared constants: a root directory, the SharedPreferences file name and the key names for stored
 * settings, default values for those settings, voice parameter limits, and English month names.
 */
package com.zalrator.common.utils;

public class CommonConstant {
/** 默认路径 */   
	public static final String COMMON_ROOT_DIR = "/s918p/";
	
/** 键值 */	
	public static final String SP_FILE_NAME = "config";
	public static final String SP_MAINMENU_ITEM = "mainMenuIndex";
	/**
	 * This is a package name, not a preferences key like the other SP_ constants.
	 */
	public static final String SP_SETTINGS_PACKAGE = "com.zalrator.settings";
	public static final String SP_SPEAKER_ITEM = "speakerIndex";
	public static final String SP_SPEAKERENG_ITEM = "speakerEngIndex";
	public static final String SP_VOICESPEED_ITEM = "voiceSpeed";
	public static final String SP_VOICETONE_ITEM = "voiceTone";
	public static final String SP_VOICESWITCH_ITEM = "voiceSwitch";
	public static final String SP_VOICEVOLUME_ITEM = "voiceVolume";
	public static final String SP_LANGUAGE_ITEM = "languageIndex";
	public static final String SP_CLOSESCREEN_ITEM = "closescreenIndex";
	public static final String SP_SHUTDOWN_ITEM = "shutdownIndex";
	public static final String SP_TIMEDSHUTDOWN_ITEM = "timedshutdownIndex";
	public static final String SP_SCREENBRIGTNESS_ITEM = "screenbrightnessIndex";
	public static final String SP_SLEEP_ITEM = "sleepIndex";
	public static final String SP_COLOR_ITEM = "colorIndex";
	public static final String SP_FONT_ITEM = "fontIndex";
	public static final String SP_WIFISWITCH_ITEM = "wifiSwitch";
	public static final String SP_BTSWITCH_ITEM = "bluetoothSwitch";
	public static final String SP_USBSWITCH_ITEM = "usbSwitch";

	
/** 默认值 */
	public static final int DEFAULT_SPEAKER_INDEX = 0;
	public static final int DEFAULT_SPEAKERENG_INDEX = 1;
	/**
	 * Compared with the limits below, the default speed 100 is half of VOICE_SPEED_MAX (200), the
	 * default tone 50 is half of VOICE_TONE_MAX (100), and the default volume equals
	 * VOICE_VOLUME_MAX.
	 */
	public static final int DEFAULT_VOICESPEED = 100;
	public static final int DEFAULT_VOICETONE = 50;
	public static final int DEFAULT_VOICEVOLUME = 100;
	public static final int DEFAULT_VOICESWITCH = 0;
	public static final int DEFAULT_LANGUAGE_INDEX = 0;
	public static final int DEFAULT_CLOSESCREEN_INDEX = 3;	
	public static final int DEFAULT_SHUTDOWN_INDEX = 2;
	public static final int DEFAULT_TIMEDSHUTDOWN_INDEX = 4;
	public static final int DEFAULT_SCREENBRIGTNESS_INDEX = 1;
	public static final int DEFAULT_SLEEP_INDEX = 0;
	public static final int DEFAULT_COLOR_INDEX = 4;
	public static final int DEFAULT_FONT_INDEX = 1;
	public static final int DEFAULT_WIFISWITCH_INDEX = 1;
	public static final int DEFAULT_BTSWITCH_INDEX = 1;
	public static final int DEFAULT_USBSWITCH_INDEX = 0;
	
/** 其他值 */
	public static final int VOICESWITCH_CLOSE = 1;
	public static final int VOICE_SPEED_MAX = 200;
	public static final int VOICE_TONE_MAX = 100;
	public static final int VOICE_VOLUME_MAX = 100;
	/**
	 * These settings limits are 20, a different scale from the 100 and 200 limits above.
	 */
	public static final int VOICE_SPEEDSETTING_MAX = 20;
	public static final int VOICE_TONESETTING_MAX = 20;
	public static final int VOICE_VOLUMESETTING_MAX = 20;
	/**
	 * Index 0 is January, so a month number counted from 1 must have 1 subtracted before the
	 * lookup.
	 */
	public static final String[] ENG_MONTH = {"January", "February", "March", "April", "May", "June", "July", 
		"August", "September", "October", "November", "December"};
	/**
	 * This is not the same as DEFAULT_LANGUAGE_INDEX, which is 0.
	 */
	public static final int LANG_ENG_INDEX = 2;
	public static final int SPEAKER_CHI_ITEMS = 4;// 中文发音人数量
	public static final int SPEAKER_ENG_ITEMS = 2;// 英文发音人数量
	
	public static final int BACKGROUND_MUSIC_TYPE = 4;// 背景音乐类型数量
}
