// Stand-in for ShareSDK's one-key share panel (cn.sharesdk.onekeyshare.OnekeyShare), which no
// registry serves. It keeps what the code sets; show() lists the platforms, and the one the user
// picks gets the share: the customize callback runs for it and the share is recorded (lastShared,
// lastSharedPlatform, and a log line) instead of going out to the platform, which can't be
// reached here.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {

	/**
	 * The panel offers only these five fixed platforms in this stub, unlike ShareSDK's panel,
	 * which lists the platforms the app has configured.
	 */
	private static final String[] PLATFORMS = { "QQ", "Wechat", "WechatMoments", "ShortMessage", "Email" };
	private static final String[] LABELS = { "QQ", "微信好友", "微信朋友圈", "短信", "邮件" };

	/** the last share made, and the name of its platform */
	public static Platform.ShareParams lastShared;
	public static String lastSharedPlatform;

	private String title;
	private String titleUrl;
	private String text;
	private String imageUrl;
	private String imagePath;
	private String url;
	private String site;
	private String siteUrl;
	private String venueName;
	private boolean ssoDisabled;
	private ShareContentCustomizeCallback customizeCallback;

	public void disableSSOWhenAuthorize() {
		ssoDisabled = true;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setVenueName(String venueName) {
		this.venueName = venueName;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		customizeCallback = callback;
	}

	/** Shows the platform list; picking one shares to it. */
	public void show(final Context context) {
		new AlertDialog.Builder(context).setTitle("分享到")
				.setItems(LABELS, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						share(context, PLATFORMS[which]);
					}
				}).show();
	}

	private void share(Context context, String platformName) {
		Platform platform = ShareSDK.getPlatform(context, platformName);
		platform.SSOSetting(ssoDisabled);
		Platform.ShareParams params = new Platform.ShareParams();
		params.setTitle(title);
		params.setTitleUrl(titleUrl);
		params.setText(text);
		params.setImageUrl(imageUrl);
		params.setImagePath(imagePath);
		params.setUrl(url);
		params.setSite(site);
		params.setSiteUrl(siteUrl);
		if (customizeCallback != null) {
			customizeCallback.onShare(platform, params);
		}
		lastShared = params;
		lastSharedPlatform = platformName;
		Log.i("OnekeyShare", "shared to " + platformName + ": " + params.getTitle() + " / " + params.getText() + " "
				+ params.getUrl());
	}
}
