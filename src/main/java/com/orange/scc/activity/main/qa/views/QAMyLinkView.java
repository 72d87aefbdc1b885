/*
 * Shows the questions that match the user's stored label in a pull-to-refresh list, as a
 * standalone view that a host activity takes from getView. The constructor inflates the layout,
 * binds widgets, attaches listeners and then runs init, which picks between the list and the
 * add-domain prompt. getList posts a request, and on success it replaces list with the parsed
 * response; showQAList then rebuilds the adapter. onRefresh and onLoadMore set page and
 * selectIndex before requesting, and each of them schedules onLoad two seconds later whether or
 * not a response has arrived. userOnClick and imageOnClick take an index straight into list.
 */
package com.orange.scc.activity.main.qa.views;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.orange.android.view.xlist.XListView;
import com.orange.common.tools.HttpUtil;
import com.orange.common.tools.LogUtil;
import com.orange.common.tools.SPUtils;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.activity.common.gallery.GalleryActivity;
import com.orange.scc.activity.main.MainTabActivity;
import com.orange.scc.activity.main.person.PersonDetailActivity;
import com.orange.scc.activity.main.person.PersonDomainActivity;
import com.orange.scc.activity.main.qa.QADetailActivity;
import com.orange.scc.adapter.QuestionListAdapter;
import com.orange.scc.entity.PhotoEntity;
import com.orange.scc.entity.QuestionEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QAMyLinkView implements XListView.IXListViewListener {

	/**
	 * Set by every constructor call, so it refers to the most recently built view.
	 */
	public static QAMyLinkView instance = null;
	View rootView;
	private BaseActivity context = null;
	private XListView xListView;

	private RelativeLayout nodataArea;
	private Handler mHandler;
	private LinearLayout ll_domain_list,ll_no_domain;
	private HandyTextView htv_domain_add;
	/**
	 * Reassigned on each successful response, not appended to. The click handlers index into
	 * whatever it holds at that moment.
	 */
	private List<QuestionEntity> list = new ArrayList<QuestionEntity>();
    private QuestionListAdapter listAdapter;
    /**
     * Number of the page last requested; showQAList compares the list size against page*10 to
     * decide whether loading more stays enabled.
     */
    private int page = 1;
    /**
     * First visible row, saved before a load-more, so that the rebuilt adapter scrolls back to the
     * same place instead of to the top.
     */
    private int selectIndex = 0;
	public QAMyLinkView(Context context) {
		// The cast throws ClassCastException unless the caller passes a BaseActivity, which is
		// needed for its startActivity overloads.
		this.context = (BaseActivity)context;
		instance = this;
		rootView = View.inflate(context, R.layout.view_person_domain_qa, null);
		initViews();
		initEvent();
		init();
	}
	
	private void initViews(){
		xListView = (XListView)rootView.findViewById(R.id.common_xlist_listView);
		xListView.setPullLoadEnable(true);
		nodataArea = (RelativeLayout) rootView.findViewById(R.id.common_xlist_nodata);
		nodataArea.setVisibility(View.GONE);
		mHandler = new Handler();
		
		ll_domain_list = (LinearLayout)rootView.findViewById(R.id.view_person_domain_qa_list_ll);
		ll_no_domain = (LinearLayout)rootView.findViewById(R.id.view_person_domain_qa_no_domain_ll);
		htv_domain_add = (HandyTextView)rootView.findViewById(R.id.view_person_domain_qa_add_htv);
	}
	private void initEvent(){
		xListView.setXListViewListener(this);
		htv_domain_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(PersonDomainActivity.class);
			}
		});
	}
	private void init(){
		
		// The stored user label decides the layout: with a label the question list is fetched, and
		// without one only the add-domain prompt is shown. onResume re-runs this check after
		// returning from the domain screen, and then fetches the first page afresh.
		if(StringUtil.isNotEmptyString(SPUtils.getInfoSP(this.context, "key_user_label"))){
			ll_domain_list.setVisibility(View.VISIBLE);
			ll_no_domain.setVisibility(View.GONE);
			page = 1;
			selectIndex = 0;
			getList("1","0");
		}else{
			ll_domain_list.setVisibility(View.GONE);
			ll_no_domain.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * headFootFlg is "0" for a first page or refresh and "1" for a load-more. An empty body leaves
	 * list and the screen unchanged, and a failure is ignored, so only the delayed onLoad ends the
	 * spinner.
	 */
	private void getList(String _page,final String headFootFlg){
		RequestParams params = new RequestParams();
		params.put("method", "getQuestions");
		params.put("page", _page);
		params.put("headFootFlg", headFootFlg);
		params.put("label", SPUtils.getInfoSP(this.context, "key_user_label"));
		params.put("types" ,"1" );
		HttpUtil.post("http://www.service.example/orange/qa/app.do", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				if(StringUtil.isNotEmptyString(content)){
					Gson gson = new Gson();
					// Parses a JSON array of QuestionEntity. The list then shows exactly what the
					// last response held.
					list = gson.fromJson(content, new TypeToken<List<QuestionEntity>>(){}.getType());
					showQAList();
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
			}
			
		});
	}
	public void showQAList(){
		xListView.setItemsCanFocus(false);
		
		// A fresh adapter is built on every response, and setSelectionFromTop below restores the
		// scroll position that was lost by swapping it.
		listAdapter = new QuestionListAdapter(this.context);
		listAdapter.setList(list);
		listAdapter.notifyDataSetChanged();

		xListView.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();

        xListView.setPullLoadEnable(true);
        xListView.setXListViewListener(this);
        mHandler = new Handler();
        xListView.setSelectionFromTop(selectIndex,0);
        // Example: on page 2 with 17 items, 17 < 20, so pull-up loading is turned off because the
        // last request returned less than a full page.
        if(list.size()<page*10){
        	xListView.setPullLoadEnable(false);
        }

        xListView.setOnItemClickListener(new OnItemClickListenerImpl());
        if (list.size() > 0) {
			xListView.setVisibility(View.VISIBLE);
			nodataArea.setVisibility(View.GONE);
		} else {
			xListView.setVisibility(View.GONE);
			nodataArea.setVisibility(View.VISIBLE);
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
		// Clearing and notifying before the request makes the old rows vanish at once, since the
		// adapter still holds this same list object.
		list.clear();
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
		selectIndex = 0;
		getList("1","0");
		
		
		// Ends the refresh animation after a fixed two seconds, whether or not getList has
		// answered by then.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);

	}

	@Override
	public void onLoadMore() {
		page = page+1;
		// Captured before the request so showQAList can restore this row after it rebuilds the
		// adapter.
		selectIndex = xListView.getFirstVisiblePosition();
		getList(String.valueOf(page),"1");
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}
	
	public View getView(){
		return rootView;
	}
	private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The click position is one ahead of the list index because of the row above the
			// items, so one is subtracted.
			QuestionEntity entity = list.get(position-1);
			Bundle bundle = new Bundle();
			bundle.putSerializable("detail", entity);
			context.startActivity(QADetailActivity.class, bundle);
		}
	}
	/**
	 * 点击头像跳转到个人
	 */
	public void userOnClick(int position) {
		LogUtil.info("QA user Clicked index = " + position);
		QuestionEntity entity = list.get(position);
		// When the login flag is "1" and the stored user id equals the asker's id, tab 4 of the
		// main tab host is selected. Any other case opens the asker's detail screen.
		if(StringUtil.isNotEmptyString(SPUtils.getInfoSP(context.getApplicationContext(), "key_is_login"))&&SPUtils.getInfoSP(context.getApplicationContext(), "key_is_login").equals("1")&&SPUtils.getInfoSP(context.getApplicationContext(), "key_user_id").equals(entity.getAskerId())){
			MainTabActivity.mTabHost.setCurrentTab(4);
		}else{
			Bundle mBundle = new Bundle();
			mBundle.putString("userId", entity.getAskerId());
			context.startActivity(PersonDetailActivity.class, mBundle);
		}
	}
	/**
	 * 点击图片跳转
	 */
	public void imageOnClick(int position) {
		LogUtil.info("QA Image Clicked index = " + position);
		QuestionEntity entity = list.get(position);
		Bundle bundle = new Bundle();
		// The gallery always opens at the first picture, and the album type is set only when the
		// entity reports at least one picture.
		bundle.putInt("position", 0);
		if (entity.getPicNum() > 0) {
			bundle.putString("image_type", "image_album");
		}

		PhotoEntity photo = new PhotoEntity(entity.getPics());
		bundle.putSerializable("detail", photo);
		context.startActivity(GalleryActivity.class, bundle);
	}
	public void onResume() {
		// Re-checks the label after returning from another screen, so a domain added there
		// switches this view from the prompt to the list.
		init();
	}
}
