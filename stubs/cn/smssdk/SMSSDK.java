// Stand-in for the SMS verification SDK (cn.smssdk.SMSSDK), which no registry serves.
// No SMS goes out: getVerificationCode makes a random 4-digit code for the phone and "sends" it by
// writing it to the Android log (tag "SMSSDK", the code last:
// "[appkey] verification code for +86 13800000000: 4821"); submitVerificationCode checks it
// against the last code made for that phone. The registered handlers hear each result at once, on
// the calling thread.
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SMSSDK {

	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;

	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

	private static final String TAG = "SMSSDK";

	private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
	/** "country phone" -> last code sent */
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final Random random = new Random();
	private static String appKey;

	/**
	 * The context and secret are ignored in this stub, whereas SMSSDK sends the key and secret to
	 * its server to register the app.
	 */
	public static void initSDK(Context context, String key, String secret) {
		appKey = key;
	}

	public static void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static void unregisterAllEventHandler() {
		handlers.clear();
	}

	public static void getVerificationCode(String country, String phone) {
		String code = String.valueOf(1000 + random.nextInt(9000));
		codes.put(country + " " + phone, code);
		Log.i(TAG, "[" + appKey + "] verification code for +" + country + " " + phone + ": " + code);
		afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, phoneData(country, phone));
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		String sent = codes.get(country + " " + phone);
		if (sent != null && sent.equals(code)) {
			afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, phoneData(country, phone));
		} else {
			afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
					new Throwable("wrong verification code for +" + country + " " + phone));
		}
	}

	private static HashMap<String, Object> phoneData(String country, String phone) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("country", country);
		data.put("phone", phone);
		return data;
	}

	private static void afterEvent(int event, int result, Object data) {
		for (EventHandler handler : new ArrayList<EventHandler>(handlers)) {
			handler.afterEvent(event, result, data);
		}
	}
}
