/*
 * Every post goes through the shared static client, which is configured once in the static block.
 * post applies any system proxy properties and starts the request. On a thread with a Looper, it
 * also keeps the response handler reachable from a polling Runnable until the request reports
 * finished.
 */
package com.orange.common.tools;

import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.client.protocol.RequestProxyAuthentication;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 网络请求: one AsyncHttpClient for the whole app. The handler's callbacks run on the thread that
 * made the call (the main thread in the app).
 */
public class HttpUtil {

	/**
	 * Static, so all callers share its connection setup and its proxy setting.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	static {
		// The client shares one HttpContext among its concurrent requests. This interceptor of
		// HttpClient 4.5 reads the connection of whichever request set it last, which may be closed
		// by then ("Connection has been shut down"); no proxy here asks for authentication.
		((DefaultHttpClient) client.getHttpClient()).removeRequestInterceptorByClass(RequestProxyAuthentication.class);
	}

	public static void post(String url, RequestParams params, final AsyncHttpResponseHandler responseHandler) {
		// A proxy configured for the device (http.proxyHost/http.proxyPort) is used when set.
		String proxyHost = System.getProperty("http.proxyHost");
		String proxyPort = System.getProperty("http.proxyPort");
		if (StringUtil.isNotEmptyString(proxyHost) && StringUtil.isNotEmptyString(proxyPort)) {
			// setProxy changes the shared client, so the proxy stays in effect for later requests
			// even if the properties are cleared.
			client.setProxy(proxyHost, Integer.parseInt(proxyPort));
		}
		// The returned handle is used only to poll isFinished.
		final RequestHandle request = client.post(url, params, responseHandler);
		// async-http 1.4.4 reaches the handler from the caller's thread through a weak reference
		// only, so a garbage collection could drop the answer: keep the handler until the request
		// is over and the answer it queued has run.
		if (Looper.myLooper() != null) {
			final Handler caller = new Handler();
			caller.post(new Runnable() {
				// This field is the strong reference that holds the handler while the Runnable
				// stays queued.
				private final AsyncHttpResponseHandler kept = responseHandler;
				private boolean over;

				@Override
				public void run() {
					// Polls every 100ms. Once the request is finished, the Runnable posts itself
					// one more time with no delay, so that run comes after the answer already
					// queued, and then it stops.
					if (!over) {
						over = request.isFinished();
						caller.postDelayed(this, over ? 0 : 100);
					}
				}
			});
		}
	}

}
