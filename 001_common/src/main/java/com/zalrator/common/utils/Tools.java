package com.zalrator.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Display and voice settings, read from the settings app's preferences (those
 * SharedPrefUtils.saveSettings writes).
 */
public class Tools {
	/**
	 * One scheme a colour index: background, font, highlight, then the dialogs' background, font
	 * and highlight.
	 */
	private static final int[][] COLOR_SCHEMES = {
		{0xFF000000, 0xFFFFFFFF, 0xFF1565C0, 0xFF303030, 0xFFFFFFFF, 0xFF1565C0},
		{0xFFFFFFFF, 0xFF000000, 0xFFFFD54F, 0xFFE0E0E0, 0xFF000000, 0xFFFFD54F},
		{0xFF000000, 0xFFFFEB3B, 0xFF0D47A1, 0xFF212121, 0xFFFFEB3B, 0xFF0D47A1},
		{0xFF0D47A1, 0xFFFFFFFF, 0xFFE65100, 0xFF1A237E, 0xFFFFFFFF, 0xFFE65100},
		{0xFF202020, 0xFFFFFFFF, 0xFF2E7D32, 0xFF424242, 0xFFFFFFFF, 0xFF2E7D32},
	};
	/** Row height in sp for each font index. */
	private static final int[] FONT_SIZES = {32, 40, 48};
	private static final String[] SPEAKERS_CHI = {"chinese_female", "chinese_male", "chinese_girl", "chinese_boy"};
	private static final String[] SPEAKERS_ENG = {"english_female", "english_male"};

	private Context context;
	private int colorIndex;
	private int fontIndex;
	private int languageIndex;
	private int speakerIndex;
	private int speakerEngIndex;
	private int voiceSpeed;
	private int voiceTone;
	private int voiceVolume;

	/**
	 * Reads the settings once: a Tools keeps them as they were when it was made, so a change
	 * shows through a new Tools (MenuListAdapter.updateTools).
	 */
	public Tools(Context context) {
		this.context = context;
		colorIndex = getSetting(CommonConstant.SP_COLOR_ITEM, CommonConstant.DEFAULT_COLOR_INDEX);
		fontIndex = getSetting(CommonConstant.SP_FONT_ITEM, CommonConstant.DEFAULT_FONT_INDEX);
		languageIndex = getSetting(CommonConstant.SP_LANGUAGE_ITEM, CommonConstant.DEFAULT_LANGUAGE_INDEX);
		speakerIndex = getSetting(CommonConstant.SP_SPEAKER_ITEM, CommonConstant.DEFAULT_SPEAKER_INDEX);
		speakerEngIndex = getSetting(CommonConstant.SP_SPEAKERENG_ITEM, CommonConstant.DEFAULT_SPEAKERENG_INDEX);
		voiceSpeed = getSetting(CommonConstant.SP_VOICESPEED_ITEM, CommonConstant.DEFAULT_VOICESPEED);
		voiceTone = getSetting(CommonConstant.SP_VOICETONE_ITEM, CommonConstant.DEFAULT_VOICETONE);
		voiceVolume = getSetting(CommonConstant.SP_VOICEVOLUME_ITEM, CommonConstant.DEFAULT_VOICEVOLUME);
	}

	private int getSetting(String key, int defaultValue) {
		return SharedPrefUtils.getSharedPrefInt(context, CommonConstant.SP_SETTINGS_PACKAGE, CommonConstant.SP_FILE_NAME, key, defaultValue);
	}

	private int getColor(int index) {
		return COLOR_SCHEMES[colorIndex][index];
	}

	public int getBackgroundColor() {
		return getColor(0);
	}

	public int getFontColor() {
		return getColor(1);
	}

	public int getHighlightColor() {
		return getColor(2);
	}

	public int getDlgBackgroundColor() {
		return getColor(3);
	}

	public int getDlgFontColor() {
		return getColor(4);
	}

	public int getDlgHighlightColor() {
		return getColor(5);
	}

	public int getFontSize() {
		return FONT_SIZES[fontIndex];
	}

	public int convertSpToPixel(int sp) {
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	/**
	 * Text size in px: two thirds of the row height, so a line fits in a row.
	 */
	public int getFontPixel() {
		return convertSpToPixel(getFontSize()) * 2 / 3;
	}

	private boolean isEnglish() {
		return CommonConstant.LANG_ENG_INDEX == languageIndex;
	}

	public void setSysLanguage() {
		Resources resources = context.getResources();
		Configuration config = resources.getConfiguration();
		config.setLocale(isEnglish() ? Locale.ENGLISH : Locale.SIMPLIFIED_CHINESE);
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}

	/**
	 * The TTS service's language, "en" or "zh".
	 */
	public String getLangtype() {
		return isEnglish() ? "en" : "zh";
	}

	public String getSpeaker() {
		if (isEnglish()) {
			return SPEAKERS_ENG[speakerEngIndex];
		}
		return SPEAKERS_CHI[speakerIndex];
	}

	public int getVoiceSpeed() {
		return voiceSpeed;
	}

	public int getVoiceTone() {
		return voiceTone;
	}

	public int getVoiceVolume() {
		return voiceVolume;
	}
}
