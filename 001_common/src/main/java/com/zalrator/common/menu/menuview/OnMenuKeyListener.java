package com.zalrator.common.menu.menuview;

/**
 * Told of a MENU key release, with the selected item's index and text.
 */
public interface OnMenuKeyListener {
	void onMenuKeyCompleted(int select, String content);
}
