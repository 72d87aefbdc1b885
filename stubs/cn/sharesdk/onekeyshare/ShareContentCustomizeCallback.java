// Stand-in for ShareSDK's onekeyshare ShareContentCustomizeCallback, which no registry serves.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

	/** Called with the chosen platform before sharing; may change what is sent. */
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
