/*
 * Shows purchase entries in a pull-to-refresh, load-more XListView, and swaps in a no-data panel
 * when the list is empty. Every data path runs through getData, which appends ten entries titled
 * 采购信息 to the shared list and then calls showList to rebuild the adapter. onRefresh clears the
 * list first, while onLoadMore increments page and appends. After either gesture, onLoad runs two
 * seconds later on mHandler to stop the XListView indicators and stamp the refresh time.
 */
package com.orange.scc.activity.main.purchase;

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
import com.orange.scc.adapter.PurchaseListAdapter;
import com.orange.scc.entity.PurchaseEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 采购列表
 */
public class PurchaseListActivity extends BaseActivity implements
		XListView.IXListViewListener {
	
	private HeaderNewLayout mHeaderLayout;
	private RelativeLayout nodataArea;
	private XListView xListView ;
	private PurchaseListAdapter listAdapter;
	private Handler mHandler = new Handler();
	/**
	 * 1-based page counter. showList scrolls to position (page - 1) * 10, so after the first
	 * load-more (page 2) the view jumps to position 10, the first entry of the new batch.
	 */
	private int page = 1;
	/**
	 * The single backing list handed to each adapter; getData appends to it and onRefresh empties
	 * it.
	 */
	List<PurchaseEntity> list = new ArrayList<PurchaseEntity>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase_list);
		initViews();
		initEvents();
		init();
	}
	@Override
	protected void initViews() {
		mHeaderLayout = (HeaderNewLayout) findViewById(R.id.purchase_list_header);
		mHeaderLayout.initStyle(HeaderNewLayout.HeaderNewStyle.LEFT_TITLE);
		mHeaderLayout.setLeftBtnText(this.getResources().getString(R.string.tx_back));
		mHeaderLayout.setDefaultTitle("采购列表");
		mHeaderLayout.setTitleBackground(getResources().getColor(R.color.new_blue));

		xListView = (XListView) findViewById(R.id.purchase_list_lv);
		xListView.setPullLoadEnable(true);
		
		nodataArea = (RelativeLayout) findViewById(R.id.purchase_list_nodata);
		nodataArea.setVisibility(View.GONE);
	}
	@Override
	protected void initEvents() {
		mHeaderLayout.setOnLeftButtonClickListener(new HeaderNewLayout.onLeftButtonClickListener() {
			@Override
			public void onClick() {
				PurchaseListActivity.this.finish();
			} });
		xListView.setXListViewListener(this);
	}
	protected void init(){
		getData("1","0");
	}
	/**
	 * Neither argument is read, so each call appends ten entries whatever page is requested.
	 */
	private void getData(String _page,String headFootFlg) {
		//test data
		for(int i=0;i<10;i++){
			PurchaseEntity e = new PurchaseEntity();
			e.setTitle("采购信息");
			
			list.add(e);
		}
		showList();
		
	}
	public void showList() {
		xListView.setItemsCanFocus(false);
		// A new adapter is built on every call instead of notifying the old one, so the scroll
		// position is reset and then set again by setSelection below.
		listAdapter = new PurchaseListAdapter(this);
		listAdapter.setList(list);
		xListView.setAdapter(listAdapter);
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		// This replaces the handler that onRefresh and onLoadMore post to; a runnable already
		// posted on the previous one still runs on the main thread.
		mHandler = new Handler();
		xListView.setSelection((page - 1) * 10);
		xListView.setOnItemClickListener(new OnItemClickListenerImpl());
		if(list.size()>0){
			xListView.setVisibility(View.VISIBLE);
			nodataArea.setVisibility(View.GONE);			
		}else{
			xListView.setVisibility(View.GONE);
			nodataArea.setVisibility(View.VISIBLE);
		}
	}
	private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {


			
		}}
	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss"); 
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		xListView.setRefreshTime(str);
	}
	@Override
	public void onRefresh() {
		// The list is cleared before getData so that a refresh leaves exactly ten entries instead
		// of adding to the old ones.
		page=1;
		list.clear();
		getData("1","0");
		// The indicators stop two seconds after the gesture, not when getData returns.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}
	@Override
	public void onLoadMore() {
		// Incremented before getData so that the new value sets showList's scroll offset.
		page++;
		getData(String.valueOf(page),"1");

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
		// This guards the case where showList has not yet built an adapter.
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}

}
