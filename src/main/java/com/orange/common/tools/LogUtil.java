/*
 * Writes info messages to the platform log under one fixed tag.
 */
package com.orange.common.tools;

import android.util.Log;

public class LogUtil {

	private static final String TAG = "orange";

	public static void info(String msg) {
		Log.i(TAG, msg);
	}

}
