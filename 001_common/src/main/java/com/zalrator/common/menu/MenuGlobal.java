package com.zalrator.common.menu;

import android.os.Handler;
import android.util.Log;

public class MenuGlobal {
	public static final String TAG = "ZalratorMenu";

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	/**
	 * Sends message what to the handler, with the text as its obj.
	 */
	public static void sendMessage(Handler handler, int what, String text) {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(what, text));
		}
	}
}
