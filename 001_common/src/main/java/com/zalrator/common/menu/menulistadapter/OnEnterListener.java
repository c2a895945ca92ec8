package com.zalrator.common.menu.menulistadapter;

/**
 * Told which item was entered, by index and text.
 */
public interface OnEnterListener {
	void onEnterCompleted(int select, String content);
}
