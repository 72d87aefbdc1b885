// Stand-in for the Baidu push SDK's PushConstants (com.baidu.android.pushservice), which no
// registry serves. The push service is a host that can't be had here; see PushManager.
package com.baidu.android.pushservice;

public class PushConstants {

	/** startWork login type: bind with the app's API key */
	public static final int LOGIN_TYPE_API_KEY = 0;

	// Broadcasts the stand-in service sends to the app package (PushMessageReceiver dispatches them).
	public static final String ACTION_BIND_RESULT = "com.baidu.android.pushservice.action.BIND_RESULT";
	public static final String ACTION_PUSH_MESSAGE = "com.baidu.android.pushservice.action.PUSH_MESSAGE";
	public static final String ACTION_NOTIFICATION_CLICKED = "com.baidu.android.pushservice.action.NOTIFICATION_CLICKED";

	public static final String EXTRA_ERROR_CODE = "error_code";
	public static final String EXTRA_APP_ID = "app_id";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_CHANNEL_ID = "channel_id";
	public static final String EXTRA_REQUEST_ID = "request_id";
	public static final String EXTRA_MESSAGE = "message";
	public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_DESCRIPTION = "description";
}
