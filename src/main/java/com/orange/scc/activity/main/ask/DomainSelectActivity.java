/*
 * Lets the user pick an expert domain from a two-level list fetched from the server, then returns
 * it to the caller. onCreate looks up the views, attaches handlers, then hides the tip and
 * container views and posts a getDomain request. On success the JSON array is parsed into list and
 * shown through a new adapter. Tapping a top-level row opens a dialog of its children's names.
 * Tapping a child puts that DomainItem under "result" with result code 100 and finishes. Static
 * helpers convert between pixels and density-independent pixels.
 */
package com.orange.scc.activity.main.ask;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orange.android.base.BaseActivity;
import com.orange.android.view.HeaderNewLayout;
import com.orange.android.view.dialog.SimpleListDialog;
import com.orange.common.tools.HttpUtil;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.adapter.ExpertDomainListAdapter;
import com.orange.scc.adapter.SimpleListDialogAdapter;
import com.orange.scc.entity.DomainItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 专家领域选择
 * 
 */
public class DomainSelectActivity extends BaseActivity {

	private HeaderNewLayout mHeaderLayout;
	private ListView listView;
	private TextView tv_domain_tip;
	private LinearLayout ly_domain;
	private SimpleListDialog mSimpleListDialog;

	/**
	 * list holds the top-level domains. subDomains holds the children of the last tapped domain, and
	 * subDomainNames holds their names in the same order.
	 */
	private List<DomainItem> list = new ArrayList<DomainItem>();
	private List<DomainItem> subDomains = new ArrayList<DomainItem>();
	private List<String> subDomainNames = new ArrayList<String>();

	private ExpertDomainListAdapter listAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expert_domain);
		initViews();
		initEvents();
		// init must run after initViews, because it hides views that initViews looks up.
		init();
	}

	@Override
	protected void initViews() {
		mHeaderLayout = (HeaderNewLayout) findViewById(R.id.expert_domain_header);
		mHeaderLayout.initStyle(HeaderNewLayout.HeaderNewStyle.LEFT_TITLE);
		mHeaderLayout.setLeftBtnText("返回");
		mHeaderLayout.setDefaultTitle("分类列表");
		mHeaderLayout.setTitleBackground(this.getResources().getColor(
				R.color.new_blue));
		listView = (ListView) findViewById(R.id.expert_domain_listView);
		tv_domain_tip = (TextView) findViewById(R.id.expert_domain_tip_tv);
		ly_domain = (LinearLayout) findViewById(R.id.expert_domain_ll);
	}

	@Override
	protected void initEvents() {
		mHeaderLayout.setOnLeftButtonClickListener(new HeaderNewLayout.onLeftButtonClickListener() {

			@Override
			public void onClick() {
				finish();
			}
		});

		listView.setOnItemClickListener(new OnItemClickListenerImpl());
	}

	protected void init() {
		tv_domain_tip.setVisibility(View.GONE);
		ly_domain.setVisibility(View.GONE);
		getDomains();
	}

	private void getDomains() {
		RequestParams params = new RequestParams();
		params.put("method", "getDomain");
		// The request runs asynchronously, so list stays empty and no adapter exists until
		// onSuccess fires.
		HttpUtil.post("http://www.app-host.example/orange/config/app.do", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						// When the content fails this check, nothing changes and no toast is
						// shown; only a failed request shows one.
						if (StringUtil.isNotEmptyString(content)) {
							list.clear();
							// 解析数据
							list = new Gson().fromJson(content,
									new TypeToken<List<DomainItem>>() {
									}.getType());
							if (StringUtil.isNotEmptyList(list)) {
								initInfo();
							}
						}
					}

					@Override
					public void onFailure(Throwable error) {
						showCustomToast("获取分类失败");
					}
				});
	}

	private void initInfo() {
		if (list.size() > 0) {
			// Each successful load builds a fresh adapter on the current list, so rows and list
			// share positions.
			listAdapter = new ExpertDomainListAdapter(this);
			listAdapter.setList(list);
			listView.setAdapter(listAdapter);
			listAdapter.notifyDataSetChanged();
		} else {
			finish();
		}
	}

	/**
	 * Maps each item to its name in the same order; an empty list gives an empty list.
	 */
	private List<String> getSubListString(List<DomainItem> ls) {
		List<String> names = new ArrayList<String>();
		for (DomainItem ed : ls) {
			names.add(ed.getName());
		}
		return names;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// listAdapter stays null until the first successful load, so this guard skips refreshing
		// before data arrives.
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}

	private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The adapter was given this same list, so the row position indexes list
			// directly.
			DomainItem item = list.get(position);
			// subDomains is replaced by the tapped row's children, so later dialog clicks index
			// this list.
			subDomains = item.getChildren();
			subDomainNames.clear();
			// Names keep the children's order, so a dialog position is also an index into subDomains.
			subDomainNames = getSubListString(subDomains);
			// A new dialog is built on every row tap, titled with the parent domain's name.
			mSimpleListDialog = new SimpleListDialog(DomainSelectActivity.this);
			mSimpleListDialog.setTitle(item.getName());
			mSimpleListDialog.setAdapter(new SimpleListDialogAdapter(
					DomainSelectActivity.this, subDomainNames));
			mSimpleListDialog
					.setOnSimpleListItemClickListener(new OnSubSimpleListItemClickListener());
			mSimpleListDialog.show();
		}

	}

	public class OnSubSimpleListItemClickListener implements
			SimpleListDialog.onSimpleListItemClickListener {

		public void onItemClick(int position) {
			// The position is taken from the dialog built on subDomainNames, so it points at the
			// same child in subDomains.
			DomainItem di = subDomains.get(position);
			Intent intent = new Intent();
			// Passing a DomainItem as an extra compiles only because it is Serializable or
			// Parcelable.
			intent.putExtra("result", di);
			// The caller receives result code 100, not RESULT_OK, together with the chosen item.
			DomainSelectActivity.this.setResult(100,
					intent);
			finish();
		}

	}

	/***
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest whole pixel: at
		// density 2.0, 45 px gives 22.5 + 0.5 = 23 dp.
		return (int) (pxValue / scale + 0.5f);
	}

	/***
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in the other direction: at density 1.5, 10 dp gives 15 + 0.5 = 15.5, which
		// truncates to 15 px.
		return (int) (dpValue * scale + 0.5f);
	}

}
