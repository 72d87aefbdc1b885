/*
 * Lists the answers posted by the stored user, as a plain view that an activity places on screen
 * through getView. The constructor inflates the layout, finds the views, registers itself as the
 * XListView listener and sends the first request, in that order, because getList needs context and
 * showQAList needs the views. Each non-empty response replaces the list and goes through
 * showQAList; onRefresh and onLoadMore send further requests, and a delayed onLoad stops the
 * spinners. imageOnClick and userOnClick read the list by index to open the gallery or a user
 * page.
 */
package com.orange.scc.activity.main.qa.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orange.android.base.BaseActivity;
import com.orange.android.view.xlist.XListView;
import com.orange.common.tools.HttpUtil;
import com.orange.common.tools.LogUtil;
import com.orange.common.tools.SPUtils;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.activity.common.gallery.GalleryActivity;
import com.orange.scc.activity.main.MainTabActivity;
import com.orange.scc.activity.main.person.PersonDetailActivity;
import com.orange.scc.adapter.AnswerListAdapter;
import com.orange.scc.entity.AnswerEntity;
import com.orange.scc.entity.PhotoEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QAMyAnswerView implements XListView.IXListViewListener{
	private XListView xListView;
	private AnswerListAdapter listAdapter; 
	/**
	 * Replaced by every successful response rather than added to.
	 */
	private List<AnswerEntity> list = new ArrayList<AnswerEntity>();
	private RelativeLayout nodataArea; 
	
	private Handler mHandler;
	private int page = 1;
	private int selectIndex = 0;

	/**
	 * Points to the most recently constructed instance, since every constructor call overwrites
	 * it.
	 */
	public static QAMyAnswerView instance;
	private BaseActivity context;
	View rootView ;
	public QAMyAnswerView (final Context context) {
		this.context = (BaseActivity)context;
		instance = this;
		
		// Inflated with no parent; the caller attaches it through getView.
		rootView = View.inflate(context, R.layout.view_common_xlist, null);
		initViews();
		initEvent();
		init();
	}
	
	
	private void initViews() {
		xListView = (XListView) rootView.findViewById(R.id.common_xlist_listView);
		xListView.setPullLoadEnable(true);
		nodataArea = (RelativeLayout) rootView.findViewById(R.id.common_xlist_nodata);
		nodataArea.setVisibility(View.GONE); 
		mHandler = new Handler();
	}

	private void initEvent() {
		xListView.setXListViewListener(this);
	}
	
	private void init() {
		getList("1", "0");
	}
	
	
	private void getList (String _page, final String headFootFlg) {
		RequestParams params = new RequestParams();
        params.put("method", "getAnswersByAnswerId");
        params.put("page", _page);
        params.put("headFootFlg", headFootFlg);
        // The user id is read from preferences on each call; "0" as headFootFlg marks a first load
        // or refresh and "1" marks load more.
        params.put("userId", SPUtils.getInfoSP(context, "key_user_id"));
        
        HttpUtil.post("http://www.fishery-app.example/api/qa/app.do", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                // An empty body leaves the current list and views as they are.
                if (StringUtil.isNotEmptyString(content)) {
                    list = new Gson().fromJson(content,
                            new TypeToken<List<AnswerEntity>>() {
                            }.getType());
                    showQAList();
                }
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
	}
	
	/**
	 * Makes a new adapter for the current list on each response and scrolls back to selectIndex.
	 */
	public void showQAList () {
		xListView.setItemsCanFocus(false);
		listAdapter = new AnswerListAdapter(context);
		listAdapter.setList(list);
		listAdapter.notifyDataSetChanged();
		xListView.setAdapter(listAdapter);
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		mHandler = new Handler();
		xListView.setSelectionFromTop(selectIndex, 0);
		
		// Ten rows per page is assumed: with page 3 and 25 rows, 25 < 30 turns load-more off.
		if (list.size() < page * 10) {
			xListView.setPullLoadEnable(false);
		}
		
		xListView.setOnItemClickListener(new OnItemClickListenerImpl());

		// The no-data area takes the list's place when the response list is empty.
		if (list.size() > 0) {
			xListView.setVisibility(View.VISIBLE);
			nodataArea.setVisibility(View.GONE);
		} else {
			xListView.setVisibility(View.GONE);
			nodataArea.setVisibility(View.VISIBLE);
		}
	}
	
	private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		// Stops both spinners and stamps the current time as the last refresh time.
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
		// Clearing before the request empties the screen at once; selectIndex 0 then scrolls the
		// new list to the top.
		list.clear();
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
		selectIndex = 0;
		getList("1", "0");
		// Fixed 2000 ms delay, unrelated to when the response arrives.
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
		// Saved so showQAList can return to this row after the adapter is rebuilt.
		selectIndex = xListView.getFirstVisiblePosition();
		getList(String.valueOf(page), "1");
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}
	
	public View getView () {
		return rootView;
	}
	
	/**
	 * index is taken as a direct list position; the gallery opens at picture 0, and image_type is
	 * added only when the answer has pictures.
	 */
	public void imageOnClick (int index) {
		LogUtil.info("QA Image Clicked index = " + index);
		
		AnswerEntity item = list.get(index);
		Bundle bundle = new Bundle();
		bundle.putInt("position", 0);
		if (item.getPicNum() > 0) {
			bundle.putString("image_type", "image_album");
		}
		PhotoEntity pics = new PhotoEntity(item.getPics());
		bundle.putSerializable("detail", pics);
		context.startActivity(GalleryActivity.class, bundle);
		
	}
	public void userOnClick (int index) {
		LogUtil.info("QA user Clicked index = " + index);
		
		LogUtil.info("Answer user Clicked index = " + index);
		
		AnswerEntity item = list.get(index);
		// Compares the stored user id with getAnswerId; a match with login flag "1" switches the
		// main tabs to index 4, otherwise a PersonDetailActivity opens for that id.
		if (StringUtil.isNotEmptyString(SPUtils.getInfoSP(context.getApplicationContext(), "key_is_login")) &&
				SPUtils.getInfoSP(context.getApplicationContext(), "key_is_login").equals("1") &&
				SPUtils.getInfoSP(context.getApplicationContext(), "key_user_id").equals(item.getAnswerId()) 
						) {
			MainTabActivity.mTabHost.setCurrentTab(4);
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("userId", item.getAnswerId());
			context.startActivity(PersonDetailActivity.class, bundle);
		}
	}
	
	/**
	 * Does nothing until the first response has created an adapter.
	 */
	public void onResume() {
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}
}
