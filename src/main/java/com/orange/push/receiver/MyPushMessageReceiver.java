/*
 * Routes push events to MyBDPushUtil and logs each one: bind results, pass-through messages and
 * notification clicks. onReceive first checks for the app's own click broadcast, whose title and
 * message travel as extras. Every other intent goes to the push library's own dispatch.
 */
package com.orange.push.receiver;

import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.orange.common.tools.LogUtil;
import com.orange.push.function.MyBDPushUtil;

/**
 * 百度推送消息接收器: 绑定结果、透传消息、通知点击交给MyBDPushUtil处理;
 * 同时接收MyBDPushUtil.showNotify发出的通知点击广播
 */
public class MyPushMessageReceiver extends PushMessageReceiver {

	/** showNotify的PendingIntent在通知被点击时发出的广播 */
	public static final String ACTION_NOTIFICATION_CLICKED = "com.orange.push.action.NOTIFICATION_CLICKED";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
			// These extra keys must match the ones the sender puts on the broadcast; a missing
			// extra arrives as null.
			MyBDPushUtil.onMsgClicked(context, intent.getStringExtra("NOTIFICATION_TITLE"),
					intent.getStringExtra("NOTIFICATION_MESSAGE"));
		} else {
			super.onReceive(context, intent);
		}
	}

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId) {
		LogUtil.info("onBind errorCode=" + errorCode + " userId=" + userId + " channelId=" + channelId);
		// 绑定成功
		if (errorCode == 0) {
			// Only a successful bind is passed on; failures are only logged above.
			MyBDPushUtil.onBindHandler(context, userId, channelId);
		}
	}

	@Override
	public void onMessage(Context context, String message, String customContent) {
		LogUtil.info("onMessage message=" + message + " customContent=" + customContent);
		// Only the message text is forwarded; customContent is only logged.
		MyBDPushUtil.onMsgReceiverHandler(context, message);
	}

	@Override
	public void onNotificationClicked(Context context, String title, String description, String customContent) {
		LogUtil.info("onNotificationClicked title=" + title + " description=" + description);
		// Uses the same handler as the broadcast path, so both kinds of notification click end the
		// same way.
		MyBDPushUtil.onMsgClicked(context, title, description);
	}
}
