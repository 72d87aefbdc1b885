/*
 * Handles push service events for the app: onBindHandler reports the device's push user id and
 * channel id to the server and records the result in shared preferences, onMsgReceiverHandler
 * sends each incoming message to an in-app dialog or a status bar notification, and onMsgClicked
 * turns a chosen message into navigation. The static msgDialog is shared state, so
 * initMessageDialog must run before the dialog is shown. Notifications built by showNotify carry
 * the title and message as extras of a click broadcast. getMetaValue reads values from the app's
 * manifest meta-data.
 */
package com.orange.push.function;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orange.android.base.BaseApplication;
import com.orange.android.base.BaseDialog;
import com.orange.common.tools.HttpUtil;
import com.orange.common.tools.LogUtil;
import com.orange.common.tools.SPUtils;
import com.orange.common.tools.StringUtil;
import com.orange.push.receiver.MyPushMessageReceiver;
import com.orange.scc.R;
import com.orange.scc.activity.main.qa.ChatActivity;
import com.orange.scc.activity.main.qa.QANavActivity;
import com.orange.scc.common.Constants;
import com.orange.scc.entity.PushMessage;
import com.orange.scc.entity.QAPushMsg;

import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBDPushUtil {
	/**
	 * Set by initMessageDialog and dismissed from its own button listeners; each new call replaces
	 * the previous instance.
	 */
	public static BaseDialog msgDialog;

	
	/**
	 * Compares this app's package with the package of the top activity in the most recently
	 * running task; if no task is reported, the result stays false.
	 */
	public static boolean isTopActivity(Context context){
		boolean isTop = false;
        String packageName = context.getPackageName();
        ActivityManager activityManager = (ActivityManager) context .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
        if(tasksInfo.size() > 0){
        	System.out.println("*********************curr packageName:"+tasksInfo.get(0).topActivity.getPackageName());
        	if(packageName.equals(tasksInfo.get(0).topActivity.getPackageName())){
        		isTop = true;
        	}
        }
        return isTop;
	}

	/**
	 * Push注册响应函数
	 * 
	 * @param context
	 * @param userId
	 * @param channelId
	 */
	public static void onBindHandler(final Context context, final String userId, final String channelId) {

		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = telephonyManager.getDeviceId();
		String imsi = telephonyManager.getSubscriberId();
		String mtype = Build.MODEL; // 手机型号
		String mbrand = Build.BRAND;// 手机品牌

		final String pkName = context.getPackageName();
		String versionName = "";// 版本名称
		int versionCode = -1;// 版本号

		// On NameNotFoundException versionName becomes "error" and versionCode keeps -1, so the
		// server receives "-1".
		try {
			versionName = context.getPackageManager().getPackageInfo(pkName, 0).versionName;
			versionCode = context.getPackageManager().getPackageInfo(pkName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			versionName = "error";
		}

		RequestParams params = new RequestParams();
		params.put("method", "savePushUser");
		params.put("userId", userId);
		params.put("channelId", channelId);
		// The mobile field uses the stored user name when it is non-empty and otherwise falls back
		// to the key_app_ser_id value.
		if (StringUtil.isNotEmptyString(SPUtils.getInfoSP(context, "key_user_name"))) {
			params.put("mobile", SPUtils.getInfoSP(context, "key_user_name"));
		} else {
			params.put("mobile", SPUtils.getInfoSP(context, "key_app_ser_id"));
		}

		params.put("tag", "");
		params.put("area", "");
		params.put("type", "00");
		// deviceToken is the manifest meta-data value "api_key"; getMetaValue returns null when it
		// is absent.
		params.put("deviceToken", getMetaValue(context, "api_key"));

		// 获取项目本身的信息
		params.put("projectPkg", pkName);
		params.put("projectName", "SCC");
		params.put("versionName", versionName);
		params.put("versionCode", "" + versionCode);
		// Concatenating with "" turns a null imei, imsi, model or brand into the text "null"
		// instead of dropping the field.
		params.put("imei", "" + imei);
		params.put("imsi", "" + imsi);
		params.put("mtype", "" + mtype);
		params.put("mbrand", "" + mbrand);
		HttpUtil.post(Constants.PUSH_APP, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				LogUtil.info("savePushUserInfo content:" + content);
				// Only a response body of exactly "true" stores the user and channel ids and sets
				// the flag to "1"; any other body sets the flag to "0" and leaves previously
				// stored ids untouched.
				if (StringUtil.isNotEmptyString(content) && "true".equals(content)) {
					SPUtils.setInfoSP(context.getApplicationContext(), "key_user_push_user_id", userId);
					SPUtils.setInfoSP(context.getApplicationContext(), "key_user_push_channel_id", channelId);
					SPUtils.setInfoSP(context.getApplicationContext(), "key_user_push_flag", "1");
				} else {
					SPUtils.setInfoSP(context.getApplicationContext(), "key_user_push_flag", "0");
				}
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				// A failed request also marks registration as not done with flag "0".
				SPUtils.setInfoSP(context.getApplicationContext(), "key_user_push_flag", "0");
			}
		});
	}

	/**
	 * Push消息处理函数
	 * 
	 * @param context
	 * @param message
	 */
	public static void onMsgReceiverHandler(Context context, String message) {
		// Messages with the debug prefix are shown raw under a fixed test title: in a dialog when
		// this app is in front, otherwise as a notification.
		if(message.startsWith("orange_push_debug")){
			if(isTopActivity(context)){
				initMessageDialog(context, "水产村测试", message);
				msgDialog.show();
			}else{
				showNotify(context, "水产村测试", message);
			}
		}else{
			// Other messages are read as JSON with "title" and "description". A parse failure is
			// only logged, and the notification is still posted with whatever fields were set
			// before the failure, which may be null.
			PushMessage msg = new PushMessage();
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(message);
				msg.setTitle(jsonObject.getString("title"));
				msg.setDescription(jsonObject.getString("description"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
	
			if (msg != null) {
				showNotify(context, msg.getTitle(), msg.getDescription());
			}
		}
	}

	/**
	 * 推送自定义弹出框
	 */
	public static void initMessageDialog(final Context context, final String title, final String desc) {

		// The dialog is attached to BaseApplication's current activity. The first button dismisses
		// it and passes title and desc on to onMsgClicked; the second button only dismisses it.
		msgDialog = BaseDialog.getDialog(BaseApplication.getInstance().mActivity, context.getResources()
				.getString(R.string.app_name_zh), title, "立即查看", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				msgDialog.dismiss();
				onMsgClicked(context, title, desc);
			}
		}, "忽略", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				msgDialog.dismiss();
			}
		});
		msgDialog.setButton1Background(R.drawable.btn_bottombar);
		// TYPE_SYSTEM_ALERT lets the dialog appear above other windows; Android requires the
		// system alert window permission for this type.
		msgDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	}

	/**
	 * 在通知栏显示推送消息
	 * 
	 * @param context
	 * @param title
	 * @param notifyMsg
	 */
	public static void showNotify(Context context, String title, String notifyMsg) {
		Notification notification = new Notification();
		notification.icon = R.drawable.notify_logo; // 通知图标
		// Lights, sound and vibration are combined into one defaults mask, and auto-cancel removes
		// the notification once it is tapped.
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.flags |= Notification.FLAG_AUTO_CANCEL; // 点击通知后自动清除
		notification.when = System.currentTimeMillis();
		notification.tickerText = title; // 收到推送后出现在屏幕上方的提示

		// A random id gives each notification its own slot, so a new one does not replace the
		// previous one; as the request code it also gives each its own PendingIntent, so a tap
		// delivers that notification's title and message.
		int id = new Random(System.currentTimeMillis()).nextInt();
		Intent clickIntent = new Intent(MyPushMessageReceiver.ACTION_NOTIFICATION_CLICKED);
		clickIntent.putExtra("NOTIFICATION_TITLE", title);
		clickIntent.putExtra("NOTIFICATION_MESSAGE", notifyMsg);
		// FLAG_UPDATE_CURRENT makes a PendingIntent that already exists for the same request code
		// take the new extras.
		PendingIntent clickPendingIntent = PendingIntent.getBroadcast(context, id, clickIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// The expanded view shows the app name with the push title as its text; the message body
		// travels only in the click intent's extras.
		notification.setLatestEventInfo(context, context.getResources().getString(R.string.app_name_zh), title,
				clickPendingIntent);

		Intent clearIntent = new Intent("com.orange.push.action.NOTIFICATION_CLEARED");
		// Every notification shares this single clear broadcast, created with request code 0.
		notification.deleteIntent = PendingIntent.getBroadcast(context, 0, clearIntent, 0);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(id, notification);
	}

	@SuppressLint("NewApi")
	public static void onMsgClicked(Context context, String title, String message) {
		LogUtil.info("title=" + title + ",message=" + message);
		// 如果是推送消息,跳到问问界面,显示问答
		if (StringUtil.isNotEmptyString(message)) {
			// A message that is not QAPushMsg JSON (a debug or plain text message) opens nothing.
			QAPushMsg qaMsg = null;
			// A message that is not valid JSON leaves qaMsg null and is only logged.
			try {
				qaMsg = new Gson().fromJson(message, new TypeToken<QAPushMsg>() {
				}.getType());
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			if(qaMsg != null && "qa".equals(qaMsg.getTypes())){
				Bundle bundle = new Bundle();
				bundle.putString("notify", "qa");
				bundle.putSerializable("detailQuestion", qaMsg.getQuestion());
				bundle.putSerializable("detailAnswer", qaMsg.getAnswer());
				// The mapping flips the value: a qaType of "reply" sends type "append", and any
				// other qaType sends "reply".
				String type = "reply";
				if(qaMsg.getQaType().equals("reply")){
					type = "append";
				}
				bundle.putString("type", type);
				// Both branches start ChatActivity from BaseApplication's current activity.
				if (isTopActivity(context)) {
					BaseApplication.getInstance().mActivity.startActivity(ChatActivity.class, bundle);
				} else {
					BaseApplication.getInstance().mActivity.startActivity(ChatActivity.class, bundle);
				}
			}
		} else {
			// An empty message opens the Q&A navigation screen. FLAG_ACTIVITY_NEW_TASK is needed
			// because the activity is started from the application context, not from an activity.
			Intent intent = new Intent();
			intent.setClass(context.getApplicationContext(), QANavActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.getApplicationContext().startActivity(intent);

		}
	}

	/**
	 * Returns null for a null context or key, an unknown package, missing meta-data, or a missing
	 * key; otherwise it returns the key's String value.
	 */
	public static String getMetaValue(Context context, String metaKey) {
		Bundle metaData = null;
		String apiKey = null;
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
			if (null != ai) {
				metaData = ai.metaData;
			}
			if (null != metaData) {
				apiKey = metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {

		}
		return apiKey;
	}
}
