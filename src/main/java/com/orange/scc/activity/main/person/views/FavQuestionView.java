/*
 * Shows the user's favourited questions in a pull-to-refresh list and routes taps on rows, images
 * and askers to other screens. The constructor inflates the layout, registers this object as the
 * list listener and requests page 1. A successful response replaces list, and showQAList rebuilds
 * the adapter from it. onRefresh and onLoadMore adjust page and selectIndex before each request,
 * and a delayed onLoad ends the indicator. imageOnClick and userOnClick take a row index from the
 * tapped view's tag and look it up in the same list.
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
import com.orange.common.tools.LogUtil;
import com.orange.common.tools.SPUtils;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.activity.common.gallery.GalleryActivity;
import com.orange.scc.activity.main.MainTabActivity;
import com.orange.scc.activity.main.person.PersonDetailActivity;
import com.orange.scc.activity.main.qa.QADetailActivity;
import com.orange.scc.adapter.QuestionListAdapter;
import com.orange.scc.entity.PhotoEntity;
import com.orange.scc.entity.QuestionEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FavQuestionView implements XListView.IXListViewListener {
	View rootView;
	private XListView xListView;
	private RelativeLayout nodataArea;
	private QuestionListAdapter listAdapter;
	private List<QuestionEntity> list = new ArrayList<QuestionEntity>();
	private Handler mHandler;

	private int page = 1;
	private int selectIndex = 0;

	/**
	 * Points to the most recently constructed view; each constructor call overwrites it.
	 */
	public static FavQuestionView instance;
	private BaseActivity context;

	public FavQuestionView(Context context) {
		this.context = (BaseActivity)context;
		instance = this;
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
		getList("1", "0"); // 默认第一页
	}

	/**
	 * 获取列表
	 *
	 * @param _page
	 */
	private void getList(String _page, String headFootFlg) {
		// type "2" selects question favourites; headFootFlg is "0" for the first page or a refresh
		// and "1" for load-more.
		RequestParams params = new RequestParams();
		params.put("method", "getFavs"); // 获取收藏信息
		params.put("page", _page);
		params.put("headFootFlg", headFootFlg);
		params.put("userId", SPUtils.getInfoSP(context, "key_user_id"));
		params.put("type", "2");
		HttpUtil.post("http://api.example/app/opt/app.do", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				// Non-empty content is parsed as a JSON array of questions that replaces list;
				// empty content leaves the screen as it was.
				if (StringUtil.isNotEmptyString(content)) {
					Gson gson = new Gson();
					list = gson.fromJson(content, new TypeToken<List<QuestionEntity>>() {
					}.getType());
					showQAList();
				}
			}

			@Override
			public void onFailure(Throwable throwable) {
			}
		});

	}

	/**
	 * 展示QA列表
	 */
	public void showQAList() {
		xListView.setItemsCanFocus(false);

		listAdapter = new QuestionListAdapter(context);
		// list is passed to the adapter as is, with no per-item rewriting.
		listAdapter.setList(list);
		listAdapter.notifyDataSetChanged();
		xListView.setAdapter(listAdapter);
		// 设置上拉加载更多控件
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		mHandler = new Handler();

		// With ten items per page, load-more is turned off once list has fewer than page * 10
		// entries; page 1 with 7 items turns it off.
		if (list.size() < page * 10) {
			xListView.setPullLoadEnable(false);
		}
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
			// The position is reduced by one before indexing, so position 1 opens list.get(0).
			QuestionEntity item = list.get(position - 1);
			Bundle bundle = new Bundle();
			bundle.putSerializable("detail", item);
			context.startActivity(QADetailActivity.class, bundle);

		}
	}

	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		// Runs 2000 ms after a refresh or load-more whether or not the response has arrived, then
		// shows the current time as the refresh time.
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
		// Resets paging and the scroll target so the reply is treated as page 1 and shown from the
		// top.
		page = 1;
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
		// Saved so showQAList can scroll back to this row after the next page is shown.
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

	public void imageOnClick(View view) {
		// The tag is used as a direct index into list, without the one-row shift the item click
		// applies; it must be an Integer within the list's range.
		int position = (Integer)view.getTag();
		LogUtil.info("QA Image Clicked index = " + position);
		QuestionEntity entity = list.get(position);

		Bundle bundle = new Bundle();
		// The gallery always opens on its first picture; image_type is set only when the question
		// reports at least one picture.
		bundle.putInt("position", 0);

		if (entity.getPicNum() > 0) {
			bundle.putString("image_type", "image_album");
		}

		// All of the question's pictures go to the gallery wrapped in one PhotoEntity under
		// "detail".
		PhotoEntity pics = new PhotoEntity(entity.getPics());
		bundle.putSerializable("detail", pics);
		context.startActivity(GalleryActivity.class, bundle);

	}

	public void userOnClick(View view) {
		int position = (Integer)view.getTag();
		LogUtil.info("QA user Clicked index = " + position);
		QuestionEntity entity = list.get(position);
		// When the login flag is "1" and the stored user id equals the asker id, the tapped asker
		// is the current user, so this screen closes and the main tabs switch to index 4.
		// Otherwise the asker's detail screen opens with their id.
		if (SPUtils.getInfoSP(context, "key_is_login").equals("1") && SPUtils.getInfoSP(context, "key_user_id").equals(entity.getAskerId())) {
			context.finish();
			MainTabActivity.mTabHost.setCurrentTab(4);
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("userId", entity.getAskerId());
			context.startActivity(PersonDetailActivity.class, bundle);
		}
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
