/*
 * Lists the encyclopedia entries of one category, passed in as the "menu" extra, in a
 * pull-to-refresh list; tapping an entry opens its web page. init reads the category, sets it as
 * the title and calls getList. getList's success callback replaces list and calls showList, which
 * builds a new adapter, restores the scroll position and toggles the no-data area. onRefresh and
 * onLoadMore set the shared page and selectIndex before requesting, and onResume repeats init.
 */
package com.orange.scc.activity.main.found;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.orange.android.view.HandyTextView;
import com.orange.android.view.HeaderNewLayout;
import com.orange.android.view.xlist.XListView;
import com.orange.common.tools.HttpUtil;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.activity.common.DetailWebViewActivity;
import com.orange.scc.adapter.WikiCommListAdapter;
import com.orange.scc.entity.WikiCatItem;
import com.orange.scc.entity.WikiComEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WikiCommActivity extends BaseActivity implements XListView.IXListViewListener {
	private HandyTextView htv_domain_add;

	private HeaderNewLayout mHeaderLayout;
	//增加Listview刷新功能需要用到的对象
	private XListView xListView;		
	private WikiCommListAdapter listAdapter;
	private Handler mHandler;

	private List<WikiComEntity> list = new ArrayList<WikiComEntity>();

	//无数据时显示区域
	private RelativeLayout nodataArea;
	private int page = 1;
	private int selectIndex = 0;
	/**
	 * Default instance until init reads the "menu" extra; its id is the catalogId sent with every
	 * request, and its name becomes the screen title and the detail page title.
	 */
	private WikiCatItem item = new WikiCatItem();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wiki_comm_list);
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		mHeaderLayout = (HeaderNewLayout) findViewById(R.id.wiki_comm_list_header);
		mHeaderLayout.initStyle(HeaderNewLayout.HeaderNewStyle.LEFT_TITLE);
		mHeaderLayout.setLeftBtnText(getResources().getString(R.string.tx_back));
		mHeaderLayout.setDefaultTitle("水产百科");
		mHeaderLayout.setTitleBackground(getResources().getColor(R.color.new_blue));

		xListView = (XListView) findViewById(R.id.wiki_comm_list_lv);
		xListView.setPullLoadEnable(true);

		nodataArea = (RelativeLayout) findViewById(R.id.wiki_comm_list_nodata);
		nodataArea.setVisibility(View.GONE);
		
		mHandler = new Handler();
	}

	@Override
	protected void initEvents() {
		mHeaderLayout.setOnLeftButtonClickListener(new HeaderNewLayout.onLeftButtonClickListener() {
			@Override
			public void onClick() {
				WikiCommActivity.this.finish();
			}
		});

		xListView.setXListViewListener(this);
	}

	protected void init() {
		Bundle bundle = getIntent().getExtras();
		// Without extras or a "menu" category, no request is sent and the screen keeps its initial
		// state.
		if (bundle != null) {
			item = (WikiCatItem) bundle.getSerializable("menu");
			if(item != null){
				mHeaderLayout.setDefaultTitle(item.getName());
				getList("1", "0");
			}
		}
	}

	/**
	 * No loading dialog is shown here; a failure only shows a toast, and an empty body leaves the
	 * screen unchanged.
	 */
	private void getList(String _page, String headFootFlg){
		RequestParams params = new RequestParams();
		params.put("method", "getWikisByCatalogId");
		params.put("catalogId", item.getId());
		params.put("page", _page);
		params.put("headFootFlg", headFootFlg);
		HttpUtil.post("http://www.app-host.example/orange/wiki/app.do", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				if(StringUtil.isNotEmptyString(content)){
					list = new Gson().fromJson(content,
							new TypeToken<List<WikiComEntity>>() {
					}.getType());
					showList();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				showCustomToast(getResources().getString(R.string.tip_error_server));
			}
		});
	}

	public void showList() {
		xListView.setItemsCanFocus(false);

		// A new adapter is built for every response, which is why the scroll position is restored
		// from selectIndex afterwards.
		listAdapter = new WikiCommListAdapter(this);
		listAdapter.setList(list);
		listAdapter.notifyDataSetChanged();
		xListView.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		mHandler = new Handler();

		xListView.setSelectionFromTop(selectIndex, 0);

		// Pull-to-load stays enabled only while list holds at least page * 10 entries; for
		// example, 7 entries on page 1 turn it off.
		if(list.size() < page * 10){
			xListView.setPullLoadEnable(false);
		}

		xListView.setOnItemClickListener(new OnItemClickListenerImpl());

		// An empty response shows the no-data area in place of the list.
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
		String refreshTime = formatter.format(curDate);		
		xListView.setRefreshTime(refreshTime);
	}

	@Override
	public void onRefresh() {
		page = 1;
		list.clear();
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
		selectIndex = 0;
		
		getList("1", "0");
		
		// Two seconds after the request starts, onLoad stops both indicators and stamps the
		// refresh time, regardless of when the response arrives.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}

	//上拉加载事件
	@Override
	public void onLoadMore() {
		page += 1;
		// Kept so that showList can return to this row after the adapter is rebuilt.
		selectIndex = xListView.getFirstVisiblePosition();
		getList(String.valueOf(page),"1");
		mHandler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every return to the foreground repeats init, which reloads page 1 for the current
		// catalog, as a refresh does.
		page = 1;
		selectIndex = 0;
		init();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class OnItemClickListenerImpl implements
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Clicked positions run one ahead of list indices, so position 1 opens element 0.
			WikiComEntity comm = list.get(position - 1);

			Bundle bundle = new Bundle();
			bundle.putString("title", item.getName());
			// The detail page is addressed by the entry id and shown under the category's name,
			// not the entry's.
			bundle.putString("link", "http://www.app-host.example/orange/wiki/com/show?id=" + comm.getId());
			startActivity(DetailWebViewActivity.class, bundle);
		}
	}
}
