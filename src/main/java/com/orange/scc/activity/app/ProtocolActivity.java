/*
 * Shows a fixed information page in the inherited web view with the header hidden, or a toast when
 * no network connection is available.
 */
package com.orange.scc.activity.app;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;

import com.orange.android.base.BaseWebActivity;
import com.orange.common.tools.NetWorkUtils;

public class ProtocolActivity extends BaseWebActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHeaderLayout.setVisibility(View.GONE);
		
		if (mNetWorkUtils.getConnectState() != NetWorkUtils.NetWorkState.NONE) {
			mWebView.loadUrl("http://www.aquafarm.example/orange/html/info.html");
			// Narrow-columns layout wraps the page text to fit the screen width.
			mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		} else {
			showCustomToast("当前网络不可用,请检查");
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
