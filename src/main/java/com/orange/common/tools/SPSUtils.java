/*
 * Saves and reads string values in the app's private SharedPreferences file, which is named after
 * the package, through one shared lazily created instance or a separately built one. The context
 * must first be given by init, setContext or the constructor, because every read, write and clear
 * opens the preferences from it. Writes and clears use commit, so they finish before the call
 * returns.
 */
package com.orange.common.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class SPSUtils {

	private static SPSUtils instance;
	private Context context;
	
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
	
	public SPSUtils() {	}
	public SPSUtils(Context context) {
		this.context = context;
	}

	/**
	 * 获取单例对象
	 */
	public static synchronized SPSUtils getInstance() {
		// Synchronized, so only one shared object is created even when called from several threads
		// at once.
		if (instance == null) {
			instance = new SPSUtils();
		}
		return instance;
	}

	/**
	 * 初始化
	 */

	public void init(Context context) {
		this.context = context;
	}

	/**
	 * 设置SharedPreferences数据
	 */
	
	public void setInfoSP(String key, String value) {
		
		SharedPreferences pre = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pre.edit();
		edit.putString(key, value);		
		edit.commit();		
	}

	/**
	 * 读取SharedPreferences数据
	 */
	public String getInfoSP(String key) {
		SharedPreferences pre = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		// An absent key gives an empty string, so a stored empty value and a missing key look the
		// same.
		return pre.getString(key, "");
	}
	/**
	 * 清除SharedPreferences数据
	 */
	public void cleanAll() {
		
		SharedPreferences pre = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pre.edit();
		// 清空SharedPreferences中的数据
		edit.clear();
		edit.commit();
	}

}
