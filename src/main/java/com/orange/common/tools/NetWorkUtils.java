/*
 * Reads the active network from the system ConnectivityManager, fetched once in the constructor,
 * and reduces it to Wi-Fi, mobile or none.
 */
package com.orange.common.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtils {

	public enum NetWorkState {
		WIFI, MOBILE, NONE
	}

	private ConnectivityManager mConnectivityManager;

	public NetWorkUtils(Context context) {
		mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * 当前连接的网络: NONE when no network is connected.
	 */
	public NetWorkState getConnectState() {
		NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NetWorkState.NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NetWorkState.WIFI;
		}
		// Any connected type other than Wi-Fi, such as Ethernet or Bluetooth, is reported as
		// MOBILE.
		return NetWorkState.MOBILE;
	}

}
