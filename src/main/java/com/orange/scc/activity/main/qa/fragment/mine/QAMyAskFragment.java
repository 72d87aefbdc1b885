/*
 * Lists the questions asked by the signed-in user in an XListView, with an empty-state panel when
 * a reply has no rows. init requests the first page, and pull-to-refresh and load-more request
 * more through getList. The success callback overwrites the shared list with the parsed reply, and
 * showQAList rebuilds the adapter and restores the scroll row. page and selectIndex hold the
 * paging and scroll state between requests. Item, image and user clicks all read that list and
 * open the detail, gallery or profile screen through the stored context activity.
 */
package com.orange.scc.activity.main.qa.fragment.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orange.android.base.BaseActivity;
import com.orange.android.base.BaseApplication;
import com.orange.android.base.BaseFragment;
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

@SuppressLint("ValidFragment")
public class QAMyAskFragment extends BaseFragment implements XListView.IXListViewListener {

	private XListView xListView;
	private QuestionListAdapter listAdapter;
	private Handler mHandler;
	private RelativeLayout nodataArea;
	private List<QuestionEntity> list = new ArrayList<QuestionEntity>();

	private int page = 1;
	private int selectIndex = 0;

	private BaseApplication application;

	private Activity activity;
	/**
	 * Must be a BaseActivity because of the cast. When the no-argument constructor was used, init
	 * takes the host activity instead.
	 */
	private BaseActivity context;

	public QAMyAskFragment() {
	}

	public QAMyAskFragment(BaseApplication application, Activity activity, Context context) {
		super(application, activity, context);
		this.application = application;
		this.activity = activity;
		this.context = (BaseActivity) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.view_common_xlist, container, false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initViews() {
		xListView = (XListView) findViewById(R.id.common_xlist_listView);
		xListView.setPullLoadEnable(true);
		nodataArea = (RelativeLayout) findViewById(R.id.common_xlist_nodata);
		nodataArea.setVisibility(View.GONE);
		mHandler = new Handler();
	}

	@Override
	protected void initEvents() {
		xListView.setXListViewListener(this);
	}

	@Override
	protected void init() {
		// Set before getList, which needs context to read the stored user id.
		if (context == null) {
			context = (BaseActivity) getActivity();
		}
		getList("1", "0");
	}

	private void getList(String _page, String headFootFlg) {
		RequestParams params = new RequestParams();
		params.put("method", "getQuestions");
		params.put("page", _page);
		params.put("headFootFlg", headFootFlg);
		// The request names the same method as the general question list and adds the stored user
		// id as askerId.
		params.put("askerId", SPUtils.getInfoSP(context, "key_user_id"));

		HttpUtil.post("http://www.qa-portal.example/orange/qa/app.do", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				if (StringUtil.isNotEmptyString(content)) {
					// A non-empty body replaces the list with the parsed questions. An empty body,
					// or a failed request, changes nothing and shows no message.
					list = new Gson().fromJson(content, new TypeToken<List<QuestionEntity>>() {
					}.getType());
					showQAList();
				}
			}

			@Override
			public void onFailure(Throwable arg0) {
			}
		});
	}

	public void showQAList() {
		xListView.setItemsCanFocus(false);
		listAdapter = new QuestionListAdapter(context);
		listAdapter.setList(list);
		listAdapter.notifyDataSetChanged();
		xListView.setAdapter(listAdapter);
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		mHandler = new Handler();
		// For example, on page 1 a reply of 7 rows is below 10, so load-more is switched off; a
		// reply of exactly 10 rows keeps it on.
		if (list.size() < page * 10) {
			xListView.setPullLoadEnable(false);
		}
		// Runs after setAdapter, so the saved top row is shown again once the new adapter is in
		// place.
		xListView.setSelectionFromTop(selectIndex, 0);
		xListView.setOnItemClickListener(new OnItemClickListenerImpl());
		if (list.size() > 0){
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
		// The visible rows are cleared at once, and they stay empty until the first page comes
		// back.
		list.clear();
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
		selectIndex = 0;
		getList("1", "0");
		// The indicator and the refresh time update after a fixed 2 seconds, whether or not the
		// reply has arrived.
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
		// Keeps the current top row so the list rebuilt from the next reply returns to it.
		selectIndex = xListView.getFirstVisiblePosition();
		getList(String.valueOf(page), "1");
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}

	/** xlistview item事件实现 */
	private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is not an entry, so position minus one is the list index; position 1
			// opens the first question. answerType is "reply" here, while the general list sends
			// "list".
			QuestionEntity item = list.get(position - 1);
			Bundle bundle = new Bundle();
			bundle.putSerializable("detail", item);
			bundle.putString("answerType", "reply");
			context.startActivity(QADetailActivity.class, bundle);
		}
	}

	/**
	 * 图片点击事件
	 * 
	 * @param index
	 */
	public void imageOnClick(int index) {
		LogUtil.info("QA Image Clicked index = " + index);
		// index is taken as a list index with no offset. The gallery opens at picture 0 and is
		// marked as an album only when the question reports pictures.
		QuestionEntity item = list.get(index);
		Bundle bundle = new Bundle();
		bundle.putInt("position", 0);
		if (item.getPicNum() > 0)
			bundle.putString("image_type", "image_album");
		PhotoEntity pics = new PhotoEntity(item.getPics());
		bundle.putSerializable("detail", pics);
		context.startActivity(GalleryActivity.class, bundle);
	}

	/**
	 * 用户点击事件
	 * 
	 * @param index
	 */
	public void userOnClick(int index) {
		LogUtil.info("QA user Clicked index = " + index);
		QuestionEntity item = list.get(index);
		// Only a logged-in user (flag "1") whose stored id equals the asker's id is sent to tab 4.
		// Anyone else goes to PersonDetailActivity for that asker.
		if (StringUtil.isNotEmptyString(SPUtils.getInfoSP(
				context.getApplicationContext(), "key_is_login"))
				&& SPUtils.getInfoSP(context.getApplicationContext(), "key_is_login").equals(
						"1")
				&& SPUtils
						.getInfoSP(context.getApplicationContext(), "key_user_id")
						.equals(item.getAskerId())) {
			MainTabActivity.mTabHost.setCurrentTab(4);
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("userId", item.getAskerId());
			context.startActivity(PersonDetailActivity.class, bundle);
		}
	}
	
	/**
	 * Redraws the current rows without a new request, and does nothing before the first reply has
	 * created the adapter.
	 */
	public void refreshPage() {
		if (listAdapter != null)
			listAdapter.notifyDataSetChanged();
	}

}
