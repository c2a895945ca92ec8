package com.zalrator.common.utils;

import android.content.Context;

public class ResourceUtils {

	/**
	 * The id of resource name of type className ("layout", "id", "string", ...) in the context's
	 * package; 0 when there is none.
	 */
	public static int getIdByName(Context context, String className, String name) {
		return context.getResources().getIdentifier(name, className, context.getPackageName());
	}
}
