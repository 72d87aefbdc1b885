/*
 * Shows one news article in a WebView and lets the reader share, favourite, like and comment on
 * it. init reads the ArticleEntity passed under the "article" extra, loads the article page built
 * from its id and fills in the comment and like counts. When the login flag is "1", it also asks
 * the server whether this user has already favourited or liked the article. The isFav and isAgree
 * fields mirror that server state and decide what the next tap does. Every action posts form
 * parameters to one endpoint, told apart by "method" and "type", and its callbacks update those
 * fields and the bottom bar; signed-out users who tap an action are sent to login.
 */
package com.orange.scc.activity.main.news;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orange.android.base.BaseActivity;
import com.orange.android.view.HeaderNewLayout;
import com.orange.common.tools.HttpUtil;
import com.orange.common.tools.LogUtil;
import com.orange.common.tools.SPUtils;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.activity.common.CommentListActivity;
import com.orange.scc.activity.common.LoginActivity;
import com.orange.scc.entity.ArticleEntity;

import java.lang.reflect.Type;

/**
 * 新闻详情
 * 
 * @FileName NewsDetailActivity.java
 */

public class NewsDetailActivity extends BaseActivity {

	private HeaderNewLayout mHeaderLayout;
	private View mLoadingView;
	private WebView mWebView;
	/**
	 * Set from the intent in init and replaced wholesale by the server's reply after a comment is
	 * posted.
	 */
	private ArticleEntity article;
	private TextView tv_fav;
	private TextView tv_agree_num;
	private Button btn_comment;
	private LinearLayout ll_share;
	private LinearLayout ll_fav;
	private LinearLayout ll_agree;
	private EditText et_comment;
	/**
	 * Both flags start false and change only through server replies or request outcomes; a
	 * favourite tap reads isFav to choose status "0" or "1".
	 */
	private Boolean isFav = false;
	private Boolean isAgree = false;
	private ImageView img_fav;
	private ImageView img_agree;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);
		initViews();
		initEvents();
		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initViews() {

		mHeaderLayout = (HeaderNewLayout) findViewById(R.id.news_detail_header);
		mHeaderLayout.initStyle(HeaderNewLayout.HeaderNewStyle.LEFT_TITLE_RIGHT);
		mHeaderLayout.setTitleBackground(this.getResources().getColor(R.color.new_blue));
		mHeaderLayout.setLeftBtnText("返回");
		mHeaderLayout.setRightBtnText("刷新");

		mLoadingView = findViewById(R.id.news_detail_loading_indicator);
		mWebView = (WebView) findViewById(R.id.news_detail_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {

				super.onProgressChanged(view, newProgress);
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Returning true after loading the URL here keeps every link the user follows
				// inside this same WebView.
				mWebView.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

				// 证书无效时不继续加载
				handler.cancel();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				super.onPageStarted(view, url, favicon);
				// Paired with onPageFinished, this keeps the loading indicator visible for the
				// whole of each load, including links followed inside the page.
				showProgress();
			}

			private void showProgress() {

				mLoadingView.setVisibility(View.VISIBLE);
			}

			private void dismissProgress() {

				mLoadingView.setVisibility(View.GONE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				super.onPageFinished(view, url);
				dismissProgress();
			}
		});

		// 加载底部布局

		ll_share = (LinearLayout) findViewById(R.id.detail_art_opt_share_ll);
		ll_fav = (LinearLayout) findViewById(R.id.detail_art_opt_fav_ll);
		tv_fav = (TextView) findViewById(R.id.detail_art_opt_tv_fav);
		img_fav = (ImageView) findViewById(R.id.detail_art_opt_img_fav);
		ll_agree = (LinearLayout) findViewById(R.id.detail_art_opt_agree_ll);
		tv_agree_num = (TextView) findViewById(R.id.detail_art_opt_agree_num_tv);
		img_agree = (ImageView) findViewById(R.id.detail_art_opt_img_agree);
		et_comment = (EditText) findViewById(R.id.comment_opt_msg_et);
		btn_comment = (Button) findViewById(R.id.comment_opt_send_msg_btn);
	}

	@Override
	protected void initEvents() {

		mHeaderLayout.setOnLeftButtonClickListener(new LeftBtnOnClickListener());
		mHeaderLayout.setOnRightButtonClickListener(new RightBtnOnClickListener());
		ll_share.setOnClickListener(new ArticleOptItemOnClickListener());
		ll_fav.setOnClickListener(new ArticleOptItemOnClickListener());
		ll_agree.setOnClickListener(new ArticleOptItemOnClickListener());
		btn_comment.setOnClickListener(new CommentBtnOnClickListener());
	}

	private void init() {

		// 获取传值并且显示
		Intent intent = getIntent();
		// The starting intent must carry extras; a missing "article" entry yields null and closes
		// the screen below.
		article = (ArticleEntity) intent.getExtras().getSerializable("article");
		if (article != null) {
			String title = article.getCatalogName();
			String link = "http://www.aquanews.example/app/news/article/show?id=" + article.getId();
			mHeaderLayout.setDefaultTitle(title);
			mWebView.loadUrl(link);
			initOptInfo();
			// Signed-out readers skip these queries, so both flags stay false until they sign in
			// and reopen the article.
			if (SPUtils.getInfoSP(getApplicationContext(), "key_is_login").equals("1")) {
				//已登录，加载用户操作信息
				checkIsFav(article);
				checkIsAgree(article);
			}

		} else {
			this.finish();
		}

	}

	private void initOptInfo() {

		et_comment.setText("");
		// The comment count becomes the right button label, e.g. a cnum of "5" shows as "5评论".
		mHeaderLayout.setRightBtnText(article.getCnum() + "评论");
		tv_agree_num.setText(article.getZnum());

	}

	/**
	 * Type "3" marks favourites, matching favArticle; the reply body is parsed as a JSON boolean,
	 * and a failed request is treated as not favourited.
	 */
	private void checkIsFav(ArticleEntity item) {

		RequestParams params = new RequestParams();
		params.put("method", "checkFav");
		params.put("typeId", item.getId());
		params.put("type", 3 + "");
		params.put("userId", SPUtils.getInfoSP(getApplicationContext(), "key_user_id"));

		HttpUtil.post("http://www.aquanews.example/app/opt/app.do", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {

				if (StringUtil.isNotEmptyString(content)) {
					// 获取到返回值
					Gson gson = new Gson();
					Type type = new TypeToken<Boolean>() {
					}.getType();
					// A body of "true" parses to Boolean.TRUE, which sets isFav and switches the
					// icon and text to the favourited state.
					Boolean result = gson.fromJson(content, type);
					isFav = result;
					article.setIsFav(isFav);
					updateFavUI();
				}
			}

			@Override
			public void onFailure(Throwable throwable) {

				isFav = false;
				article.setIsFav(isFav);
				updateFavUI();
			}
		});
	}

	/**
	 * Type "1" marks likes, matching agreeArticle. Only isAgree is set here, because calling
	 * updateAgreeUI would show the like count plus one.
	 */
	private void checkIsAgree(ArticleEntity item) {

		RequestParams params = new RequestParams();
		params.put("method", "checkAgree");
		params.put("typeId", item.getId());
		params.put("type", 1 + "");
		params.put("userId", SPUtils.getInfoSP(getApplicationContext(), "key_user_id"));

		HttpUtil.post("http://www.aquanews.example/app/opt/app.do", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {

				if (StringUtil.isNotEmptyString(content)) {
					// 获取到返回值
					Gson gson = new Gson();
					Type type = new TypeToken<Boolean>() {
					}.getType();
					Boolean result = gson.fromJson(content, type);
					isAgree = result;
				}
			}

			@Override
			public void onFailure(Throwable throwable) {

				isAgree = false;
			}
		});
	}

	/**
	 * Trimming before the check makes whitespace-only input such as "   " fail too; a failure
	 * shows a toast and moves focus to the field.
	 */
	private Boolean validateComment() {

		Boolean pass = true;
		if (StringUtil.isEmpty(et_comment.getText().toString().trim())) {
			pass = false;
			showCustomToast("请输入评论");
			et_comment.requestFocus();
		}
		return pass;
	}

	public class LeftBtnOnClickListener implements HeaderNewLayout.onLeftButtonClickListener {

		@Override
		public void onClick() {

			finish();
		}
	}

	public class RightBtnOnClickListener implements HeaderNewLayout.onRightButtonClickListener {

		@Override
		public void onClick() {

			// cnum must parse as an integer; when it is 0 the tap does nothing.
			int commentNum = Integer.valueOf(article.getCnum());
			if (commentNum > 0) {
				// 有评论时跳转到评论页面
				Bundle bundle = new Bundle();
				bundle.putString("typeId", article.getId());
				// Type "0" matches the comment type that sendComment2Server posts.
				bundle.putString("type", "0");
				startActivity(CommentListActivity.class, bundle);
			}
		}
	}

	public class ArticleOptItemOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			// Share, favourite and like all require the login flag to be "1"; otherwise the login
			// screen opens.
			if (SPUtils.getInfoSP(getApplicationContext(), "key_is_login").equals("1")) {
				int rid = view.getId();
				switch (rid) {

					case R.id.detail_art_opt_share_ll:
						showShare();
						break;
					case R.id.detail_art_opt_fav_ll:
						// Acts as a toggle: an already favourited article sends "0" to remove it,
						// any other sends "1" to add it.
						if (isFav) {
							favArticle("0");
						} else {
							favArticle("1");
						}
						break;
					case R.id.detail_art_opt_agree_ll:
						// A repeat like is blocked locally without contacting the server.
						if (isAgree) {
							showCustomToast("您已赞过");
						} else {
							agreeArticle();
						}
						break;
					default:
						break;
				}

			} else {
				startActivity(LoginActivity.class);
			}
		}
	}

	public class CommentBtnOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			if (SPUtils.getInfoSP(getApplicationContext(), "key_is_login").equals("1")) {
				if (validateComment()) {
					sendComment2Server();
				}
			} else {
				startActivity(LoginActivity.class);
			}
		}
	}

	/**
	 * Posts the comment text untrimmed with type "0"; the loading dialog is dismissed in both
	 * callbacks, so it never outlives the request.
	 */
	private void sendComment2Server() {

		RequestParams params = new RequestParams();
		params.put("method", "publishComment");
		params.put("userId", SPUtils.getInfoSP(getApplicationContext(), "key_user_id"));
		params.put("comment", et_comment.getText().toString());
		params.put("type", "0");
		params.put("typeId", article.getId());

		showLoadingDialog("正在提交");

		HttpUtil.post("http://www.aquanews.example/app/opt/app.do", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {

				dismissLoadingDialog();
				LogUtil.info("NewsDetailActivity commit return=>content:" + content);
				if (StringUtil.isNotEmptyString(content)) {
					Gson gson = new Gson();
					// The reply is parsed as a full ArticleEntity that replaces the current one,
					// so updateUI shows the server's new cnum and znum. isFav is not taken from
					// this object and keeps its value.
					article = gson.fromJson(content, ArticleEntity.class);
					updateUI();
				} else {
					showCustomToast("评论失败");
				}
			}

			@Override
			public void onFailure(Throwable throwable) {

				dismissLoadingDialog();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.tip_error_server), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Status "1" adds the favourite and "0" removes it. isFav changes only when the server answers
	 * true. On failure isFav is restored to its state before the tap, e.g. a failed removal leaves
	 * it true.
	 */
	private void favArticle(final String status) { // 收藏或取消收藏

		RequestParams params = new RequestParams();
		params.put("method", "optObject");
		params.put("typeId", article.getId());
		params.put("status", status);
		params.put("type", "3");
		params.put("userId", SPUtils.getInfoSP(getApplicationContext(), "key_user_id"));

		HttpUtil.post("http://www.aquanews.example/app/opt/app.do", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {

				if (StringUtil.isNotEmptyString(content)) {
					// 获取到返回值
					Gson gson = new Gson();
					Type type = new TypeToken<Boolean>() {
					}.getType();
					Boolean result = gson.fromJson(content, type);
					// A false reply leaves isFav and the view unchanged.
					if (result) {
						// 成功操作
						if (status.equals("0")) {
							// 取消收藏
							isFav = false;
							article.setIsFav(isFav);
						}
						if (status.equals("1")) {
							// 收藏
							isFav = true;
							article.setIsFav(isFav);
						}
						updateFavUI();
					}

				}
			}

			@Override
			public void onFailure(Throwable throwable) {

				Toast.makeText(getApplicationContext(), getResources().getString(R.string.tip_error_server), Toast.LENGTH_SHORT).show();
				if (status.equals("0")) { // 取消收藏失败，仍是已收藏
					isFav = true;
					article.setIsFav(isFav);
				}
				if (status.equals("1")) { // 收藏失败，仍未收藏
					isFav = false;
					article.setIsFav(isFav);
				}
				updateFavUI();
			}
		});
	}

	/**
	 * Sends status "0" with type "1" to register a like; a true reply sets isAgree and bumps the
	 * shown count locally.
	 */
	private void agreeArticle() { // 点赞

		if (!isAgree) {
			RequestParams params = new RequestParams();
			params.put("method", "optObject");
			params.put("typeId", article.getId());
			params.put("status", "0");
			params.put("type", "1");
			params.put("userId", SPUtils.getInfoSP(getApplicationContext(), "key_user_id"));

			HttpUtil.post("http://www.aquanews.example/app/opt/app.do", params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(String content) {

					if (StringUtil.isNotEmptyString(content)) {
						// 获取到返回值
						Gson gson = new Gson();
						Type type = new TypeToken<Boolean>() {
						}.getType();
						Boolean result = gson.fromJson(content, type);
						if (result) {
							// 成功操作
							isAgree = result;
							updateAgreeUI();
						}

					}
				}

				@Override
				public void onFailure(Throwable throwable) {

					// updateAgreeUI changes nothing after a failure, since it acts only when
					// isAgree is true.
					isAgree = false;
					updateAgreeUI();
				}
			});
		}
	}

	/**
	 * Runs after a comment is posted: it clears the input, then redraws the counts and favourite
	 * state from the refreshed article.
	 */
	private void updateUI() {

		et_comment.setText("");
		mHeaderLayout.setRightBtnText(article.getCnum() + "评论");
		tv_agree_num.setText(article.getZnum());
		updateFavUI();

	}

	/**
	 * The favourite text and icon are chosen from isFav alone, so callers must set the flag before
	 * calling this.
	 */
	private void updateFavUI() {

		if (isFav) {
			tv_fav.setText(getResources().getString(R.string.tx_fav_yes));
			img_fav.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_fav_yes));
		} else {
			tv_fav.setText(getResources().getString(R.string.tx_fav_no));
			img_fav.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_fav_no));
		}
	}

	/**
	 * Shows znum plus one instead of fetching a new count, e.g. a znum of "12" displays as "13";
	 * this assumes article still holds the count from before the like.
	 */
	private void updateAgreeUI() {

		if (isAgree) {
			int agreenum = Integer.valueOf(article.getZnum());
			agreenum++;
			tv_agree_num.setText(String.valueOf(agreenum));
		}
	}

	/**
	 * Builds a one-key share from the article's title and page link, adding the thumbnail URL when
	 * one exists.
	 */
	private void showShare() { // 分享

		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题，印象笔记、邮箱、信息、微信、人人网、QQ和QQ空间使用
		oks.setTitle(article.getTitle());
		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		oks.setTitleUrl("http://www.aquanews.example/app/news/article/show?id=" + article.getId());
		// text是分享文本，所有平台都需要这个字段
		oks.setText(article.getTitle());
		// imagePath是图片的本地路径，Linked-In以外的平台都支持此参数
		if (StringUtil.isNotEmptyString(article.getSltImg())) {
			oks.setImageUrl(article.getSltImg());
		} else {
			oks.setImagePath(null);
		}

		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl("http://www.aquanews.example/app/news/article/show?id=" + article.getId());

		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(getString(R.string.app_name_zh));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl("http://www.aquanews.example");

		oks.setVenueName(getString(R.string.app_name_zh));
		// This callback overrides the shared parameters per platform just before sending. The
		// named platforms get a webpage share with link, title and image. The QQ branch falls back
		// to the bundled logo bitmap when there is no thumbnail. Text message and email get a
		// single line combining the title and link.
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				if ("QQ".equals(platform.getName())) {

					// QQ应用消息
					paramsToShare.setShareType(Platform.SHARE_WEBPAGE);

					paramsToShare.setUrl("http://www.aquanews.example/app/news/article/show?id=" + article.getId());
					paramsToShare.setTitle(article.getTitle());
					paramsToShare.setText(article.getTitle());
					if (StringUtil.isEmpty(article.getSltImg())) {
						paramsToShare.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo));
					} else {
						paramsToShare.setImageUrl(article.getSltImg());
					}

				}

				if ("Wechat".equals(platform.getName())) {
					// 微信应用消息
					paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
					paramsToShare.setUrl("http://www.aquanews.example/app/news/article/show?id=" + article.getId());
					paramsToShare.setTitle(article.getTitle());
					paramsToShare.setText(article.getTitle());
					if (!StringUtil.isEmpty(article.getSltImg())) {
						paramsToShare.setImageUrl(article.getSltImg());
					}

				}

				if ("WechatMoments".equals(platform.getName())) {
					// 微信朋友圈
					Log.i("platform", platform.getName());
					paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
					paramsToShare.setUrl("http://www.aquanews.example/app/news/article/show?id=" + article.getId());
					paramsToShare.setTitle(article.getTitle());
					paramsToShare.setText(article.getTitle());
					if (!StringUtil.isEmpty(article.getSltImg())) {
						paramsToShare.setImageUrl(article.getSltImg());
					}

				}
				if ("ShortMessage".equals(platform.getName())) {
					paramsToShare.setText("分享自渔乡app：【" + article.getTitle() + "】" + "http://www.aquanews.example/app/news/article/show?id=" + article.getId());

				}

				if ("Email".equals(platform.getName())) {
					paramsToShare.setText("分享自渔乡app：【" + article.getTitle() + "】" + "http://www.aquanews.example/app/news/article/show?id=" + article.getId());

				}

			}
		});

		// 启动分享GUI
		oks.show(this);
	}

}
