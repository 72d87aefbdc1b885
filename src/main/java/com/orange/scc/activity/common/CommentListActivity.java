/*
 * Shows a paged list of comments fetched from a server for the type and typeId passed in the
 * launching intent's extras. onCreate runs initViews, initEvents and then init, which reads the
 * extras and requests page 1. Pull-to-refresh and load-more also go through getList; they differ
 * only in the page number and headFootFlg they send. Each successful response replaces the shared
 * list field with the parsed JSON, and showList builds a new adapter from it, or shows the no-data
 * area when the list is empty. Refresh and load-more each schedule onLoad two seconds later to
 * stop the list's spinners and stamp the refresh time, whenever the request itself finishes.
 */
package com.orange.scc.activity.common;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orange.android.base.BaseActivity;
import com.orange.android.view.HeaderNewLayout;
import com.orange.android.view.xlist.XListView;
import com.orange.common.tools.HttpUtil;
import com.orange.common.tools.LogUtil;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.adapter.CommentListAdapter;
import com.orange.scc.entity.CommentEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**************************************************
 * 评论列表界面
 * 
 **************************************************
 */
public class CommentListActivity extends BaseActivity implements
		XListView.IXListViewListener {
	// 评论列表
	private XListView xListView;
	// 界面的标题
	private HeaderNewLayout mHeaderLayout;
	// 当前页码
	private int page = 1;
	/**
	 * Runs the delayed onLoad calls. showList swaps in a new Handler, but anything already posted
	 * on the old one still runs.
	 */
	private Handler mHandler = new Handler();
	private CommentListAdapter listAdapter;
	// 评论的数据集合
	List<CommentEntity> list = new ArrayList<CommentEntity>();
	// 没有数据的界面
	private RelativeLayout nodataArea;

	// 数据的查询条件
	private String type = "";
	private String typeId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_list);
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		// 引入界面的标题
		mHeaderLayout = (HeaderNewLayout) findViewById(R.id.comment_list_header);
		mHeaderLayout.initStyle(HeaderNewLayout.HeaderNewStyle.LEFT_TITLE);
		// 设置界面标题
		mHeaderLayout.setLeftBtnText(getResources()
				.getString(R.string.tx_back));
		mHeaderLayout.setDefaultTitle("评论列表");
		// 设置界面标题的背景颜色
		mHeaderLayout.setTitleBackground(getResources().getColor(R.color.new_blue));
		// 引入评论列表
		xListView = (XListView) findViewById(R.id.comment_list_lv);
		xListView.setPullLoadEnable(true);
		// 引入没有数据的界面
		nodataArea = (RelativeLayout) findViewById(R.id.comment_list_nodata);
		// Stays hidden until showList finds the response empty.
		nodataArea.setVisibility(View.GONE);
	}

	@Override
	protected void initEvents() {
		// 监听点击返回按钮的事件
		mHeaderLayout
				.setOnLeftButtonClickListener(new HeaderNewLayout.onLeftButtonClickListener() {

					@Override
					public void onClick() {
						finish();
					}
				});

		// Sends pull-down gestures to onRefresh and pull-up gestures to onLoadMore.
		xListView.setXListViewListener(this);
	}

	protected void init() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Bundle.getString returns null for a missing key, so an intent without these extras
			// replaces the empty-string defaults with null.
			type = bundle.getString("type");
			typeId = bundle.getString("typeId");
		}
		// 获取评论的列表
		getList("1", "0");
	}

	// 获取评论的列表
	private void getList(String _page, String headFootFlg) {

		// headFootFlg is "0" for the first load and for refresh, and "1" for load-more. The page
		// goes out as text, for example "3" on the second load-more.
		RequestParams params = new RequestParams();
		params.put("method", "getComments");
		params.put("page", _page);
		params.put("headFootFlg", headFootFlg);
		params.put("type", type);
		params.put("typeId", typeId);
		// Both onSuccess and onFailure dismiss this dialog, so every request closes the dialog it
		// opened.
		showLoadingDialog("正在加载数据");
		HttpUtil.post("http://api.example/app/opt/app.do", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						LogUtil.info("CommentListActivity content=" + content);
						dismissLoadingDialog();
						// An empty response body leaves the list and the screen unchanged.
						if (StringUtil.isNotEmptyString(content)) {
							list.clear();
							// 获取评论的查询数据
							Gson gson = new Gson();
							// Replaces the list reference with this response's parsed rows, so
							// showList must run afterwards to hand them to a fresh adapter.
							list = gson.fromJson(content,
									new TypeToken<List<CommentEntity>>() {
									}.getType());
							showList();
						}
					}

					@Override
					public void onFailure(Throwable error) {
						dismissLoadingDialog();
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.tip_error_server), Toast.LENGTH_SHORT).show();
					}

				});

	}

	// 显示评论列表
	public void showList() {
		// A non-empty list shows the list view and hides the no-data area; otherwise the reverse
		// happens.
		if (StringUtil.isNotEmptyList(list) && (list.size() > 0)) {
			xListView.setVisibility(View.VISIBLE);
			nodataArea.setVisibility(View.GONE);
			xListView.setItemsCanFocus(false);
			listAdapter = new CommentListAdapter(CommentListActivity.this);
			listAdapter.setList(list);
			xListView.setAdapter(listAdapter);
			xListView.setPullLoadEnable(true);
			xListView.setXListViewListener(this);
			mHandler = new Handler();
			// Scrolls to the first row of the current page, assuming ten rows per page: page 1
			// selects row 0 and page 3 selects row 20.
			xListView.setSelection((page - 1) * 10);
		} else {
			xListView.setVisibility(View.GONE);
			nodataArea.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * / 摘要：这里是停止刷新
	 * */
	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		// Runs through mHandler two seconds after a refresh or load-more and ends both spinner
		// states, whichever one started.
		xListView.stopRefresh();
		xListView.stopLoadMore();
		// Shows when the spinners stopped, formatted as year-month-day hour:minute:second.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		xListView.setRefreshTime(str);
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		// Resets paging and empties the list at once, so the old rows disappear before the new
		// page arrives.
		page = 1;
		list.clear();
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
		// 重新查询评论并且显示
		getList("1", "0");
		// Stops the spinner after a fixed two seconds, whether or not the request has answered by
		// then.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);

	}

	// 上拉加载更多
	@Override
	public void onLoadMore() {
		// Advances the page before requesting, so the first load-more asks for page 2.
		page = page + 1;
		// 重新查询评论并且显示
		getList(String.valueOf(page), "1");
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// listAdapter stays null until the first non-empty response arrives, so it must be checked
		// before use.
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}

}
