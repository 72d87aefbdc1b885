/*
 * Builds a pull-to-refresh list of the user's favourited articles and exposes it through getView
 * for a host to embed. The constructor inflates the layout, registers this object as the list
 * listener and requests page 1. getList posts the request, and its success callback replaces list
 * with the parsed response and calls showList. showList rebuilds the adapter and switches between
 * the list and the empty-state area. onRefresh and onLoadMore set page and selectIndex before
 * requesting, and a delayed onLoad later ends the refresh or load indicator.
 */
package com.orange.scc.activity.main.person.views;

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
import com.orange.common.tools.SPUtils;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.activity.main.news.NewsDetailActivity;
import com.orange.scc.adapter.NewsListAdapter;
import com.orange.scc.entity.ArticleEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FavArticleView implements XListView.IXListViewListener {
	View rootView;
	private XListView xListView;
	private RelativeLayout nodataArea;
	private NewsListAdapter listAdapter;
	private List<ArticleEntity> list = new ArrayList<ArticleEntity>();
	private Handler mHandler;
	private int page = 1;
	private int selectIndex = 0;
	/**
	 * Points to the most recently constructed view; each constructor call overwrites it.
	 */
	public static FavArticleView instance;
	private BaseActivity context;

	public FavArticleView(Context context) {
		// The context must be a BaseActivity, or this cast throws.
		this.context = (BaseActivity)context;
		instance = this;
		// 实例化自定义布局，供 getView 返回
		rootView = View.inflate(context, R.layout.view_common_xlist, null);
		initViews();
		initEvent();
		init();
	}

	private void initViews() {
		xListView = (XListView)rootView.findViewById(R.id.common_xlist_listView);
		xListView.setPullLoadEnable(true);

		nodataArea = (RelativeLayout)rootView.findViewById(R.id.common_xlist_nodata);
		nodataArea.setVisibility(View.GONE);

		mHandler = new Handler();
	}

	private void initEvent() {
		xListView.setXListViewListener(this);
	}

	private void init() {
		getList("1", "0");
	}

	/**
	 * 获取列表
	 * @param _page
	 */
	private void getList(String _page, String headFootFlg) {
		// _page is the page number as text; headFootFlg is "0" for the first page or a refresh and
		// "1" for load-more; type "3" selects article favourites.
		RequestParams params = new RequestParams();
		params.put("method", "getFavs"); // 获取收藏信息
		params.put("page", _page);
		params.put("headFootFlg", headFootFlg);
		params.put("userId", SPUtils.getInfoSP(context, "key_user_id"));
		params.put("type", "3");
		HttpUtil.post("http://api.example/app/opt/app.do", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				// Empty content leaves list and the display as they were; otherwise the body must
				// be a JSON array of article objects, and the parsed page replaces list.
				if (StringUtil.isNotEmptyString(content)) {
					Gson gson = new Gson();
					list = gson.fromJson(content, new TypeToken<List<ArticleEntity>>() {
					}.getType());
					showList();
				}
			}

			// A failed request changes nothing here; during refresh or load-more the delayed
			// onLoad still ends the indicator.
			@Override
			public void onFailure(Throwable throwable) {
			}
		});

	}

	/**
	 * 展示列表
	 */
	@SuppressWarnings("deprecation")
	public void showList() {

		xListView.setItemsCanFocus(false);

		List<ArticleEntity> articles = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			ArticleEntity item = list.get(i);
			// An item whose position is "1" is rewritten to "0" in place, so the entity held in
			// list changes too; other values pass through.
			if (StringUtil.isNotEmptyString(item.getPosition()) && item.getPosition().equals("1"))
				item.setPosition("0");
			articles.add(item);
		}

		listAdapter = new NewsListAdapter(context);
		listAdapter.setList(articles);
		listAdapter.notifyDataSetChanged();
		xListView.setAdapter(listAdapter);
		// 设置上拉加载更多控件
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		mHandler = new Handler();

		// Load-more stays on only while list fills pages of ten: on page 2 with 15 items, 15 < 20
		// turns it off.
		if (list.size() < page * 10) {
			xListView.setPullLoadEnable(false);
		}
		// Scrolls back to the row that was first visible when load-more started; this is 0 after a
		// refresh or the first load.
		xListView.setSelectionFromTop(selectIndex, 0);

		xListView.setOnItemClickListener(new OnItemClickListenerImpl());

		if (list.size() > 0) {
			this.xListView.setVisibility(View.VISIBLE);
			this.nodataArea.setVisibility(View.GONE);
		} else {
			this.xListView.setVisibility(View.GONE);
			this.nodataArea.setVisibility(View.VISIBLE);
		}
	}

	private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {
		@SuppressLint("NewApi")
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			// The click position is reduced by one before indexing list, so position 1 opens
			// list.get(0).
			ArticleEntity item = list.get(position - 1);

			Bundle bundle = new Bundle();  
			bundle.putSerializable("article",item);
			context.startActivity(NewsDetailActivity.class, bundle);

		}
	}

	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		// onLoad runs on a fixed delay rather than on the response, and stamps the current time as
		// the last refresh time.
		xListView.stopRefresh();
		xListView.stopLoadMore();
		// 设置显示系统时间
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		xListView.setRefreshTime(str);
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		page = 1;
		// The adapter holds the separate articles list built in showList, so clearing list does
		// not remove the rows already shown.
		list.clear();
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
		selectIndex = 0;

		getList("1", "0");

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		page++;
		// Saved before the request so showList can scroll back to this row once the next page
		// arrives.
		selectIndex = xListView.getFirstVisiblePosition();

		getList(String.valueOf(page), "1");

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}

	public View getView() {
		return rootView;
	}


	/**
	 * 图片点击事件
	 * @param view
	 */
	public void imageOnClick(View view) {
	}

	/**
	 * Only redraws the existing adapter's rows; nothing is fetched again.
	 */
	public void onResume() {
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}

	}
}
