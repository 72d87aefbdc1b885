// Stand-in for ShareSDK's Platform (cn.sharesdk.framework), which no registry serves.
// Sign-in is plain: showUser(null) authorises at once, without the platform's app or site, with a
// user that is stable for this app and platform name (same id every time), stores it in the
// PlatformDb and reports it to the listener as the user-info action.
package cn.sharesdk.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.HashMap;
import java.util.UUID;

public class Platform {

	/** action reported by showUser */
	public static final int ACTION_USER_INFOR = 8;

	/** share type: a web page (title, text, url, image) */
	public static final int SHARE_WEBPAGE = 4;

	private final Context context;
	private final String name;
	private final PlatformDb db;
	private PlatformActionListener listener;
	private boolean ssoDisabled;

	protected Platform(Context context, String name) {
		this.context = context.getApplicationContext();
		this.name = name;
		this.db = new PlatformDb(this.context, name);
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	/** authorised, until removeAccount() */
	public boolean isValid() {
		return db.getUserId().length() > 0;
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	/** false: sign in through the platform's own app when installed (no app here either way) */
	public void SSOSetting(boolean disabled) {
		ssoDisabled = disabled;
	}

	/**
	 * Authorises (when not yet valid) and reports the user's info to the listener with
	 * ACTION_USER_INFOR; account null means the authorised user.
	 */
	public void showUser(String account) {
		if (!isValid()) {
			String userId = UUID.nameUUIDFromBytes((context.getPackageName() + ":" + name).getBytes())
					.toString().replace("-", "").toUpperCase();
			String userName = name + "用户" + userId.substring(0, 4);
			String userIcon = "http://" + name.toLowerCase() + ".example/avatar/" + userId + ".png";
			db.putUser(userId, userName, userIcon, "m");
			Log.i("ShareSDK", name + " authorised " + userId + (ssoDisabled ? " (web)" : " (sso)"));
		}
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("userId", db.getUserId());
		res.put("nickname", db.getUserName());
		res.put("icon", db.getUserIcon());
		res.put("gender", db.getUserGender());
		// Only onComplete is ever called in this stub, at once on the calling thread; ShareSDK
		// reports through onComplete, onError or onCancel from its own thread once the platform
		// answers.
		if (listener != null) {
			listener.onComplete(this, ACTION_USER_INFOR, res);
		}
	}

	/** forgets the authorised user */
	public void removeAccount() {
		db.removeAccount();
	}

	/** What one share sends to a platform. */
	public static class ShareParams {
		private int shareType;
		private String title;
		private String titleUrl;
		private String text;
		private String url;
		private String imageUrl;
		private String imagePath;
		private Bitmap imageData;
		private String site;
		private String siteUrl;

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public void setImageData(Bitmap imageData) {
			this.imageData = imageData;
		}

		public void setSite(String site) {
			this.site = site;
		}

		public void setSiteUrl(String siteUrl) {
			this.siteUrl = siteUrl;
		}
	}
}
