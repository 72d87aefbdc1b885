/*
 * Shows a paged list of experts from the server, filtered by the user's saved categories and the
 * app's province and city, with pull-to-refresh, load-more, and a detail screen on tap. init and
 * onRefresh request page 1, and onLoadMore increments page and remembers the first visible row.
 * Each response replaces list, and showList rebuilds the adapter, scrolls back to the remembered
 * row, and turns off load-more when fewer than page*10 items came back. The pull indicators are
 * stopped by onLoad two seconds after each request, whether or not the response has arrived.
 */
package com.orange.scc.activity.main.found;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orange.android.base.BaseActivity;
import com.orange.android.view.HeaderNewLayout;
import com.orange.android.view.xlist.XListView;
import com.orange.common.tools.HttpUtil;
import com.orange.common.tools.SPUtils;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.adapter.ExpertListAdapter;
import com.orange.scc.entity.ExpertEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExpertListActivity extends BaseActivity implements XListView.IXListViewListener{
	
	private XListView xListView;
	private RelativeLayout nodataArea;
	private ExpertListAdapter listAdapter;
    /**
     * Replaced wholesale by each response, so for load-more it must hold every item up to the
     * current page.
     */
    List<ExpertEntity> list = new ArrayList<ExpertEntity>();
    
    /**
     * One-based count of pages requested so far; showList uses it for the load-more cutoff.
     */
    private int page = 1;
    private Handler mHandler = new Handler();

	private HeaderNewLayout mHeaderLayout;
	
	/**
	 * List row to scroll back to after showList rebuilds the adapter; reset to 0 on refresh.
	 */
	private int selectIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_list);
        initViews();
        initEvents();
        init();
    }
    
    @Override
	protected void initViews() {
		mHeaderLayout = (HeaderNewLayout) findViewById(R.id.expert_list_header);
		mHeaderLayout.initStyle(HeaderNewLayout.HeaderNewStyle.LEFT_TITLE);
		mHeaderLayout.setLeftBtnText(getResources().getString(R.string.tx_back));
		mHeaderLayout.setDefaultTitle("专家列表");
		mHeaderLayout.setTitleBackground(getResources().getColor(R.color.new_blue));
		xListView = (XListView) findViewById(R.id.expert_list_lv);
		xListView.setPullLoadEnable(true);
		nodataArea = (RelativeLayout) findViewById(R.id.expert_list_nodata);
		nodataArea.setVisibility(View.GONE);
		 
	}

    @Override
	protected void initEvents() {
    	mHeaderLayout.setOnLeftButtonClickListener(new HeaderNewLayout.onLeftButtonClickListener() {
			@Override
			public void onClick() {
				finish();				
			}
		});
    	 xListView.setXListViewListener(this);
	}

	protected void init() {
    	// The page-1 loads from init and onRefresh pass "0" as headFootFlg, and onLoadMore passes
    	// "1".
    	getExperts("1","0");
    }
    
	private void getExperts(String _page,final String headFootFlg) {
		RequestParams params = new RequestParams();
		params.put("method", "getExperts");
		params.put("page", _page);
		params.put("headFootFlg", headFootFlg);
		// Filters are the categories saved under "key_user_categorys" and the province and city
		// held by the application object.
		params.put("domains", SPUtils.getInfoSP(getApplicationContext(), "key_user_categorys"));
		params.put("province", mApplication.provinceStr);
        params.put("city", mApplication.cityStr);
		// The loading dialog is dismissed in both callbacks, including the parse-error path.
		showLoadingDialog("正在加载数据");
		HttpUtil.post("http://www.server.example/orange/cas/app.do", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						dismissLoadingDialog();
						if (StringUtil.isNotEmptyString(response)) {
							// The response replaces list rather than being appended. The page-size
							// check in showList treats it as every item up to the current page. A
							// body that is not a JSON array fails like a failed request.
							try {
								list = new Gson().fromJson(response,
										new TypeToken<List<ExpertEntity>>() {
										}.getType());
							} catch (JsonSyntaxException e) {
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.tip_error_server), Toast.LENGTH_SHORT).show();
								return;
							}
							showList();
						}
					}

					@Override
					public void onFailure(Throwable error) {
						dismissLoadingDialog();
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.tip_error_server),
								Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	@SuppressWarnings("deprecation")
	public void showList(){ 
		 xListView.setItemsCanFocus(false);    
		 listAdapter = new ExpertListAdapter(this);
		 listAdapter.setList(list);
		 xListView.setAdapter(listAdapter);  
		 xListView.setPullLoadEnable(true);
		 xListView.setXListViewListener(this);
		 mHandler = new Handler();  
		 // Assumes ten experts per page, e.g. on page 2, 17 items gives 17 < 20 and disables
		 // load-more, while 20 items keeps it on.
		 if(list.size()<page*10){
			 xListView.setPullLoadEnable(false);
		 }
		 xListView.setSelectionFromTop(selectIndex, 0);
		 xListView.setOnItemClickListener(new OnItemClickListenerImpl());
		 
		 // An empty result swaps the list for the no-data area.
		 if(list.size()>0){
			 xListView.setVisibility(View.VISIBLE);
			 nodataArea.setVisibility(View.GONE);
		 } else{
			 xListView.setVisibility(View.GONE);
			 nodataArea.setVisibility(View.VISIBLE);
		 }
	 }
	 
	 @SuppressLint("SimpleDateFormat")
	@SuppressWarnings("deprecation")
	private void onLoad() {
	     xListView.stopRefresh();
	     xListView.stopLoadMore();
	     // Stamps the refresh label with the local time the indicators were stopped.
	     SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");     
	     Date curDate = new Date(System.currentTimeMillis());
	     String str = formatter.format(curDate);
	     xListView.setRefreshTime(str);
	 }

	@Override
	public void onRefresh() {
		page = 1;
		// Clears and notifies first so the old rows disappear while the new request runs.
		list.clear();
		if(listAdapter!=null){
			listAdapter.notifyDataSetChanged();
		}
		selectIndex=0;
    	getExperts("1", "0");
		// The indicators stop after a fixed 2000 ms, not when the response arrives.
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
		// Saves the scroll position, because showList replaces the adapter and would otherwise
		// jump to the top.
		selectIndex=xListView.getFirstVisiblePosition();
		getExperts(String.valueOf(page), "1");
		 mHandler.postDelayed(new Runnable() {
	         @Override
	         public void run() {
	        	 onLoad();
	         }
	     }, 2000);
	}
	
    
    private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener
	{
        @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
        	// position is offset by one for the list header
        	ExpertEntity item = list.get(position-1);
        	Bundle bundle = new Bundle();
        	bundle.putSerializable("detail", item);
        	startActivity(ExpertDetailActivity.class, bundle);
        }
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		if(listAdapter!=null){
			listAdapter.notifyDataSetChanged();
		}
	}
}
