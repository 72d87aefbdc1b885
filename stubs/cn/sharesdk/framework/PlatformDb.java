// Stand-in for ShareSDK's PlatformDb (cn.sharesdk.framework), which no registry serves.
// The authorised user of one platform, kept in the app's SharedPreferences file "sharesdk_<name>"
// so that it outlives the Platform object, as the real store does.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * No token is kept in this stub; ShareSDK's PlatformDb also holds the access token and its expiry.
 */
public class PlatformDb {

	private static final String KEY_USER_ID = "userId";
	private static final String KEY_USER_NAME = "userName";
	private static final String KEY_USER_ICON = "userIcon";
	private static final String KEY_USER_GENDER = "userGender";

	private final SharedPreferences sp;

	PlatformDb(Context context, String platformName) {
		sp = context.getSharedPreferences("sharesdk_" + platformName, Context.MODE_PRIVATE);
	}

	public String getUserId() {
		return sp.getString(KEY_USER_ID, "");
	}

	public String getUserName() {
		return sp.getString(KEY_USER_NAME, "");
	}

	public String getUserIcon() {
		return sp.getString(KEY_USER_ICON, "");
	}

	public String getUserGender() {
		return sp.getString(KEY_USER_GENDER, "");
	}

	void putUser(String userId, String userName, String userIcon, String userGender) {
		sp.edit().putString(KEY_USER_ID, userId).putString(KEY_USER_NAME, userName)
				.putString(KEY_USER_ICON, userIcon).putString(KEY_USER_GENDER, userGender).commit();
	}

	void removeAccount() {
		sp.edit().clear().commit();
	}
}
