/*
 * Activity that lists supply entries in a pull-to-refresh list with a back-button header. onCreate
 * binds the views and listeners, then init calls getData for page 1. getData builds ten
 * RequireEntity objects with a fixed title, appends them to list and calls showList, which
 * rebuilds the adapter and scrolls to the start of the newest batch. Refresh clears list first,
 * load-more adds to it, and each one schedules onLoad two seconds later to stop the spinners and
 * stamp the time.
 */
package com.orange.scc.activity.main.supply;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.orange.android.base.BaseActivity;
import com.orange.android.view.HeaderNewLayout;
import com.orange.android.view.xlist.XListView;
import com.orange.scc.R;
import com.orange.scc.adapter.RequireListAdapter;
import com.orange.scc.entity.RequireEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SupplyListActivity extends BaseActivity implements XListView.IXListViewListener{
	private HeaderNewLayout mHeaderLayout;
    private XListView xListView;
    private RequireListAdapter listAdapter;
    private RelativeLayout nodataArea;
    private Handler mHandler = new Handler();
    /**
     * Drives the scroll target in showList: row (page-1)*10 is the first entry of the latest
     * batch.
     */
    private int page = 1;
    /**
     * Grows by ten on every getData call and is emptied only by onRefresh.
     */
    List<RequireEntity> list = new ArrayList<RequireEntity>();
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_require_list);
        initViews();
        initEvents();
        init();
    }
    @Override
	protected void initViews() {
    	mHeaderLayout = (HeaderNewLayout) findViewById(R.id.require_list_header);
		mHeaderLayout.initStyle(HeaderNewLayout.HeaderNewStyle.LEFT_TITLE);
		mHeaderLayout.setLeftBtnText(getResources().getString(R.string.tx_back));
		mHeaderLayout.setDefaultTitle("供应列表");
		mHeaderLayout.setTitleBackground(getResources().getColor(R.color.new_blue));
    	xListView = (XListView) findViewById(R.id.require_list_lv);
		xListView.setPullLoadEnable(true);
    	nodataArea = (RelativeLayout) findViewById(R.id.require_list_nodata);
        nodataArea.setVisibility(View.GONE); 
    }
	@Override
	protected void initEvents() {
		mHeaderLayout.setOnLeftButtonClickListener(new HeaderNewLayout.onLeftButtonClickListener(){
			@Override
			public void onClick() {
				finish();
			}
		});
		xListView.setXListViewListener(this);
	}
	 protected void init() {
		 getData("1","0");
	 }
	 private void getData(String _page,final String headFootFlg){
		 // Always appends ten entries, whatever page is asked for, so after two load-mores list
		 // holds 30 rows.
		 for (int i = 0; i < 10; i++) {
			 RequireEntity require = new RequireEntity();
			 require.setTitle("供应信息1");
			 list.add(require);
		 }
		 showList();
	 }
	 public void showList(){
		xListView.setItemsCanFocus(false);
		
		// A new adapter is built on each call; setSelection below brings the view back from the
		// top.
		listAdapter = new RequireListAdapter(this);
		listAdapter.setList(list);

		xListView.setAdapter(listAdapter);

        xListView.setPullLoadEnable(true);
        xListView.setXListViewListener(this);
        mHandler = new Handler();
        // Example: on page 3 this selects row 20, the first of the ten rows just added.
        xListView.setSelection((page-1)*10);

        xListView.setOnItemClickListener(new OnItemClickListenerImpl());
        if(list.size()>0){
			xListView.setVisibility(View.VISIBLE);
			nodataArea.setVisibility(View.GONE);
		}else{
			xListView.setVisibility(View.GONE);
			nodataArea.setVisibility(View.VISIBLE);
		}
	}

	//加载操作完成后，刷新时间
	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		String str = formatter.format(curDate);
		xListView.setRefreshTime(str);
	}
	@Override
	public void onRefresh() {
		page = 1;
		// Cleared before getData so that a refresh shows ten rows again instead of adding to the
		// old ones.
		list.clear();
		getData("1","0");
		
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);//2000表示两秒钟

	}

	@Override
	public void onLoadMore() {
		// Incremented before getData so that showList scrolls to the batch being added.
		page = page+1;
		getData(String.valueOf(page),"1");
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}

	private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	}
	 @Override
	    protected void onResume() {
	        super.onResume();
	        // Re-binds the rows when the activity comes back to the foreground; the null check
	        // covers the case where showList has not yet created an adapter.
	        if (listAdapter != null)
	        	
	            listAdapter.notifyDataSetChanged();

	    }
}
