package com.zalrator.common.menu.menulistadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Draws a whole menu row in place of MenuListAdapter's own.
 */
public interface ShowView {
	View getView(Context context, int position, View convertView, ViewGroup parent);
}
