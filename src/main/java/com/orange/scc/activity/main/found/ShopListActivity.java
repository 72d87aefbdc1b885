/*
 * Shows the nearby tackle shops returned by the shop service in a pull-to-refresh list. getShopers
 * posts a page number, a head/foot flag and the application's stored coordinates, province and
 * city. Its success callback replaces the shared list field and calls showList, which derives
 * image lists and distances, builds a new adapter and toggles the no-data area. onRefresh and
 * onLoadMore set page and selectIndex before each request, and onLoad stops the list's indicators
 * two seconds later. The tip bar sends the loaded shops, converted to map points, to
 * OverlayPointActivity, and tapping a row opens ShopDetailActivity.
 */
package com.orange.scc.activity.main.found;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orange.android.base.BaseActivity;
import com.orange.android.view.HeaderNewLayout;
import com.orange.android.view.xlist.XListView;
import com.orange.common.tools.HttpUtil;
import com.orange.common.tools.LogUtil;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.adapter.ShoperListAdapter;
import com.orange.scc.entity.LocationEntity;
import com.orange.scc.entity.ShoperEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

//展示附近渔具店
public class ShopListActivity extends BaseActivity implements XListView.IXListViewListener{
	
	/**
	 * Tip bar made visible in init; tapping it opens the map view of the loaded shops.
	 */
	private LinearLayout ll_tip;
	
	private HeaderNewLayout mHeaderLayout;

	//增加Listview刷新功能需要用到的对象
	private XListView xListView;		
	private ShoperListAdapter listAdapter;
	private Handler mHandler;

	//无数据时显示区域
	private RelativeLayout nodataArea;
	/**
	 * One-based page count; showList compares the list size with page * 10 to decide whether
	 * pull-to-load stays enabled.
	 */
	private int page = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expert_list);
		initViews();
		initEvents();
		// init runs last because it shows ll_tip, and its request callback uses xListView and
		// nodataArea, which initViews must already have looked up.
		init();
	}
	
	@Override
	protected void initViews() {
		mHeaderLayout = (HeaderNewLayout) findViewById(R.id.expert_list_header);
		mHeaderLayout.initStyle(HeaderNewLayout.HeaderNewStyle.LEFT_TITLE);
		mHeaderLayout.setLeftBtnText(getResources().getString(R.string.tx_back));
		mHeaderLayout.setDefaultTitle("附近渔需店");
		mHeaderLayout.setTitleBackground(getResources().getColor(R.color.new_blue));
		
		ll_tip = (LinearLayout) findViewById(R.id.expert_list_tip_ll);
		
		xListView = (XListView) findViewById(R.id.expert_list_lv);
		xListView.setPullLoadEnable(true);
		
		nodataArea = (RelativeLayout) findViewById(R.id.expert_list_nodata);
		nodataArea.setVisibility(View.GONE);
		
		mHandler = new Handler();
	}
	
	@Override
	protected void initEvents() {
		mHeaderLayout.setOnLeftButtonClickListener(new HeaderNewLayout.onLeftButtonClickListener() {
			@Override
			public void onClick() {
				ShopListActivity.this.finish();
			}
		});
		
		xListView.setXListViewListener(this);
		
		ll_tip.setOnClickListener(new LocationOnClickListener());
	}
	
	protected void init() {
		ll_tip.setVisibility(View.VISIBLE);
		//查询
		getShopers("1","0");
	}

	/**
	 * Shared by the request callback, showList, both click listeners and onRefresh; each
	 * successful response replaces it with a newly parsed list rather than appending to it.
	 */
	List<ShoperEntity> list = new ArrayList<ShoperEntity>();
	/**
	 * _page is the page number as text; headFootFlg is "0" from init and onRefresh and "1" from
	 * onLoadMore. The loading dialog shown here is dismissed in both callbacks, and an empty
	 * response body leaves list and the screen unchanged.
	 */
	private void getShopers(String _page, String headFootFlg){
		RequestParams params = new RequestParams();
		params.put("method", "getShopers");
		params.put("page", _page);
		params.put("headFootFlg", headFootFlg);
		params.put("lat", mApplication.lat);
		params.put("lng", mApplication.lng);
		params.put("province", mApplication.provinceStr);
		params.put("city", mApplication.cityStr);
		showLoadingDialog("正在加载数据");
		HttpUtil.post("http://www.app-host.example/orange/shop/app.do", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				LogUtil.info("ShopListActivity content=" + content);
				dismissLoadingDialog();
				if(StringUtil.isNotEmptyString(content)){
					list.clear();
					list = new Gson().fromJson(content,
							new TypeToken<List<ShoperEntity>>() {
							}.getType());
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
		// The first branch fills in derived fields for each shop before passing list to a new
		// adapter; otherwise the list is hidden and the no-data area is shown.
		if(StringUtil.isNotEmptyList(list) && list.size() > 0){
			xListView.setVisibility(View.VISIBLE);
			nodataArea.setVisibility(View.GONE);

			for (ShoperEntity shop : list) {
				// faceImgs holds comma-separated names, e.g. "a.jpg,b.jpg" becomes imgs ["a.jpg",
				// "b.jpg"]; the first entry is later used as the map pin picture.
				if(StringUtil.isNotEmptyString(shop.getFaceImgs())){
					String[] _pics = shop.getFaceImgs().split(",");
					List<String> _imgs = new ArrayList<String>();
					for (int i = 0; i < _pics.length; i++) {
						_imgs.add(_pics[i]);
					}
					shop.setImgs(_imgs);
				}
				
				// Distances are computed only when the application holds both coordinates;
				// otherwise each shop keeps the distance it was parsed with.
				if (StringUtil.isNotEmptyString(mApplication.lat)
						&& StringUtil
								.isNotEmptyString(mApplication.lng)) {
					LatLng currentP = new LatLng(
							Double.valueOf(mApplication.lat),
							Double.valueOf(mApplication.lng));
					if (StringUtil.isNotEmptyString(String.valueOf(shop.getLat()))
							&& StringUtil.isNotEmptyString(String.valueOf(shop
									.getLng()))) {
						LatLng shopP = new LatLng(Double.valueOf(shop.getLat()),
								Double.valueOf(shop.getLng()));
						// Straight-line distance from the current position to the shop, as
						// computed by Baidu's DistanceUtil, stored as the text of the double.
						shop.setDistance(String.valueOf(DistanceUtil
								.getDistance(currentP, shopP)));
					} else {
						shop.setDistance("");
					}
				}
			}
			
			xListView.setItemsCanFocus(false);
			listAdapter = new ShoperListAdapter(this);
			listAdapter.setList(list);
			xListView.setAdapter(listAdapter);
			xListView.setPullLoadEnable(true);
			xListView.setXListViewListener(this);
			mHandler = new Handler();
			
			// For example, on page 2 a list of 15 shops gives 15 < 20 and disables pull-to-load,
			// while a list of 20 keeps it on.
			if(list.size() < page * 10){
				xListView.setPullLoadEnable(false);
			}
			// setAdapter was just called with a new adapter, so this scrolls back to the row saved
			// by onLoadMore, or to the top after a refresh.
			xListView.setSelectionFromTop(selectIndex, 0);
			
			xListView.setOnItemClickListener(new OnItemClickListenerImpl());
		}else{
			xListView.setVisibility(View.GONE);
			nodataArea.setVisibility(View.VISIBLE);
		}
	}
	
	//设置停止刷新
	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		// Runs from a delayed runnable rather than from the response, so the indicators stop two
		// seconds after the request starts, whether or not a response has arrived.
		xListView.stopRefresh();
		xListView.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String refreshTime = formatter.format(curDate);		
		xListView.setRefreshTime(refreshTime);
	}
	
	private int selectIndex = 0;
	//增加下拉刷新事件
	@Override
	public void onRefresh() {
		// Clearing list and notifying the existing adapter empties the visible rows while page 1
		// is fetched again.
		page = 1;
		list.clear();
		if(listAdapter != null){
			listAdapter.notifyDataSetChanged();
		}
		selectIndex = 0;
		
		getShopers("1","0");
		
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}
	
	//上拉加载事件
	@Override
	public void onLoadMore() {
		page += 1;
		// Saved so that showList can return to this row after it rebuilds the adapter.
		selectIndex = xListView.getFirstVisiblePosition();
		getShopers(String.valueOf(page),"1");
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
			if(listAdapter != null){
				listAdapter.notifyDataSetChanged();
			}
		}
	
	private class OnItemClickListenerImpl implements
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Clicked positions run one ahead of list indices, so position 1 opens element 0.
			ShoperEntity item = list.get(position - 1); 
			
			Bundle bundle = new Bundle();
			bundle.putSerializable("shop", item);
			startActivity(ShopDetailActivity.class, bundle);
		}
	}
	
	public class LocationOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			Bundle bundle = new Bundle();
			List<LocationEntity> _list =  new ArrayList<LocationEntity>();
			// With shops loaded, the first shop is marked "local" and the rest "remote". With none
			// loaded, a single "local" point is sent, built from the application's current
			// location and address and with an empty id.
			if (list != null && list.size() > 0){
				for (int i = 0; i < list.size(); i++) {
					ShoperEntity e = list.get(i);
					LocationEntity point = new LocationEntity();
					point.setId(e.getId());
					point.setLatitude(String.valueOf(e.getLat()));
					point.setLongitude(String.valueOf(e.getLng()));
					point.setAddress(e.getLocation());
					point.setName(e.getShopName());
					if(i == 0){
						point.setStatus("local");
					}else{
						point.setStatus("remote");
					}
					if(StringUtil.isNotEmptyList(e.getImgs()) && e.getImgs().size() > 0){
						point.setPic(e.getImgs().get(0));
					}
					_list.add(point);
				}
			}else{
				LocationEntity point = new LocationEntity();
				point.setLatitude(mApplication.lat);
				point.setLongitude(mApplication.lng);
				point.setAddress(mApplication.addressStr);
				point.setName("当前位置");
				point.setStatus("local");
				point.setId("");
				_list.add(point);
			}
			// Both the points and the shop list travel to the map screen as JSON strings.
			bundle.putSerializable("points", new Gson().toJson(_list));
			bundle.putSerializable("shops", new Gson().toJson(list));
			startActivity(OverlayPointActivity.class, bundle);
		}
	}
}
