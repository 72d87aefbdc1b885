/*
 * Fetches expert categories from the server and lets the user pick one, which is returned to the
 * caller. getExpertCategory() posts method=getCategory, and on success Gson parses the body as a
 * JSON array of CategoryEntity. initInfo() binds that list to the ListView. A tap returns the
 * chosen entity under "result" with result code 100 and closes the screen.
 */
package com.orange.scc.activity.main.found;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orange.android.base.BaseActivity;
import com.orange.android.view.HeaderNewLayout;
import com.orange.common.tools.HttpUtil;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.adapter.ExpertCateListAdapter;
import com.orange.scc.entity.CategoryEntity;

import java.util.ArrayList;
import java.util.List;

public class ExpertCategoryActivity extends BaseActivity {
	private HeaderNewLayout mHeaderLayout;
	private List<CategoryEntity> list = new ArrayList<CategoryEntity>();
	private ExpertCateListAdapter listAdapter;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expert_category);
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		mHeaderLayout = (HeaderNewLayout) findViewById(R.id.expert_category_header);
		mHeaderLayout.initStyle(HeaderNewLayout.HeaderNewStyle.LEFT_TITLE);
		mHeaderLayout.setLeftBtnText("返回");
		mHeaderLayout.setDefaultTitle("专家类型");
		mHeaderLayout.setTitleBackground(getResources().getColor(R.color.new_blue));
		listView = (ListView) findViewById(R.id.expert_category_listView);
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
		getExpertCategory();
	}

	private void getExpertCategory() {
		RequestParams params = new RequestParams();
		params.put("method", "getCategory");
		HttpUtil.post("http://www.sample-host.example/orange/config/app.do", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				// A blank body or an empty parsed array leaves the screen as it is, with no list
				// and no message. Only a transport failure shows the toast.
				if(StringUtil.isNotEmptyString(content)){
					list.clear();
					// Replaces the list with a new instance. Item clicks read this field, so
					// positions match what the adapter was given.
					list = new Gson().fromJson(content, new TypeToken<List<CategoryEntity>>() {}.getType());
					if(StringUtil.isNotEmptyList(list)){
						initInfo();
					}
				}
			}

			@Override
			public void onFailure(Throwable error) {
				showCustomToast("获取类型失败");
			}
		});
	}

	/**
	 * Only called with a non-empty list from the success path, so the finish() branch is not
	 * reached from there.
	 */
	private void initInfo() {
		if (list.size() > 0) {
			listAdapter=new ExpertCateListAdapter(this);
			listAdapter.setList(list);
			listView.setAdapter(listAdapter);
			listAdapter.notifyDataSetChanged();
		}else{
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listAdapter!=null) {
			listAdapter.notifyDataSetChanged();
		}
	}

	private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes the same list passed to the adapter, so the entity matches the
			// tapped row.
			CategoryEntity entity = list.get(position);
			Intent intent=new Intent();
			intent.putExtra("result", entity);
			setResult(100, intent);
			finish();
		}
	}
}
