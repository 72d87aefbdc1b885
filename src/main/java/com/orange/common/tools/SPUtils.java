/*
 * Each call builds a new SPSUtils from the context and passes one read, write or clear to it, so
 * no instance or state is kept between calls.
 */
package com.orange.common.tools;

import android.content.Context;

/**
 * Static access to the app's preferences, kept by SPSUtils in one private file named after the
 * package. A missing key reads as "".
 */
public class SPUtils {

	/**
	 * 读取SharedPreferences数据
	 */
	public static String getInfoSP(Context context, String key) {
		return new SPSUtils(context).getInfoSP(key);
	}

	/**
	 * 设置SharedPreferences数据
	 */
	public static void setInfoSP(Context context, String key, String value) {
		new SPSUtils(context).setInfoSP(key, value);
	}

	/**
	 * 清除SharedPreferences数据
	 */
	public static void cleanAll(Context context) {
		new SPSUtils(context).cleanAll();
	}

}
