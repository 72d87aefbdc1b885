/*
 * Shows a pull-to-refresh list of news articles fetched for the user label stored in shared
 * preferences. If no label is stored, it shows a prompt that opens the domain screen instead. init
 * runs on every onResume and requests page 1. Refresh and load-more both go through getList, whose
 * success handler replaces list and calls showList to rebuild the adapter and switch between the
 * list and the empty area. Both gestures also post onLoad two seconds later to stop the list's
 * indicators, whether or not the request has finished by then.
 */
package com.orange.scc.activity.main.news.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orange.android.base.BaseActivity;
import com.orange.android.base.BaseApplication;
import com.orange.android.base.BaseFragment;
import com.orange.android.view.HandyTextView;
import com.orange.android.view.xlist.XListView;
import com.orange.common.tools.HttpUtil;
import com.orange.common.tools.SPUtils;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.activity.main.news.NewsDetailActivity;
import com.orange.scc.activity.main.person.PersonDomainActivity;
import com.orange.scc.adapter.NewsListAdapter;
import com.orange.scc.entity.ArticleEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The lint check is suppressed because of the second constructor, which takes arguments; Android
 * re-creates fragments through the empty one, so that constructor has to stay.
 */
@SuppressLint("ValidFragment")
public class NewsMyFragment extends BaseFragment implements XListView.IXListViewListener {
	private BaseActivity context;

	private XListView xListView;
	private RelativeLayout nodataArea;
	private NewsListAdapter listAdapter;
	/**
	 * Holds only the latest response, because each success replaces it wholesale; item clicks
	 * index into it.
	 */
	private List<ArticleEntity> list = new ArrayList<ArticleEntity>();
	private Handler mHandler;
	/**
	 * 1-based page number sent with each request; showList also uses it to expect page * 10 rows.
	 */
	private int page = 1;
	/**
	 * First visible row, saved before a load-more and restored by showList after the adapter is
	 * rebuilt.
	 */
	private int selectIndex = 0;
	private LinearLayout ll_domain_list;
	private LinearLayout ll_no_domain;
	private HandyTextView htv_domain_add;

	public NewsMyFragment() {
		super();
	}

	public NewsMyFragment(BaseApplication application, Activity activity,
						  Context context) {
		super(application, activity, context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.mView = inflater.inflate(R.layout.view_person_domain_qa, container, false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initViews() {
		xListView = (XListView) findViewById(R.id.common_xlist_listView);
		// Starts enabled; showList turns it off when a response is shorter than expected.
		xListView.setPullLoadEnable(true);
		nodataArea = (RelativeLayout) findViewById(R.id.common_xlist_nodata);
		nodataArea.setVisibility(View.GONE);

		// Posts the delayed onLoad calls from onRefresh and onLoadMore.
		mHandler = new Handler();

		ll_domain_list = (LinearLayout) findViewById(R.id.view_person_domain_qa_list_ll);
		ll_no_domain = (LinearLayout) findViewById(R.id.view_person_domain_qa_no_domain_ll);
		htv_domain_add = (HandyTextView) findViewById(R.id.view_person_domain_qa_add_htv);
	}

	@Override
	protected void initEvents() {
		// 设置监听器
		xListView.setXListViewListener(this);
		htv_domain_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On return, onResume calls init, which re-reads the label and switches to the
				// list if one is now stored.
				startActivity(PersonDomainActivity.class);
			}
		});
	}

	@Override
	protected void init() {
		// Runs again from onResume, so the first page is fetched afresh, as a refresh does, every
		// time the fragment returns while a user label is stored. Without a label only the prompt
		// to add domains is shown.
		if(StringUtil.isNotEmptyString(SPUtils.getInfoSP(getActivity(), "key_user_label"))){
			ll_domain_list.setVisibility(View.VISIBLE);
			ll_no_domain.setVisibility(View.GONE);
			page = 1;
			selectIndex = 0;
			getList("1", "0");
		}else{
			ll_domain_list.setVisibility(View.GONE);
			ll_no_domain.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 加载数据列表
	 */
	private void getList(final String _page, final String headFootFlg) {
		// headFootFlg is "0" for a first page or refresh and "1" for load-more; the failure
		// handler reads it to undo the page increment, so page 2 failing drops page back to 1 and
		// the next pull asks for 2 again.
		RequestParams params = new RequestParams();
		params.put("method", "getNewsByCatalogId");
		params.put("page", _page);
		params.put("headFootFlg", headFootFlg);
		// The label is read again for every request, so a label changed elsewhere applies on the
		// next call.
		params.put("label", SPUtils.getInfoSP(getActivity(), "key_user_label"));
		params.put("types", "1");

		HttpUtil.post("http://www.news-service.example/orange/news/app.do", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(final String content) {
						// 页面已离开（fragment已分离）时不再显示
						if (StringUtil.isNotEmptyString(content) && getActivity() != null) {
							Gson gson = new Gson();
							// The parsed response replaces the list field wholesale. An empty body
							// leaves the current list and screen untouched.
							list = gson.fromJson(content,new TypeToken<List<ArticleEntity>>() {}.getType());
							showList();
						}
					}

					@Override
					public void onFailure(Throwable error) {
						if (headFootFlg.equals("1")) { // 加载更多失败，页码退回
							page--;
						}
						// Resources are only reachable while the fragment is attached to an
						// activity.
						if (getActivity() != null) {
							showCustomToast(getResources().getString(R.string.tip_error_server));
						}
					}
				});
	}

	// 填充数据
	public void showList() {
		xListView.setItemsCanFocus(false);

		// A new adapter is built on every call rather than updating the old one, which is why the
		// scroll position has to be restored below.
		listAdapter = new NewsListAdapter(getActivity());
		listAdapter.setList(list);
		listAdapter.notifyDataSetChanged();
		// 放入适配器
		xListView.setAdapter(listAdapter);
		// 通知数据适配器刷新数据
		listAdapter.notifyDataSetChanged();

		xListView.setPullLoadEnable(true);
		// 设置监听器
		xListView.setXListViewListener(this);
		mHandler = new Handler();
		// 设置选中项
		xListView.setSelectionFromTop(selectIndex, 0);
		// 数据不足一页时关闭上拉加载功能
		if (list.size() < page * 10) {
			// Example: on page 2 the code expects 20 rows, so a response of 14 gives 14 < 20 and
			// pulling up stops.
			xListView.setPullLoadEnable(false);
		}
		xListView.setOnItemClickListener(new OnItemClickListenerImpl());

		// An empty response hides the list and shows the no-data area.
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
		public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
			// 列表头部占用第一个位置
			ArticleEntity entity = list.get(position - 1);
			// The article is handed to NewsDetailActivity as a Serializable under the key
			// "article".
			Bundle bundle = new Bundle();
			bundle.putSerializable("article", entity);
			startActivity(NewsDetailActivity.class, bundle);
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		SimpleDateFormat dateformat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String dateText = dateformat.format(curDate);
		xListView.setRefreshTime(dateText);
	}

	@Override
	public void onRefresh() {
		page = 1;
		// The old rows are cleared and the adapter notified so they vanish before the response
		// arrives.
		list.clear();
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
		selectIndex = 0;
		getList("1", "0");
		// The indicators stop after two seconds, independent of when the request ends.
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
		// Saved so that showList can scroll back to it after it rebuilds the adapter.
		selectIndex = xListView.getFirstVisiblePosition();
		getList(String.valueOf(page), "1");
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
		// Re-runs the label check and reloads page 1 each time the fragment comes back.
		init();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
