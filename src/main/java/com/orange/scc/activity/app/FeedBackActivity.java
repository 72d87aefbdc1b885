/*
 * Feedback form that pre-fills the name and mobile fields for a logged-in user and posts the
 * comment and contact fields to the server with method "publishAdvice". A loading dialog covers
 * the request, and the screen closes only when the server reports success.
 */
package com.orange.scc.activity.app;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orange.android.base.BaseActivity;
import com.orange.android.view.HeaderNewLayout;
import com.orange.common.tools.HttpUtil;
import com.orange.common.tools.LogUtil;
import com.orange.common.tools.SPUtils;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;

/**
 * 意见反馈页面
 */
public class FeedBackActivity extends BaseActivity {

	private HeaderNewLayout mHeaderLayout;

	private EditText et_feed_back_comment, et_feed_back_name, et_feed_back_mobile, et_feed_back_qq,
			et_feed_back_wx;
	private LinearLayout ll_btn_feed_back;

	/**
	 * initViews must run before initEvents and init, because both use the views it finds.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		initViews();
		initEvents();
		init();

	}

	protected void initViews() {
		mHeaderLayout = (HeaderNewLayout) findViewById(R.id.feed_back_header);
		mHeaderLayout.initStyle(HeaderNewLayout.HeaderNewStyle.LEFT_TITLE);
		mHeaderLayout.setTitleBackground(getResources().getColor(R.color.new_blue));
		mHeaderLayout.setDefaultTitle("意见反馈");
		mHeaderLayout.setLeftBtnText("返回");
		

		et_feed_back_comment = (EditText) findViewById(R.id.feed_comment_et);
		et_feed_back_name = (EditText) findViewById(R.id.feed_name_et);
		et_feed_back_mobile = (EditText) findViewById(R.id.feed_mobile_et);
		et_feed_back_qq = (EditText) findViewById(R.id.feed_qq_et);
		et_feed_back_wx = (EditText) findViewById(R.id.feed_wx_et);

		ll_btn_feed_back = (LinearLayout) findViewById(R.id.ll_btn_feed_back);

	}

	@Override
	protected void initEvents() {
		mHeaderLayout.setOnLeftButtonClickListener(new HeaderNewLayout.onLeftButtonClickListener() {

			@Override
			public void onClick() {
				finish();
			}
		});
		
		ll_btn_feed_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitComment();
			}
		});

	}

	private void init() {
		// Pre-filling happens only when key_is_login is exactly "1"; otherwise every field starts
		// empty.
		if (StringUtil.isNotEmptyString(SPUtils.getInfoSP(getApplicationContext(), "key_is_login")) 
				&& SPUtils.getInfoSP(getApplicationContext(), "key_is_login").equals("1")) {
			et_feed_back_name.setText(SPUtils.getInfoSP(getApplicationContext(), "key_user_t_name"));
			
			// The stored user name goes into the mobile field only if it has at most 11
			// characters; a longer one is left out.
			if(StringUtil.isNotEmptyString(SPUtils.getInfoSP(getApplicationContext(), "key_user_name")) 
					&& SPUtils.getInfoSP(getApplicationContext(), "key_user_name").length() <= 11){
				et_feed_back_mobile.setText(SPUtils.getInfoSP(getApplicationContext(), "key_user_name"));
			}

		}
		
	}

	private void submitComment() {
		// Only the comment is required, and it is compared with the exact empty string, so a
		// comment of spaces only is still sent.
		if(et_feed_back_comment.getText().toString().equals("")){
			showCustomToast("请输入意见反馈");
		} else {
			String name = et_feed_back_name.getText().toString();
			String mobile = et_feed_back_mobile.getText().toString();
			String qq = et_feed_back_qq.getText().toString();
			String wx = et_feed_back_wx.getText().toString();
			
			RequestParams params = new RequestParams();
	        params.put("method", "publishAdvice");
			params.put("comment", et_feed_back_comment.getText().toString());
			params.put("name", name);
			params.put("mobile", mobile);
			params.put("qq", qq);
			params.put("wx", wx);

			// The dialog shown here is dismissed in both the success and the failure callback.
			showLoadingDialog("正在提交");
			HttpUtil.post("http://www.aquafarm.example/orange/center/app.do", params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					LogUtil.info("CommentListActivity content=" + content);
					dismissLoadingDialog();
					if (StringUtil.isNotEmptyString(content)) {
						// Boolean.valueOf ignores case, so a body of "true" or "TRUE" counts as
						// success and closes the screen, while "1" or "ok" shows the failure
						// toast.
						if (Boolean.valueOf(content)) {
							showCustomToast("意见反馈成功，感谢您的支持!");
							finish();
						} else {
							showCustomToast("提交失败");
						}
					} else {
						showCustomToast("提交失败");
					}
				}

				@Override
				public void onFailure(Throwable error) {
					dismissLoadingDialog();
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.tip_error_server),
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

}
