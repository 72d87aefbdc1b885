/*
 * Shows one notice passed in the launching intent under "passData": its title, a recent-style
 * time, and HTML content whose images are fetched as the HTML is parsed. onCreate turns on
 * StrictMode logging, then finds views, wires clicks and fills them, in that order, because init
 * and the listeners need the views already found. If the notice has a link, a tappable row opens
 * it in DetailWebViewActivity. A notice whose read flag is "0" also triggers a readNotice post to
 * the server.
 */
package com.orange.scc.activity.common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orange.android.base.BaseActivity;
import com.orange.android.view.HeaderNewLayout;
import com.orange.common.tools.DateFormater;
import com.orange.common.tools.HttpUtil;
import com.orange.common.tools.SPUtils;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.entity.NoticeEntity;

import java.net.URL;

public class NoticeDetailActivity extends BaseActivity {
	private HeaderNewLayout mHeaderLayout;
	private TextView tv_title;
	private TextView tv_time;
	private TextView tv_content;
	private LinearLayout ll_link;
	/**
	 * Set in init and then read by the link click and by readNotice. The link row is only made
	 * visible after data is loaded with a non-empty link.
	 */
	private NoticeEntity data;

	// 图片下载回调
	Html.ImageGetter imgGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			try {
				URL url = null;
				if (source.startsWith("http://")) {
					url = new URL(source);
				} else {
					url = new URL("http://www.app-host.example" + source);
				}
				drawable = Drawable.createFromStream(url.openStream(), "");
			} catch (Exception e) {
				e.printStackTrace();
				// Returning null lets Html.fromHtml go on without that image instead of failing
				// the whole content.
				return null;
			}
			// the stream may not decode to an image
			if (drawable == null) {
				return null;
			}
			// Without bounds the drawable would draw at zero size; the intrinsic width and height
			// keep the image at its own size.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			return drawable;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableStrictMode();
		setContentView(R.layout.activity_notice_detail);
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		mHeaderLayout = (HeaderNewLayout) findViewById(R.id.notice_detail_header);
		mHeaderLayout.initStyle(HeaderNewLayout.HeaderNewStyle.LEFT_TITLE);
		mHeaderLayout.setTitleBackground(getResources().getColor(
				R.color.new_blue));
		mHeaderLayout.setLeftBtnText("返回");

		tv_title = (TextView) findViewById(R.id.notice_detail_title_tv);
		tv_time = (TextView) findViewById(R.id.notice_detail_time_tv);
		tv_content = (TextView) findViewById(R.id.notice_detail_content_tv);
		ll_link = (LinearLayout) findViewById(R.id.notice_detail_opt_ll);
	}

	@Override
	protected void initEvents() {
		mHeaderLayout
				.setOnLeftButtonClickListener(new HeaderNewLayout.onLeftButtonClickListener() {

					@Override
					public void onClick() {
						finish();
					}
				});

		ll_link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("title", data.getTitle());
				bundle.putString("link", data.getLink());
				startActivity(DetailWebViewActivity.class, bundle);
			}
		});
	}

	private void init() {
		Intent intent = getIntent();
		data = (NoticeEntity) intent.getExtras().getSerializable(
				"passData");
		if (data != null) {
			mHeaderLayout.setDefaultTitle(data.getTitle());
			tv_title.setText(data.getTitle());
			tv_time.setText(DateFormater.format2Recent(data.getCreateTime()));
			// fromHtml calls imgGetter for each img tag before returning, so every image download
			// happens here, before the text is set.
			tv_content.setText(Html.fromHtml(data.getContent(), imgGetter, null));
			if (StringUtil.isNotEmptyString(data.getLink())) {
				ll_link.setVisibility(View.VISIBLE);
			} else {
				ll_link.setVisibility(View.GONE);
			}

			// Only the exact string "0" counts as unread; a null, empty or any other value skips
			// the server call.
			if (StringUtil.isNotEmptyString(data.getIsReaded())
					&& data.getIsReaded().equals("0")) {
				readNotice();
			}
		} else {
			// With no notice there is nothing to show, so the screen closes at once.
			finish();
		}
	}

	private void readNotice() {
		RequestParams params = new RequestParams();
		params.put("method", "readNotice");
		// userId is only added when the stored login flag is exactly "1"; otherwise the request is
		// sent without it.
		if (StringUtil.isNotEmptyString(SPUtils.getInfoSP(
				getApplicationContext(), "key_is_login"))
				&& SPUtils.getInfoSP(getApplicationContext(),
						"key_is_login").equals("1")) {
			params.put("userId",
					SPUtils.getInfoSP(getApplicationContext(),
							"key_user_id"));
		}
		params.put("noticeId", data.getNoticeId());
		params.put("isReaded", data.getIsReaded());
		// Both callbacks are empty, so success or failure leaves the screen and data unchanged.
		HttpUtil.post("http://www.app-host.example/orange/center/app.do", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {

					}

					@Override
					public void onFailure(Throwable error) {
					}
				});
	}

	@SuppressLint("NewApi")
	public static void enableStrictMode() {
		// The thread policy logs disk and network use on the calling thread. The VM policy logs
		// leaked SQLite objects and then ends the process. Both are set process-wide each time
		// onCreate runs.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build());
	}
}
