// Stand-in for ShareSDK's entry point (cn.sharesdk.framework.ShareSDK), which no registry serves.
// It hands out platforms by name; nothing here talks to QQ, WeChat or any other network, so
// initSDK and stopSDK have nothing to set up or release.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	/** The platform of that name; its authorisation (PlatformDb) is kept per name. */
	public static Platform getPlatform(Context context, String name) {
		return new Platform(context, name);
	}
}
