/*
 * Loads the top-level encyclopedia categories once and shows them in a plain list, with a sliding
 * menu on the right for subcategories. getData's success callback replaces list and calls
 * showList, which sets a new adapter and click listener and toggles the no-data area. Tapping a
 * category that has children passes it through showMenu to WikiCatMenuFragment and slides the menu
 * open; categories without children do nothing. initSlideMenu installs that fragment after the
 * request has been sent.
 */
package com.orange.scc.activity.main.found;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orange.android.base.BaseSlideMenuActivity;
import com.orange.android.libs.slidemenu.SlidingMenu;
import com.orange.android.view.HeaderNewLayout;
import com.orange.common.tools.HttpUtil;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.activity.main.found.fragment.WikiCatMenuFragment;
import com.orange.scc.adapter.WikiListAdapter;
import com.orange.scc.entity.WikiCatItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 百科
 */
public class WikiListActivity extends BaseSlideMenuActivity {
	
	private HeaderNewLayout mHeaderLayout;
	
	private ListView listView;		
	private WikiListAdapter listAdapter;

	/**
	 * Replaced as a whole by each successful response; item clicks index into it directly.
	 */
	List<WikiCatItem> list = new ArrayList<WikiCatItem>();

	//无数据时显示区域
	private RelativeLayout nodataArea;
	WikiCatMenuFragment wikiMenuFragment;
	private int selectIndex = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wiki_list);
		initViews();
		initEvents();
		init();
		initSlideMenu();
	}
	
	@Override
	protected void initViews() {
		mHeaderLayout = (HeaderNewLayout) findViewById(R.id.wiki_list_header);
		mHeaderLayout.initStyle(HeaderNewLayout.HeaderNewStyle.LEFT_TITLE);
		mHeaderLayout.setLeftBtnText(getResources().getString(R.string.tx_back));
		mHeaderLayout.setDefaultTitle("水产百科");
		mHeaderLayout.setTitleBackground(getResources().getColor(R.color.new_blue));

		listView = (ListView) findViewById(R.id.wiki_list_lv);

		nodataArea = (RelativeLayout) findViewById(R.id.wiki_list_nodata);
		nodataArea.setVisibility(View.GONE);
	}

	@Override
	protected void initEvents() {
		mHeaderLayout.setOnLeftButtonClickListener(new HeaderNewLayout.onLeftButtonClickListener() {
			@Override
			public void onClick() {
				WikiListActivity.this.finish();
			}
		});
	}

	protected void init() {
		getData();
	}

	private void getData(){
		RequestParams params = new RequestParams();
		params.put("method", "getWikiCat");
		// The dialog is dismissed in both callbacks; an empty body leaves list untouched and no
		// rows appear.
		showLoadingDialog("正在加载数据");
		HttpUtil.post("http://www.app-host.example/orange/wiki/app.do", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				dismissLoadingDialog();
				if(StringUtil.isNotEmptyString(content)){
					list = new Gson().fromJson(content,new TypeToken<List<WikiCatItem>>() {}.getType());
					showList();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				dismissLoadingDialog();
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.tip_error_server),
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public void showList(){
		listAdapter = new WikiListAdapter(this);
		listAdapter.setList(list);
		listView.setAdapter(listAdapter);
		
		listView.setOnItemClickListener(new OnItemClickListenerImpl());

		// An empty category list hides the list and shows the no-data area instead.
		if (list.size() > 0) {
			listView.setVisibility(View.VISIBLE);
			nodataArea.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			nodataArea.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the existing rows on return without fetching again.
		if(listAdapter != null){
			listAdapter.notifyDataSetChanged();
		}
	}
	
	private class OnItemClickListenerImpl implements
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// This is a plain ListView with no extra rows, so position indexes list directly.
			WikiCatItem item = list.get(position);
			if (StringUtil.isNotEmptyList(item.getChildren())) {
				showMenu(item);
			}
		}
	}
	
	private void initSlideMenu() {
		// The fragment goes into the container of the behind view set next; commit() runs
		// asynchronously, so the fragment may not be added yet when the first tap arrives.
		wikiMenuFragment = new WikiCatMenuFragment(mApplication, this, this);
		setBehindContentView(R.layout.fragment_right_menu);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.fragment_right_menu_fl,
						wikiMenuFragment).commit();
		SlidingMenu menu = getSlidingMenu();
		// 菜单从右侧滑出，全屏可触发滑动
		menu.setMode(SlidingMenu.RIGHT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
	}
	
	private void showMenu(WikiCatItem item) {
		// Taps that arrive before the fragment is added are ignored rather than opening a menu
		// with nothing in it.
		if (wikiMenuFragment.isAdded()) {
			wikiMenuFragment.setItem(item);
			getSlidingMenu().showMenu();
		}
	}
}
