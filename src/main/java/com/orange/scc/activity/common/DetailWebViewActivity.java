/*
 * Reads title and link from the starting intent's extras. It shows the title in the inherited
 * header layout and loads the link in the inherited web view, but only when a network is
 * connected; otherwise it shows a toast.
 */
package com.orange.scc.activity.common;

import android.os.Bundle;

import com.orange.android.base.BaseWebActivity;
import com.orange.common.tools.NetWorkUtils;
import com.orange.scc.R;

/**
 * 网页详情：标题栏显示传入的title，加载传入的link
 */
public class DetailWebViewActivity extends BaseWebActivity {

	private String title;
	private String link;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without extras, title and link stay null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			title = bundle.getString("title");
			link = bundle.getString("link");
		}

		mHeaderLayout.setDefaultTitle(title);
		mHeaderLayout.setTitleBackground(getResources().getColor(R.color.new_blue));

		if (mNetWorkUtils.getConnectState() != NetWorkUtils.NetWorkState.NONE) {
			mWebView.loadUrl(link);
		} else {
			showCustomToast("当前网络不可用,请检查");
		}
	}

}
