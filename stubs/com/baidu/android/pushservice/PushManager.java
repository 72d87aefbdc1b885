// Stand-in for the Baidu push SDK's PushManager (com.baidu.android.pushservice), which no registry
// serves. It stands in for the push service, a host that can't be had here, and does no
// networking: startWork binds this install under a userId/channelId made once and kept in the
// SharedPreferences file "pushservice", and hands the bind result to the app's receiver by a
// broadcast to the app package, as the service does; deliverMessage and deliverNotificationClick
// are what the service does when a message for this device arrives or a notification it showed is
// tapped. setNoDisturbMode keeps the window (getNoDisturbMode reads it back).
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Random;
import java.util.UUID;

public class PushManager {

	private static final String TAG = "PushService";
	private static final String PREFS = "pushservice";
	private static final Random random = new Random();

	public static void startWork(Context context, int loginType, String apiKey) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (!sp.contains("user_id")) {
			sp.edit().putString("app_id", digits(7)).putString("user_id", digits(18))
					.putString("channel_id", digits(19)).commit();
		}
		Log.i(TAG, "bind loginType=" + loginType + " apiKey=" + apiKey + " userId=" + sp.getString("user_id", "")
				+ " channelId=" + sp.getString("channel_id", ""));
		Intent intent = new Intent(PushConstants.ACTION_BIND_RESULT);
		// The loginType and apiKey are only logged, and this bind always reports error code 0. The
		// SDK's service checks the key against its server and can report a nonzero error code.
		intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
		intent.putExtra(PushConstants.EXTRA_APP_ID, sp.getString("app_id", ""));
		intent.putExtra(PushConstants.EXTRA_USER_ID, sp.getString("user_id", ""));
		intent.putExtra(PushConstants.EXTRA_CHANNEL_ID, sp.getString("channel_id", ""));
		intent.putExtra(PushConstants.EXTRA_REQUEST_ID, UUID.randomUUID().toString());
		send(context, intent);
	}

	/** The no-disturb window, from start hour:minute to end hour:minute; all 0 turns it off. */
	public static void setNoDisturbMode(Context context, int startHour, int startMinute, int endHour, int endMinute) {
		// The window is only stored here, and nothing in this class reads it when delivering. The
		// SDK's service holds back notifications that fall inside the window.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt("nd_start_hour", startHour)
				.putInt("nd_start_minute", startMinute).putInt("nd_end_hour", endHour)
				.putInt("nd_end_minute", endMinute).commit();
	}

	/** {startHour, startMinute, endHour, endMinute} as last set; all 0 when never set. */
	public static int[] getNoDisturbMode(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		return new int[] { sp.getInt("nd_start_hour", 0), sp.getInt("nd_start_minute", 0),
				sp.getInt("nd_end_hour", 0), sp.getInt("nd_end_minute", 0) };
	}

	/** A pass-through message for this device arrives: the app's receiver gets onMessage. */
	public static void deliverMessage(Context context, String message, String customContent) {
		Intent intent = new Intent(PushConstants.ACTION_PUSH_MESSAGE);
		intent.putExtra(PushConstants.EXTRA_MESSAGE, message);
		intent.putExtra(PushConstants.EXTRA_CUSTOM_CONTENT, customContent);
		send(context, intent);
	}

	/** A notification the service showed is tapped: the app's receiver gets onNotificationClicked. */
	public static void deliverNotificationClick(Context context, String title, String description,
			String customContent) {
		Intent intent = new Intent(PushConstants.ACTION_NOTIFICATION_CLICKED);
		intent.putExtra(PushConstants.EXTRA_TITLE, title);
		intent.putExtra(PushConstants.EXTRA_DESCRIPTION, description);
		intent.putExtra(PushConstants.EXTRA_CUSTOM_CONTENT, customContent);
		send(context, intent);
	}

	private static void send(Context context, Intent intent) {
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	private static String digits(int n) {
		StringBuilder sb = new StringBuilder();
		sb.append(1 + random.nextInt(9));
		while (sb.length() < n) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}
}
