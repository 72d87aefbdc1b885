/*
 * Shows a paged list of questions from the server in an XListView, with an empty-state panel in
 * its place when a reply has no rows. onResume, pull-to-refresh and load-more all call
 * getQuestionsList. Its success callback parses the JSON reply into the shared list and then
 * rebuilds the adapter in showQAList. The page and selectIndex fields carry state between these
 * calls: page sets how many rows count as a full reply, and selectIndex restores the scroll
 * position after each rebuild. Item, image and user clicks read the same list to open the detail,
 * gallery or profile screens.
 */
package com.orange.scc.activity.main.qa.fragment;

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
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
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
public class QANavFragment extends BaseFragment implements XListView.IXListViewListener {

	private XListView xListView;
	private QuestionListAdapter listAdapter;

	private Handler mHandler;
	private RelativeLayout nodataArea;

	/**
	 * 1-based number of the page last requested: onRefresh resets it to 1, onLoadMore increments
	 * it, and onResume sends it again.
	 */
	private int page = 1;
	
	/**
	 * Row that setSelectionFromTop scrolls to after each rebuild. It holds the first visible row
	 * before a load-more or the index of the clicked item, so a reload in onResume keeps the view
	 * near where it was.
	 */
	private int selectIndex = 0;

	private List<QuestionEntity> list = new ArrayList<QuestionEntity>();

	public QANavFragment() {
	}

	public QANavFragment(BaseApplication application, Activity activity, Context context) {
		super(application, activity, context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_qa_nav, container, false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initViews() {
		xListView = (XListView) super.findViewById(R.id.tab_qa_nav_listView);
		xListView.setPullLoadEnable(true);
		nodataArea = (RelativeLayout) findViewById(R.id.tab_qa_nav_nodata);
		nodataArea.setVisibility(View.GONE);
		mHandler = new Handler();
	}

	@Override
	protected void initEvents() {
		xListView.setXListViewListener(this);
	}

	@Override
	protected void init() {
		
	}

	/**
	 * 获取问题列表
	 * 
	 * @param _page
	 */
	private void getQuestionsList(String _page, String headFootFlg) {
		// _page is the page number as text. headFootFlg is "0" for a first-page request and "1"
		// for a load-more request.
		RequestParams params = new RequestParams();
		params.put("method", "getQuestions");
		params.put("page", _page);
		params.put("headFootFlg", headFootFlg);
		

		HttpUtil.post("http://www.qa-portal.example/orange/qa/app.do", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				LogUtil.info("QANavFragment getQuestion content=" + content);
				// An empty body leaves the list and views untouched. A non-empty body must be a
				// JSON array of questions, and it replaces the whole list instead of adding to it.
				if (StringUtil.isNotEmptyString(content)) {
					list = new Gson().fromJson(content, new TypeToken<List<QuestionEntity>>() {
					}.getType());
					showQAList();
				}
			}

			@Override
			public void onFailure(Throwable arg0) {
				Toast.makeText(getActivity(), getResources().getString(R.string.tip_error_server), Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	public void showQAList() {
		xListView.setItemsCanFocus(false);
		// A new adapter is built for every reply, which resets the scroll position; selectIndex
		// restores it below.
		listAdapter = new QuestionListAdapter(getActivity());
		listAdapter.setList(list);
		xListView.setAdapter(listAdapter);
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		mHandler = new Handler();
		// A reply shorter than page times ten turns load-more off. For example, on page 2 a reply
		// of 15 rows is below 20, so loading stops; 20 rows or more keeps it on.
		if (list.size() < page * 10) {
			xListView.setPullLoadEnable(false);
		}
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
		selectIndex = 0;
		getQuestionsList("1", "0");
		// The refresh indicator stops on a fixed 2-second timer, not when the reply arrives, so it
		// can stop before or after the list is rebuilt.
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
		selectIndex = xListView.getFirstVisiblePosition();
		getQuestionsList(String.valueOf(page), "1");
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
			// Position 0 is not a list item, so the entry index is position minus one. A click at
			// position 3 opens entry 2 and saves 2 as the scroll target.
			selectIndex = position - 1;
			QuestionEntity item = list.get(position - 1);
			Bundle bundle = new Bundle();
			bundle.putSerializable("detail", item);
			bundle.putString("answerType", "list");
			startActivity(QADetailActivity.class, bundle);
		}
	}

	/**
	 * 图片点击事件
	 * 
	 * @param index
	 */
	public void imageOnClick(int index) {
		// index is used directly as a list index, without the offset applied to item clicks. The
		// gallery opens at picture 0, and image_type is added only when the question reports at
		// least one picture.
		LogUtil.info("QA Image Clicked index = " + index);
		QuestionEntity item = list.get(index);
		Bundle bundle = new Bundle();
		bundle.putInt("position", 0);
		if (item.getPicNum() > 0)
			bundle.putString("image_type", "image_album");
		PhotoEntity pics = new PhotoEntity(item.getPics());
		bundle.putSerializable("detail", pics);
		this.startActivity(GalleryActivity.class, bundle);
	}

	/**
	 * 用户点击事件
	 * 
	 * @param index
	 */
	public void userOnClick(int index) {
		LogUtil.info("QA user Clicked index = " + index);
		QuestionEntity item = list.get(index);
		// Switches to tab 4 only when the login flag is exactly "1" and the stored user id equals
		// the asker's id. In every other case, including when logged out, it opens the asker's
		// profile screen.
		if (StringUtil.isNotEmptyString(SPUtils.getInfoSP(getActivity(), "key_is_login")) && SPUtils.getInfoSP(getActivity(), "key_is_login").equals("1") && SPUtils.getInfoSP(
				getActivity(), "key_user_id").equals(item.getAskerId())) {
			MainTabActivity.mTabHost.setCurrentTab(4);
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("userId", item.getAskerId());
			this.startActivity(PersonDetailActivity.class, bundle);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// init requests nothing, so the list is filled here each time the fragment resumes. Past
		// page 1 the current page is sent with the load-more flag "1"; otherwise it is sent with
		// "0".
		if (page > 1)
			getQuestionsList(String.valueOf(page), "1");
		else
			getQuestionsList(String.valueOf(page), "0");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
