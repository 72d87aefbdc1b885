/*
 * Shows the questions tied to the expert passed in the extras under "expert", and lets the user
 * refresh, page, open details, view pictures and edit the expert. Every load goes through
 * getQuestionsList. It posts the page, a head/foot flag, the location, the expert's domains and
 * areas and the stored expert ids. The parsed JSON replaces list, and showList rebuilds the
 * adapter from it. Pull-to-refresh and load-more reuse that request and stop their indicators on a
 * fixed timer. An expert returned from the edit screen replaces e for later requests.
 */
package com.orange.scc.activity.main.found;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orange.android.view.HeaderNewLayout;
import com.orange.android.view.xlist.XListView;
import com.orange.common.tools.HttpUtil;
import com.orange.common.tools.LogUtil;
import com.orange.common.tools.SPUtils;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.activity.common.gallery.GalleryActivity;
import com.orange.scc.activity.main.MainTabActivity;
import com.orange.scc.activity.main.TabItemActivity;
import com.orange.scc.activity.main.person.PersonDetailActivity;
import com.orange.scc.activity.main.qa.QADetailActivity;
import com.orange.scc.adapter.QuestionListAdapter;
import com.orange.scc.entity.ExpertEntity;
import com.orange.scc.entity.PhotoEntity;
import com.orange.scc.entity.QuestionEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExpertQuestionActivity extends TabItemActivity implements XListView.IXListViewListener {
	private HeaderNewLayout mHeaderLayout;
	private XListView xListView;
	private QuestionListAdapter listAdapter;
	private int page = 1;
	private List<QuestionEntity> list = new ArrayList<QuestionEntity>();
	private RelativeLayout nodataArea;
	private Handler mHandler;
	private int selectIndex = 0;
	/**
	 * Set only from the extras or from an edit result. getQuestionsList calls e.getDomains(), so
	 * the screen needs the "expert" extra to load anything.
	 */
	private ExpertEntity e;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expert_question);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			e = (ExpertEntity)bundle.getSerializable("expert");
		}
		
		// initViews must run first, because initEvents and init use the views it looks up.
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		mHeaderLayout = (HeaderNewLayout) findViewById(R.id.expert_qa_header);
		mHeaderLayout.setTitleBackground(getResources().getColor(R.color.new_blue));
		mHeaderLayout.initStyle(HeaderNewLayout.HeaderNewStyle.LEFT_TITLE_RIGHT);
		xListView = (XListView) super.findViewById(R.id.expert_qa_listView);
		xListView.setPullLoadEnable(true);
		nodataArea = (RelativeLayout) findViewById(R.id.expert_qa_nodata);
		nodataArea.setVisibility(View.GONE);
		mHandler = new Handler();
	}

	@Override
	protected void initEvents() {
		mHeaderLayout.setOnLeftButtonClickListener(new HeaderNewLayout.onLeftButtonClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});
		mHeaderLayout.setOnRightButtonClickListener(new HeaderNewLayout.onRightButtonClickListener() {
			@Override
			public void onClick() {
				Intent intent_edit = new Intent(ExpertQuestionActivity.this,AddExpertActivity.class);
				Bundle bundle_edit = new Bundle();
				bundle_edit.putSerializable("expert", e);
				intent_edit.putExtras(bundle_edit);
				// Request code 100 is the one onActivityResult checks for.
				startActivityForResult(intent_edit, 100);
			}
		});
		xListView.setXListViewListener(this);
	}

	@Override
	protected void init() {
		mHeaderLayout.setLeftBtnText("返回");
		mHeaderLayout.setDefaultTitle("专家问题");// 设置标题
		mHeaderLayout.setRightBtnText("编辑");
		// 开始查询问题
		getQuestionsList("1", "0");
	}

	/**
	 * Callers pass headFootFlg "0" for the first page or a refresh and "1" for load-more. Each
	 * successful call replaces list with the returned page instead of adding to it.
	 */
	private void getQuestionsList(String _page, String headFootFlg) {
		RequestParams params = new RequestParams();
		params.put("method", "getQuestions");
		params.put("page", _page);
		params.put("headFootFlg", headFootFlg);
		params.put("lat", mApplication.lat);
		params.put("lng", mApplication.lng);
		params.put("category", e.getDomains());
		params.put("province", e.getAreas());
		params.put("expertId", SPUtils.getInfoSP(getApplicationContext(), "key_user_expert_ids"));

		// The dialog opened here is closed in both the success and the failure callback.
		showLoadingDialog("正在加载数据");
		HttpUtil.post("http://www.fishery-app.example/orange/qa/app.do", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				dismissLoadingDialog();
				// An empty response leaves list and the shown rows unchanged.
				if (StringUtil.isNotEmptyString(content)) {
					Gson gson = new Gson();
					list = gson.fromJson(content, new TypeToken<List<QuestionEntity>>() {
					}.getType());

					showList();
				}
			}

			@Override
			public void onFailure(Throwable throwable) {
				dismissLoadingDialog();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.tip_error_server), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * A new adapter is built on every response. The list then scrolls to selectIndex, which is 0
	 * after a refresh or the first visible row saved by onLoadMore.
	 */
	public void showList() {
		xListView.setItemsCanFocus(false);
		listAdapter = new QuestionListAdapter(this);
		listAdapter.setList(list);
		xListView.setAdapter(listAdapter);
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		mHandler = new Handler();
		xListView.setSelectionFromTop(selectIndex, 0);
		xListView.setOnItemClickListener(new OnItemClickListenerImpl());

		// An empty result hides the list and shows the no-data area instead.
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
		// Clearing and notifying right away empties the rows while the new request is in flight.
		list.clear();
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
		selectIndex = 0;
		getQuestionsList("1", "0");
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000L);
	}

	@Override
	public void onLoadMore() {
		// From page 1 this sends "2" with flag "1". The next call sends "3", and so on.
		page++;
		selectIndex = xListView.getFirstVisiblePosition();
		getQuestionsList(String.valueOf(page), "1");
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000L);
	}

	private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The click position is shifted down by one before indexing list, so position 1 opens
			// list.get(0).
			QuestionEntity item = list.get(position - 1);
			Bundle bundle = new Bundle();
			bundle.putSerializable("detail", item);
			startActivity(QADetailActivity.class, bundle);
		}
	}

	public void imageOnClick(View view) {
		// The view's tag is cast to Integer and used directly as the index into list.
		int index = (Integer) view.getTag();
		LogUtil.info("QA Image Clicked index = " + index);

		QuestionEntity item = list.get(index);
		Bundle bundle = new Bundle();
		bundle.putInt("position", 0);
		// The gallery always opens at position 0. image_type is added only when the question has
		// at least one picture.
		if(item.getPicNum()>0) {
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
		// When the logged-in user asked the question, this screen closes and the main tabs switch
		// to index 4. Otherwise the asker's profile opens with their id.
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
	protected void onResume() {
		super.onResume();
		// Redraws the current rows on return from a detail screen without fetching again.
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the request code and the result code must be 100. A null "result" keeps the current
		// expert, and a new one only affects the next request.
		if (requestCode == 100 && resultCode == 100) {
			Bundle bundle = data.getExtras();
			ExpertEntity result = (ExpertEntity) bundle.getSerializable("result");
			if(result!=null) {
				e = result;
			}
		}
	}
}
