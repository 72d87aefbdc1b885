package com.orange.common.tools;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 网络请求: one AsyncHttpClient for the whole app. The handler's callbacks run on the thread that
 * made the call (the main thread in the app).
 */
public class HttpUtil {

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		// A proxy configured for the device (http.proxyHost/http.proxyPort) is used when set.
		String proxyHost = System.getProperty("http.proxyHost");
		String proxyPort = System.getProperty("http.proxyPort");
		if (StringUtil.isNotEmptyString(proxyHost) && StringUtil.isNotEmptyString(proxyPort)) {
			client.setProxy(proxyHost, Integer.parseInt(proxyPort));
		}
		client.post(url, params, responseHandler);
	}

}
