/*
 * Shows a paged list of questions filtered by the user's followed domains, which are stored as a
 * semicolon-joined string under key_user_label. Every onResume re-runs init. It reloads page 1, or
 * when no domains are saved it hides the list and offers a link to PersonDomainActivity, so
 * returning from that screen picks up a new selection. Pull-to-refresh and load-more call
 * getQuestionsList with a page number and a head/foot flag, and each reply replaces list and
 * rebuilds the adapter through showQAList. Row, image and user taps read list by index to open the
 * detail, gallery or profile screen.
 */
package com.orange.scc.activity.main.person;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orange.android.base.BaseActivity;
import com.orange.android.view.HandyTextView;
import com.orange.android.view.HeaderNewLayout;
import com.orange.android.view.xlist.XListView;
import com.orange.common.tools.HttpUtil;
import com.orange.common.tools.LogUtil;
import com.orange.common.tools.SPUtils;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.activity.common.gallery.GalleryActivity;
import com.orange.scc.activity.main.MainTabActivity;
import com.orange.scc.activity.main.qa.QADetailActivity;
import com.orange.scc.adapter.QuestionListAdapter;
import com.orange.scc.entity.PhotoEntity;
import com.orange.scc.entity.QuestionEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PersonDomainQAActivity extends BaseActivity implements XListView.IXListViewListener{
	private HeaderNewLayout mHeaderLayout;
	
	private XListView xListView;
	
	private Handler mHandler;
	
	/**
	 * The 1-based page last requested; showQAList compares the list size against page * 10.
	 */
	private int page = 1;
	
	private QuestionListAdapter listAdapter;
	
	private List<QuestionEntity> list = new ArrayList<QuestionEntity>();
	
	private RelativeLayout rl_nodata;
	
	private LinearLayout ll_no_domain;
	
	private HandyTextView htv_domain_add;
	
	/**
	 * Row to scroll back to after the adapter is rebuilt: 0 on refresh, or the first visible row
	 * on load-more, so the view does not jump to the top.
	 */
	private int selectIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_person_domain_qa);
	    // Data loading is left to onResume, which always follows onCreate and calls init.
	    initViews();
	    initEvents();
	}
	
	@Override
	protected void initViews() {
		mHeaderLayout = (HeaderNewLayout) findViewById(R.id.tab_person_domain_qa_header);
		mHeaderLayout.initStyle(HeaderNewLayout.HeaderNewStyle.LEFT_TITLE);
		mHeaderLayout.setLeftBtnText("返回");
		mHeaderLayout.setDefaultTitle("关注领域的问题");
		mHeaderLayout.setTitleBackground(this.getResources().getColor(R.color.new_blue));
		xListView = (XListView) super.findViewById(R.id.tab_person_domain_qa_listView);
		xListView.setPullLoadEnable(true);
		rl_nodata = (RelativeLayout) findViewById(R.id.tab_person_domain_qa_nodata_rl);
		ll_no_domain = (LinearLayout) findViewById(R.id.tab_person_domain_qa_no_domain_ll);
		htv_domain_add = (HandyTextView) findViewById(R.id.tab_person_domain_qa_add_htv);
		mHandler = new Handler();
	}
	
	@Override
	protected void initEvents() {
		mHeaderLayout.setOnLeftButtonClickListener(new HeaderNewLayout.onLeftButtonClickListener(){

			@Override
			public void onClick() {
				PersonDomainQAActivity.this.finish();
			}
			
		});
		
		xListView.setXListViewListener(this);
		
		htv_domain_add.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				startActivity(PersonDomainActivity.class);
			}
		});
	}
	
	protected void init(){
		if(StringUtil.isNotEmptyString(SPUtils.getInfoSP(getApplicationContext(), "key_user_label"))){
			xListView.setVisibility(View.VISIBLE);
			ll_no_domain.setVisibility(View.GONE);
			page = 1;
			selectIndex = 0;
			// Page "1" with flag "0" is the same request onRefresh sends.
			getQuestionsList("1", "0");
		}else{
			xListView.setVisibility(View.GONE);
			ll_no_domain.setVisibility(View.VISIBLE);
		}
	}
	
	private void getQuestionsList(String _page, String headFootFlg){
		RequestParams params = new RequestParams();
		params.put("method", "getQuestions");
		params.put("page", _page);
		params.put("headFootFlg", headFootFlg);
		// The semicolon-joined domain names saved by PersonDomainActivity are sent as the filter.
		params.put("label", SPUtils.getInfoSP(getApplicationContext(), "key_user_label"));
		params.put("types", "1");
		
		HttpUtil.post("http://www.server.example/orange/qa/app.do", params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				dismissLoadingDialog();
				if (StringUtil.isNotEmptyString(content)){
					// The reply replaces list rather than appending to it, and showQAList builds a
					// fresh adapter over it.
					list = new Gson().fromJson(content, new TypeToken<List<QuestionEntity>>(){}.getType());
					showQAList();
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				showCustomToast(getResources().getString(R.string.tip_error_server));
			}
		});
	}
	
	public void showQAList() {
		xListView.setItemsCanFocus(false);
		listAdapter = new QuestionListAdapter(this);
		listAdapter.setList(list);
		xListView.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();
		// Pull-load is re-enabled on every rebuild, then turned off below when the reply is short:
		// on page 2, a list of 15 items is under 20, so loading stops.
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		mHandler = new Handler();
		// fewer items than a full page: nothing more to load
		if (list.size() < page * 10) {
			xListView.setPullLoadEnable(false);
		}
		// Restores the position captured in onLoadMore, because the new adapter would otherwise
		// start at the top.
		xListView.setSelectionFromTop(selectIndex, 0);
		
		xListView.setOnItemClickListener(new OnItemClickListenerImpl());
		
		if(list.size() > 0){
			xListView.setVisibility(View.VISIBLE);
			rl_nodata.setVisibility(View.GONE);
		}else{
			xListView.setVisibility(View.GONE);
			rl_nodata.setVisibility(View.VISIBLE);
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		xListView.setRefreshTime(str);
	}
	
	@Override
	public void onRefresh() {
		page = 1;
		list.clear();
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
		selectIndex = 0;
		getQuestionsList("1", "0");
		// onLoad runs after a fixed 2-second delay rather than when the reply arrives, so the
		// refresh indicator stops even if the request fails.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}
	
	@Override
	public void onLoadMore() {
		page++;
		// Captured before the request so showQAList can scroll back to this row.
		selectIndex = xListView.getFirstVisiblePosition();
		getQuestionsList(String.valueOf(page), "1");
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}
	
	public void imageOnClick(View view) {
		// The tapped view's tag must be an Integer row index into list.
		int index = (Integer) view.getTag();
		LogUtil.info("QA Image Clicked index = " + index);
		QuestionEntity item = list.get(index);
		Bundle bundle = new Bundle();
		bundle.putInt("position", 0);
		// image_type is only added when the question has pictures; otherwise the bundle carries
		// just the position and the photo entity.
		if(item.getPicNum()>0){
			bundle.putString("image_type", "image_album");
		}
		PhotoEntity pics = new PhotoEntity(item.getPics());
		bundle.putSerializable("detail", pics);
		startActivity(GalleryActivity.class, bundle);
	}

	/**
	 * QA用户点击事件
	 *
	 * @param view
	 */
	public void userOnClick(View view) {
		int index = (Integer) view.getTag();
		LogUtil.info("QA user Clicked index = " + index);
		QuestionEntity item = list.get(index);
		// Tapping your own question while logged in closes this screen and switches the main tab
		// host to tab 4; any other asker opens PersonDetailActivity with that asker's id.
		if(SPUtils.getInfoSP(this, "key_is_login").equals("1") && SPUtils.getInfoSP(this, "key_user_id").equals(item.getAskerId())) {
			finish(); //关闭当前页
			MainTabActivity.mTabHost.setCurrentTab(4);
		}else {
			Bundle bundle = new Bundle();
			bundle.putString("userId", item.getAskerId());
			startActivity(PersonDetailActivity.class, bundle);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume keeps the list in step with domain changes made in
		// PersonDomainActivity.
		init();
	}
	
	private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position 0 is the list header
			QuestionEntity item = list.get(position-1);
			Bundle b = new Bundle();
			b.putSerializable("detail", item);
			startActivity(QADetailActivity.class, b);
		}
	}
}
