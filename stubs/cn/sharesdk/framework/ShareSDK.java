// Stand-in for ShareSDK's entry point (cn.sharesdk.framework.ShareSDK), which no registry serves.
// It keeps the application context between initSDK and stopSDK and hands out platforms by name;
// nothing here talks to QQ, WeChat or any other network.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {

	private static Context sContext;

	public static void initSDK(Context context) {
		sContext = context.getApplicationContext();
	}

	public static void stopSDK(Context context) {
		sContext = null;
	}

	/** The platform of that name; its authorisation (PlatformDb) is kept per name. */
	public static Platform getPlatform(Context context, String name) {
		Context ctx = context != null ? context : sContext;
		if (QQ.NAME.equals(name)) {
			return new QQ(ctx);
		}
		if (Wechat.NAME.equals(name)) {
			return new Wechat(ctx);
		}
		return new Platform(ctx, name);
	}
}
