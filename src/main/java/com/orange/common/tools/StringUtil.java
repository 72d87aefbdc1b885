/*
 * Static checks for strings, lists and edit text contents, phone and email patterns, plus a
 * blocking image download.
 */
package com.orange.common.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.EditText;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.regex.Pattern;

public class StringUtil {

	/**
	 * null 或 "" 为空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmptyString(String str) {
		return !isEmpty(str);
	}

	public static boolean isNotEmptyList(List<?> list) {
		return list != null && list.size() > 0;
	}

	/**
	 * 输入框内容去掉首尾空格后为空
	 */
	public static boolean isNull(EditText editText) {
		// Input of only whitespace, such as three spaces, counts as empty.
		return editText.getText().toString().trim().length() == 0;
	}

	/**
	 * 手机号: 11位数字, 或 + 加至少3位数字
	 */
	public static boolean matchPhone(String value) {
		// matches() needs the whole string to fit, so both 12 digits and 10 digits fail.
		Pattern p = Pattern.compile("(\\d{11})|(\\+\\d{3,})");
		return p.matcher(value).matches();
	}

	public static boolean matchEmail(String value) {
		Pattern p = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
		return p.matcher(value).matches();
	}

	/**
	 * 下载网络图片. Blocks, so it runs off the main thread; null when the download or decode fails.
	 */
	public static Bitmap getHttpBitmap(String url) {
		// Stays null on any exception, and decodeStream also gives null for data that is not an
		// image.
		Bitmap bitmap = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

}
