/*
 * Shows one question and its answers in a single list, and handles favouriting, agreeing with or
 * denying answers, sharing, and opening replies, galleries or user profiles. onCreate builds the
 * image options, binds views and listeners, then init reads the question from the launching intent
 * and starts two requests: the favourite check and the answer list. Each answer response is passed
 * to initAnswerInfo, which puts the question itself at row 0 and the answers after it. Every click
 * handler uses the row index to read back from that shared list. Favourite and agree/deny state is
 * changed locally only after the server reply or a failed request.
 */
package com.orange.scc.activity.main.qa;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.orange.android.base.BaseActivity;
import com.orange.android.view.HeaderNewLayout;
import com.orange.common.tools.HttpUtil;
import com.orange.common.tools.LogUtil;
import com.orange.common.tools.SPUtils;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.activity.common.LoginActivity;
import com.orange.scc.activity.common.gallery.GalleryActivity;
import com.orange.scc.activity.main.MainTabActivity;
import com.orange.scc.activity.main.person.PersonDetailActivity;
import com.orange.scc.adapter.AnswerListAdapter;
import com.orange.scc.entity.AnswerEntity;
import com.orange.scc.entity.PhotoEntity;
import com.orange.scc.entity.QuestionEntity;
import com.orange.scc.listener.AnimateFirstDisplayListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Row views call the public *OnClick methods with a View whose tag holds the row index; the index
 * always refers to a position in list.
 */
public class QADetailActivity extends BaseActivity {
	
	private HeaderNewLayout mHeaderLayout;
	
	private ListView listView;
	private AnswerListAdapter listAdapter;
	/**
	 * Rows shown by the adapter: the question at index 0, then the answers. It is rebuilt by every
	 * initAnswerInfo call.
	 */
	private List<AnswerEntity> list = new ArrayList<AnswerEntity>();
	/**
	 * Raw answers from the last successful response; kept between refreshes, so a failed request
	 * redraws the previous answers.
	 */
	private List<AnswerEntity> answers = new ArrayList<AnswerEntity>();
	
	private DisplayImageOptions options;
	private DisplayImageOptions options_user;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	private QuestionEntity detail = new QuestionEntity();
	/**
	 * Mode passed by the caller; "list" shows the bottom action bar, anything else hides it. It is
	 * forwarded to ChatActivity unchanged.
	 */
	private String answerType = "list";
	
	
	private LinearLayout ll_detail_opt_share;
	private LinearLayout ll_detail_opt_fav;
	private LinearLayout ll_detail_opt_reply;
	private LinearLayout ll_detail_opt;
	
	private TextView tv_detail_fav;
	private ImageView img_detail_fav;
	private TextView tv_detail_reply;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qa_detail);
		
		// Both option sets cache in memory and on disk and use a zero radius, so images show with
		// square corners. They differ only in the fallback image used for empty or failed URIs.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_logo) //
		.showImageOnFail(R.drawable.ic_logo) //
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(0))
		.build();
		
		options_user = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_default_user) //
		.showImageOnFail(R.drawable.ic_default_user) //
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(0))
		.build();
		
		// initViews must run first because initEvents and init use the views it looks up.
		initViews();
		initEvents();
		init();
	}
	
	
	@Override
	protected void initViews() {
		mHeaderLayout = (HeaderNewLayout) findViewById(R.id.qa_detail_header);
		mHeaderLayout.setTitleBackground(getResources().getColor(R.color.new_blue));
		mHeaderLayout.initStyle(HeaderNewLayout.HeaderNewStyle.LEFT_TITLE);
		
		listView = (ListView) super.findViewById(R.id.qa_detail_listView);
		
		ll_detail_opt_share = (LinearLayout) findViewById(R.id.detail_opt_share_ll);
		ll_detail_opt_fav = (LinearLayout) findViewById(R.id.detail_opt_fav_ll);
		ll_detail_opt_reply = (LinearLayout) findViewById(R.id.detail_opt_reply_ll);
		
		tv_detail_fav = (TextView) findViewById(R.id.detail_opt_tv_fav);
		img_detail_fav = (ImageView) findViewById(R.id.detail_opt_img_fav);
		tv_detail_reply = (TextView) findViewById(R.id.detail_opt_reply_tv);
		
		ll_detail_opt = (LinearLayout) findViewById(R.id.detail_qa_opt);
	}
	
	
	@Override
	protected void initEvents() {
		mHeaderLayout.setOnLeftButtonClickListener(new HeaderNewLayout.onLeftButtonClickListener(){
			@Override
			public void onClick() {
				finish();
			}
		});
		
		listView.setOnItemClickListener(new OnItemClickListenerImpl());
		
		ll_detail_opt_share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showShare();
			}
		});
		
		ll_detail_opt_fav.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A user counts as logged in only when the stored key_is_login value is non-empty
				// and equal to "1"; otherwise the login screen opens instead.
				if (StringUtil.isNotEmptyString(SPUtils.getInfoSP(getApplicationContext(), "key_is_login")) 
						&& SPUtils.getInfoSP(getApplicationContext(), "key_is_login").equals("1")) {
					// Toggles: an already favourited question sends status "0" to remove it,
					// otherwise "1" to add it.
					if (detail.getIsFaved()) {
						favQuestion("0");
					} else {
						favQuestion("1");
					}
				} else {
					startActivity(LoginActivity.class);
				}
			}
		});
		
		ll_detail_opt_reply.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (StringUtil.isNotEmptyString(SPUtils.getInfoSP(getApplicationContext(), "key_is_login")) 
						&& SPUtils.getInfoSP(getApplicationContext(), "key_is_login").equals("1")) {
					answerQuestion();
				} else {
					startActivity(LoginActivity.class);
				}
			}
		});
	}
	
	
	protected void init() {
		mHeaderLayout.setLeftBtnText(getResources().getString(R.string.tx_back));
		mHeaderLayout.setDefaultTitle(getResources().getString(R.string.tx_ask));
		
		// Reads the question and the mode from the intent extras. getExtras() is used directly, so
		// the intent must carry a bundle.
		detail = (QuestionEntity) this.getIntent().getExtras().getSerializable("detail");
		answerType = this.getIntent().getExtras().getString("answerType");
		// Without a question there is nothing to show, so the page closes. The favourite check and
		// the first page of answers are requested only when a question is present.
		if (detail != null) {
			checkFav(detail);
			getAnswerInfo("1", "0");
		} else {
			finish();
		}
		
		// A missing mode falls back to "list", so the mode check below never sees null.
		if (StringUtil.isEmpty(answerType)) answerType = "list";
		
		// In list mode the action bar is visible with the answer label. In any other mode the
		// label changes and the bar is hidden.
		if (answerType.equals("list")) {
			tv_detail_reply.setText("我来回答");
			ll_detail_opt.setVisibility(View.VISIBLE);
		} else {
			tv_detail_reply.setText("我来回复");
			ll_detail_opt.setVisibility(View.GONE);
		}
	}
	
	
	private void answerQuestion() {
		// Asking users may not answer their own question; a toast is shown instead.
		if (isOwnQuestion()) { //不能回答自己的问题
			showCustomToast("不能回答自己的问题");
		} else {
			Bundle bundle = new Bundle();
			bundle.putSerializable("detailQuestion", detail);
			
			// If the current user already has an answer in the last loaded list, ChatActivity
			// opens in "append" mode with that answer. Otherwise it opens in "answer" mode.
			if (StringUtil.isNotEmptyString(getAnswerIdByUserId())) { //有回答
				bundle.putString("type", "append");
				bundle.putSerializable("detailAnswer", getAnswerByUserId());
			} else { //无回答
				bundle.putString("type", "answer");
			}
			bundle.putString("answerType", answerType);
			startActivity(ChatActivity.class, bundle);
		}
	}
	
	
	/**
	 * Compares the question's asker id with the stored user id.
	 */
	private Boolean isOwnQuestion() {
		String quId = detail.getAskerId();
		String uId = SPUtils.getInfoSP(getApplicationContext(), "key_user_id");
		return quId.equals(uId);
	}
	
	
	/**
	 * Returns the id of the first answer written by the current user, or null if none exists. The
	 * search only covers the last loaded answers.
	 */
	private String getAnswerIdByUserId() {
		String answerId = null;
		String userId = SPUtils.getInfoSP(getApplicationContext(), "key_user_id");
		for (AnswerEntity e : answers) {
			// getAnswerId() is compared with the user id, so in this code it holds the answering
			// user's id, while getId() is the answer's own id.
			if (e.getAnswerId().equals(userId)) {
				answerId = e.getId();
				break;
			}
		}
		return answerId;
	}
	
	
	/**
	 * Same search as getAnswerIdByUserId but returns the whole entity; answerQuestion relies on
	 * both finding the same row.
	 */
	private AnswerEntity getAnswerByUserId() {
		AnswerEntity answer = null;
		String userId = SPUtils.getInfoSP(getApplicationContext(), "key_user_id");
		for (AnswerEntity e : answers) {
			if (e.getAnswerId().equals(userId)) {
				answer = e;
				break;
			}
		}
		return answer;
	}
	
	
	/**
	 * Asks the server whether the current user has favourited this question. It reads detail
	 * directly rather than the item argument.
	 */
	private void checkFav(QuestionEntity item) { //收藏检查
		RequestParams params = new RequestParams();
		params.put("method", "checkFav");
		params.put("typeId", detail.getId());
		params.put("type", "2");
		params.put("userId", SPUtils.getInfoSP(getApplicationContext(), "key_user_id"));
		
		HttpUtil.post("http://www.village.example/orange/opt/app.do", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(String content) {
				if (StringUtil.isNotEmptyString(content)) {
					// The body is parsed as a JSON boolean. An empty body leaves the favourite
					// state and the UI untouched.
					Boolean result = new Gson().fromJson(content, new TypeToken<Boolean>(){}.getType());
					detail.setIsFaved(result);
					updateFavUI();
				}
			}
			
			//请求失败
			@Override
			public void onFailure(Throwable error) {
				// On a failed request the question is shown as not favourited.
				detail.setIsFaved(false);
				updateFavUI();
			}
			
		});
	}
	
	
	/**
	 * Sets the favourite label and icon from detail's flag. It must run after every change to that
	 * flag, because nothing else refreshes them.
	 */
	private void updateFavUI() {
		if (detail.getIsFaved()) {
			tv_detail_fav.setText(getResources().getString(R.string.tx_fav_yes));
			img_detail_fav.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_fav_yes));
		} else {
			tv_detail_fav.setText(getResources().getString(R.string.tx_fav_no));
			img_detail_fav.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_fav_no));
		}
	}
	
	
	/**
	 * Loads the question's answers. Callers always ask for page "1" with flag "0", so each call
	 * replaces the whole list.
	 */
	private void getAnswerInfo(String _page, String headFootFlg) {
		RequestParams params = new RequestParams();
		params.put("method", "getAnswersByAskId");
		params.put("page", _page);
		params.put("headFootFlg", headFootFlg);
		params.put("qId", detail.getId());
		params.put("quId", detail.getAskerId()); //问题发起人
		params.put("userId", SPUtils.getInfoSP(getApplicationContext(), "key_user_id"));
		
		HttpUtil.post("http://www.village.example/orange/qa/app.do", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(String content) {
				// An empty body keeps the previous answers. The list is redrawn either way, so the
				// question row always appears.
				if (StringUtil.isNotEmptyString(content)) {
					Gson gson = new Gson();
					answers = gson.fromJson(content, new TypeToken<List<AnswerEntity>>(){}.getType());
				}
				initAnswerInfo(answers);
			}
			
			//请求失败
			@Override
			public void onFailure(Throwable error) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.tip_error_server), Toast.LENGTH_SHORT).show();
				// After the error toast, the last known answers are redrawn so the page still
				// shows the question.
				initAnswerInfo(answers);
			}
			
		});
	}
	
	
	/**
	 * Builds the rows: the question's fields are copied into an AnswerEntity marked as not an
	 * answer, so the adapter can render it as the header row. For example, with 3 answers list
	 * becomes [question, a1, a2, a3], and the question row's appendNum is 3.
	 */
	private void initAnswerInfo(List<AnswerEntity> _list) {
		list.clear();
		AnswerEntity qa = new AnswerEntity();
		qa.setUserAvator(detail.getAvator());
		qa.setAnswer(detail.getAsker());
		qa.setRoleCode(detail.getTitle());
		qa.setCreateTime(detail.getCreateTime());
		qa.setMessage(detail.getDescs());
		qa.setStatus(detail.getCategory());
		qa.setAddress(detail.getAddress());
		qa.setPicNum(detail.getPicNum());
		qa.setPics(detail.getPics());
		qa.setIsAnswer(false);
		if (_list.size() > 0) {
			qa.setAppendNum(_list.size());
			list.add(qa);
			for (AnswerEntity e : _list) {
				// Each answer is flagged as an answer. The click handlers rely on this flag to
				// tell them apart from the question row at index 0.
				e.setIsAnswer(true);
				list.add(e);
			}
		} else {
			qa.setAppendNum(0);
			list.add(qa);
		}
		// A new adapter is created and attached on every load, which also resets the list's scroll
		// position.
		listAdapter = new AnswerListAdapter(this);
		listAdapter.setList(list);
		listView.setAdapter(listAdapter);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listAdapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Sizes the ListView to fit all its rows by measuring each row with unspecified constraints.
	 * For example, 3 rows of 100px with a 2px divider give 300 + 2*2 + 60 = 364px. Nothing is done
	 * when no adapter is set.
	 */
	public void setListViewHeightBasedOnChildren(ListView view) {
		ListAdapter listAdapter = view.getAdapter();
        if (listAdapter == null)
            return;
        
 		int totalHeight = 0;
 		int len = listAdapter.getCount();
 		for (int i = 0; i < len; i++) {
 			View listItem = listAdapter.getView(i, null, view);
 			listItem.measure(0, 0);
  			totalHeight += listItem.getMeasuredHeight();
 		}
 		
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = totalHeight + (view.getDividerHeight() * (listAdapter.getCount() - 1)) + 60;
        view.setLayoutParams(params);
	}
	
	
	public void imageOnClick(View view) {
		// The tag must be an Integer index into list; any other tag fails the cast.
		int index = (Integer) view.getTag();
		LogUtil.info("QuestionDetail Image Clicked index = " + index);
		
		AnswerEntity item = list.get(index);
		// Only answer rows open the gallery here; the question row's pictures are handled by
		// questionImageOnClick. The gallery always starts at the first picture.
		if (item.getIsAnswer()) {
			Bundle bundle = new Bundle();
			bundle.putInt("position", 0);
			if (item.getPicNum() > 0) bundle.putString("image_type", "image_album");
			PhotoEntity pics = new PhotoEntity(item.getPics());
			bundle.putSerializable("detail", pics);
			startActivity(GalleryActivity.class, bundle);
		}
	}
	
	
	/**
	 * Agree sends status "0". Each answer accepts a single agree or deny: if either flag is
	 * already set, a toast is shown and no request is made.
	 */
	public void agreeOnClick(View view) {
		if (StringUtil.isNotEmptyString(SPUtils.getInfoSP(getApplicationContext(), "key_is_login")) 
				&& SPUtils.getInfoSP(getApplicationContext(), "key_is_login").equals("1")) {
			int index = (Integer) view.getTag();
			LogUtil.info("QuestionDetail Agree Clicked index = " + index);
			AnswerEntity item = list.get(index);
			if (item.getIsAnswer()) {
				if (!item.getIsAgree() && !item.getIsDenied()) {
					optAnswer(item, "0", index);
				} else {
					showCustomToast(getResources().getString(R.string.tip_item_answer_opt));
				}
			}
		} else {
			startActivity(LoginActivity.class);
		}
	}
	
	
	/**
	 * Same rules as agreeOnClick, but sends status "1".
	 */
	public void deniedOnClick(View view) {
		if (StringUtil.isNotEmptyString(SPUtils.getInfoSP(getApplicationContext(), "key_is_login")) 
				&& SPUtils.getInfoSP(getApplicationContext(), "key_is_login").equals("1")) {
			int index = (Integer)view.getTag();
			LogUtil.info("QuestionDetail Denied Clicked index = " + index);
			AnswerEntity item = list.get(index);
			if (item.getIsAnswer()) {
				if (!item.getIsAgree() && !item.getIsDenied()) {
					optAnswer(item, "1", index);
				} else {
					showCustomToast(getResources().getString(R.string.tip_item_answer_opt));
				}
			}
		} else {
			startActivity(LoginActivity.class);
		}
	}
	
	
	/**
	 * Opens the reply screen for an answer row in a mode chosen from the viewer. The asker gets
	 * "reply", the answer's author gets "append", and everyone else, including logged-out users,
	 * gets "view". The same rules are used by OnItemClickListenerImpl.
	 */
	public void addOnClick(View view) {
		int index = (Integer)view.getTag();
		LogUtil.info("QuestionDetail Add Clicked index = " + index);
		AnswerEntity item = list.get(index);
		if (item.getIsAnswer()) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("detailQuestion", detail);
			bundle.putSerializable("detailAnswer", item);
			bundle.putString("answerType", answerType);
			if (StringUtil.isNotEmptyString(SPUtils.getInfoSP(getApplicationContext(), "key_is_login")) 
					&& SPUtils.getInfoSP(getApplicationContext(), "key_is_login").equals("1")) { //已登录
				// The own-question check comes first, so an asker viewing any answer always gets
				// "reply".
				if (isOwnQuestion()) { //问题是自己的
					bundle.putString("type", "reply");
				} else {
					if (item.getAnswerId().equals(SPUtils.getInfoSP(getApplicationContext(), "key_user_id"))) { //回答是自己的
						bundle.putString("type", "append");
					} else {
						bundle.putString("type", "view");
					}
				}
			} else {
				bundle.putString("type", "view");
			}
			startActivity(ChatActivity.class, bundle);
		}
	}
	
	
	/**
	 * Status "0" adds one to the agree count and sets isAgree; status "1" does the same for deny.
	 * For example, an answer with agreeNum 4 shows 5 after an agree. The item is the same object
	 * already stored at index, so the change is visible in the list.
	 */
	private void updateAnswerUI(AnswerEntity item, String status, int index) {
		if (status.equals("0")) {
			int agree_num = item.getAgreeNum();
			item.setAgreeNum(agree_num + 1);
            item.setIsAgree(true);
            list.set(index, item);
		}
		if (status.equals("1")) {
			int denied_num = item.getDeniedNum();
			item.setDeniedNum(denied_num + 1);
            item.setIsDenied(true);
            list.set(index, item);
		}
		
		// The rows are copied out and back in before notifying the adapter, so it redraws with the
		// updated counts.
		List<AnswerEntity> _list = new ArrayList<AnswerEntity>();
		_list.addAll(list);
		list.clear();
		list.addAll(_list);
		listAdapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Sends the agree or deny for one answer. The final parameters let the callbacks update the
	 * right row once the reply arrives.
	 */
	private void optAnswer(final AnswerEntity answer, final String status, final int index) { //回答支持或无异议
		RequestParams params = new RequestParams();
		params.put("method", "optObject");
		params.put("typeId", answer.getId());
		params.put("status", status);
		params.put("type", "0");
		params.put("userId", SPUtils.getInfoSP(getApplicationContext(), "key_user_id"));
		
		HttpUtil.post("http://www.village.example/orange/opt/app.do", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(String content) {
				if (StringUtil.isNotEmptyString(content)) {
					Boolean result = new Gson().fromJson(content, new TypeToken<Boolean>(){}.getType());
					// The local count changes only when the server answers true.
					if (result) updateAnswerUI(answer, status, index);
				}
			}
			
			//请求失败
			@Override
			public void onFailure(Throwable error) {
				// A failed request applies the same local change as a confirmed success.
				updateAnswerUI(answer, status, index);
			}
			
		});
	}
	
	
	/**
	 * Adds ("1") or removes ("0") the question from the user's favourites.
	 */
	private void favQuestion(final String status) { //收藏问题或取消收藏
		RequestParams params = new RequestParams();
		params.put("method", "optObject");
		params.put("typeId", detail.getId());
		params.put("status", status);
		params.put("type", "2");
		params.put("userId", SPUtils.getInfoSP(getApplicationContext(), "key_user_id"));
		
		HttpUtil.post("http://www.village.example/orange/opt/app.do", params , new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(String content) {
				if (StringUtil.isNotEmptyString(content)) {
					Boolean result = new Gson().fromJson(content, new TypeToken<Boolean>(){}.getType());
					// On a true reply the flag follows the status sent. A false or empty reply
					// leaves the current state as it is.
					if (result) {
						if (status.equals("0")) {
							detail.setIsFaved(false);
						}
						if (status.equals("1")) {
							detail.setIsFaved(true);
						}
						updateFavUI();
					}
				}
			}
			
			//请求失败
			@Override
			public void onFailure(Throwable error) {
				// On failure the flag is set as if the request had succeeded.
				if (status.equals("0")) {
					detail.setIsFaved(false);
				}
				if (status.equals("1")) {
					detail.setIsFaved(true);
				}
				updateFavUI();
			}
			
		});
	}
	
	
	/**
	 * Builds the share sheet from the question's title and first picture. Pictures are stored as
	 * one comma-separated string, so split(",")[0] takes the first URL.
	 */
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize(); //关闭sso授权
		oks.setTitle(detail.getTitle()); //分享标题
		oks.setTitleUrl("http://www.village.example"); //标题的超链接
		oks.setText(detail.getTitle());
		// With no pictures the default share has no image, while the customized platforms below
		// fall back to the app logo.
		if (StringUtil.isNotEmptyString(detail.getPics())) {
			oks.setImageUrl(detail.getPics().split(",")[0]);
		} else {
			oks.setImagePath(null);
		}
		oks.setUrl("http://www.village.example");
		oks.setSite(getString(R.string.app_name_zh));
		oks.setVenueName(getString(R.string.app_name_zh));
		oks.setSiteUrl("http://www.village.example");
		
		// Runs per chosen platform just before sending and overrides the defaults. QQ, Wechat and
		// WechatMoments share a web page with the app name as title and the question title as
		// text. SMS and email send one text line instead.
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				if ("QQ".equals(platform.getName())) {
					paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
					paramsToShare.setUrl("http://www.village.example");
					paramsToShare.setTitle(getString(R.string.app_name_zh));
					paramsToShare.setText(detail.getTitle());
					if (StringUtil.isEmpty(detail.getPics())) {
					  paramsToShare.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo));
					} else {
					  paramsToShare.setImageUrl(detail.getPics().split(",")[0]);
					}
				}
				
				if ("Wechat".equals(platform.getName())) {
					paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
					paramsToShare.setUrl("http://www.village.example");
					paramsToShare.setTitle(getString(R.string.app_name_zh));
					paramsToShare.setText(detail.getTitle());
					if (StringUtil.isEmpty(detail.getPics())) {
					  paramsToShare.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo));
					} else {
					  paramsToShare.setImageUrl(detail.getPics().split(",")[0]);
					}
				}
				
				if ("WechatMoments".equals(platform.getName())) {
					paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
					paramsToShare.setUrl("http://www.village.example");
					paramsToShare.setTitle(getString(R.string.app_name_zh));
					paramsToShare.setText(detail.getTitle());
					if (StringUtil.isEmpty(detail.getPics())) {
					  paramsToShare.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo));
					} else {
					  paramsToShare.setImageUrl(detail.getPics().split(",")[0]);
					}
				}
				
				if ("ShortMessage".equals(platform.getName())) {//短信分享
					Log.i("ShortMessage", "..");
					paramsToShare.setText("分享自示例app：【" + detail.getTitle() + "】http://www.village.example");
				}
				
				if ("Email".equals(platform.getName())) {
					Log.i("ShortMessage", "..");
					paramsToShare.setText("分享自示例app：【" + detail.getTitle() + "】http://www.village.example");
				}
			}
		});
		
		// 启动分享GUI
		oks.show(this);
	}
	
	
	/**
	 * Opens the tapped answer's author. When the author is the logged-in user, the page closes and
	 * MainTabActivity switches to tab 4 instead of opening a profile.
	 */
	public void userOnClick(View view) {
		int index = (Integer) view.getTag();
		LogUtil.info("Answer user Clicked index = " + index);
		AnswerEntity item = list.get(index);
		// All three conditions must hold; a logged-out user always gets the profile page.
		if (StringUtil.isNotEmptyString(SPUtils.getInfoSP(getApplicationContext(), "key_is_login")) 
				&& SPUtils.getInfoSP(getApplicationContext(), "key_is_login").equals("1")
				&& SPUtils.getInfoSP(getApplicationContext(), "key_user_id").equals(item.getAnswerId())) { //已登录且回答是该用户
			finish(); //关闭当前页
			// mTabHost is static on MainTabActivity, so this needs that activity to have set it up
			// already.
			MainTabActivity.mTabHost.setCurrentTab(4);
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("userId", item.getAnswerId());
			startActivity(PersonDetailActivity.class, bundle);
		}
	}
	
	
	/**
	 * Handles taps on the question row's pictures only; taps on answer rows are ignored here.
	 */
	public void questionImageOnClick(View view) {
		int index = (Integer) view.getTag();
		AnswerEntity e = list.get(index);
		if (!e.getIsAnswer()) {
			Bundle bundle = new Bundle();
			bundle.putInt("position", 0);
			if (detail.getPicNum() > 0) bundle.putString("image_type", "image_album");
			PhotoEntity pics = new PhotoEntity(detail.getPics());
			bundle.putSerializable("detail", pics);
			startActivity(GalleryActivity.class, bundle);
		}
	}
	
	
	/**
	 * Opens the asker's profile from the question row, or switches to tab 4 when the asker is the
	 * logged-in user.
	 */
	public void questionUserAvatorOnClick(View view) {
		int index = (Integer) view.getTag();
		AnswerEntity e = list.get(index);
		if (!e.getIsAnswer()) {
			if (StringUtil.isNotEmptyString(SPUtils.getInfoSP(getApplicationContext(), "key_is_login")) 
					&& SPUtils.getInfoSP(getApplicationContext(), "key_is_login").equals("1")
					&& SPUtils.getInfoSP(getApplicationContext(), "key_user_id").equals(detail.getAskerId())) { //已登录且问题是该用户
				finish(); //关闭当前页
				MainTabActivity.mTabHost.setCurrentTab(4);
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("userId", detail.getAskerId());
				startActivity(PersonDetailActivity.class, bundle);
			}
		}
	}
	
	
	@Override
	protected void onResume() { //回来的时候重新刷新列表
		super.onResume();
		getAnswerInfo("1", "0");
	}
	
	
	/**
	 * Row taps open ChatActivity for answer rows, with the same mode rules as addOnClick. Taps on
	 * the question row at index 0 do nothing.
	 */
	private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {
    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    		LogUtil.info("QuestionDetail Item Clicked index = " + position);
    		
    		AnswerEntity item = list.get(position);
    		if (item.getIsAnswer()) {
    			Bundle bundle = new Bundle();
    			bundle.putSerializable("detailQuestion", detail);
    			bundle.putSerializable("detailAnswer", item);
    			bundle.putString("answerType", answerType);
    			if (StringUtil.isNotEmptyString(SPUtils.getInfoSP(getApplicationContext(), "key_is_login")) 
    					&& SPUtils.getInfoSP(getApplicationContext(), "key_is_login").equals("1")) { //已登录
    				if (isOwnQuestion()) { //问题是自己的
    					bundle.putString("type", "reply");
    				} else {
    					if (item.getAnswerId().equals(SPUtils.getInfoSP(getApplicationContext(), "key_user_id"))) { //回答是自己的
    						bundle.putString("type", "append");
    					} else {
    						bundle.putString("type", "view");
    					}
    				}
    			} else {
    				bundle.putString("type", "view");
    			}
    			
    			startActivity(ChatActivity.class, bundle);
    		}
    	}
    }
	
	
	
}
