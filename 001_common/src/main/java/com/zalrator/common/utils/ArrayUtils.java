/*
 * Converts String arrays to lists and lists back to String arrays.
 */
package com.zalrator.common.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArrayUtils {

	/**
	 * A new list that may be changed.
	 */
	public static ArrayList<String> strArray2List(String[] array) {
		return new ArrayList<String>(Arrays.asList(array));
	}

	public static String[] arrayList2StrArray(List<?> list) {
		// toArray throws ArrayStoreException if the list holds any element that is not a String.
		return list.toArray(new String[list.size()]);
	}
}
