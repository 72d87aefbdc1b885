/*
 * Shows map points on a local HTML page inside a WebView, with a tappable info panel for the
 * selected point. The point and shop lists arrive as JSON strings in the launch extras. init
 * parses them and picks the point whose status is "local" (or else the first) as the starting
 * selection. It also exposes this activity to page script under the name "Maps". The page reads
 * the raw point JSON through getLocationData and reports a tapped point through setLocationData,
 * which refreshes the panel. Tapping the panel finds the shop with the same id and opens its
 * detail screen.
 */
package com.orange.scc.activity.main.found;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.orange.android.base.BaseActivity;
import com.orange.android.view.HeaderNewLayout;
import com.orange.common.tools.LogUtil;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.entity.LocationEntity;
import com.orange.scc.entity.ShoperEntity;
import com.orange.scc.listener.AnimateFirstDisplayListener;

import java.util.ArrayList;
import java.util.List;

public class OverlayPointActivity extends BaseActivity{
	private HeaderNewLayout mHeaderLayout;
	private WebView webView;
	private ImageView img_pic;
	private TextView tv_name,tv_address;
	private LinearLayout ll_info;
	
	/**
	 * Raw JSON strings from the extras; points is also handed back unchanged to the page script.
	 */
	private String points,shops;
	private List<LocationEntity> list = new ArrayList<LocationEntity>();
	/**
	 * Starts as an empty entity so the panel and shop lookup always have a target. setLocationData
	 * overwrites the fields of this same instance rather than replacing it.
	 */
	private LocationEntity selectedPoint = new LocationEntity();
	/**
	 * Stays empty when no shops extra is given, so getShopInfo then returns a blank ShoperEntity.
	 */
	private List<ShoperEntity> shopList = new ArrayList<ShoperEntity>();
	private String url = "file:///android_asset/map/mark.html";
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private DisplayImageOptions options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_points);
		
		// 使用ImageLoader
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_shop_default)
		.showImageOnFail(R.drawable.ic_shop_default)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(0))
		.build();
		
		// With no extras, points and shops stay null and init skips both parses.
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			points = b.getString("points");
			LogUtil.info("OverlayPointActivity points=" + points);
			shops = b.getString("shops");
		}
		
		// Views must be looked up before init, because init uses webView and the panel views.
		initViews();
		initEvents();
		
		init();
	}

	@Override
	protected void initViews() {
		mHeaderLayout = (HeaderNewLayout) findViewById(R.id.overlay_point_header);
		mHeaderLayout.initStyle(HeaderNewLayout.HeaderNewStyle.LEFT_TITLE);
		mHeaderLayout.setLeftBtnText(getResources().getString(R.string.tx_back));
		mHeaderLayout.setDefaultTitle("附近渔需店");
		mHeaderLayout.setTitleBackground(getResources().getColor(R.color.new_blue));
		
		webView = (WebView) findViewById(R.id.map_points_webview);
		img_pic = (ImageView) findViewById(R.id.overlay_point_pic_img);
		tv_name = (TextView) findViewById(R.id.overlay_point_name_tv);
		tv_address = (TextView) findViewById(R.id.overlay_point_address_tv);
		
		ll_info = (LinearLayout) findViewById(R.id.overlay_point_shop_info_ll);
	}

	@Override
	protected void initEvents() {
		mHeaderLayout.setOnLeftButtonClickListener(new HeaderNewLayout.onLeftButtonClickListener() {
					@Override
					public void onClick() {
						finish();
					}
				});
		
		ll_info.setOnClickListener(new InfoOnClickListener());
	}

	public class InfoOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			// If no shop id matches the selected point, a new empty ShoperEntity is sent on.
			ShoperEntity item = getShopInfo(shopList,selectedPoint);
			
			Bundle bundle = new Bundle();
			bundle.putSerializable("shop", item);// 传入ShoperEntity 价值实体给下一页
			startActivity(ShopDetailActivity.class,
					bundle);
		}
		
	}
	
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void init() {
		if (StringUtil.isNotEmptyString(points)) {
			// The TypeToken keeps the list's element type so Gson builds LocationEntity objects.
			list = new Gson().fromJson(points, new TypeToken<List<LocationEntity>>() {}.getType());  
			selectedPoint = getLocalPoint(list);
			
			// init runs on the main thread from onCreate, so runOnUiThread applies the panel
			// update at once.
			this.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					setShopInfo(selectedPoint);
				}
				
			});
		}
		if (StringUtil.isNotEmptyString(shops)) {
			shopList = new Gson().fromJson(shops, new TypeToken<List<ShoperEntity>>() {}.getType());  
		}
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);// 支持js
		webView.getSettings().setBuiltInZoomControls(false);
		/** 开放本地接口 */
		webView.addJavascriptInterface(this, "Maps");
		if (webView != null) {
			// 重写WebViewClient类
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
				}
			});
		}
		loadUrl(url);
	}
	
	public void loadUrl(String url){
		if(webView != null){
			webView.loadUrl(url);
			webView.reload();
		}
		
	}
	
	/**
	 * Returns the first entry whose status is "local", or else element 0. For example, with
	 * statuses [null, "local"] it returns the second entry.
	 */
	private LocationEntity getLocalPoint(List<LocationEntity> _list){
		LocationEntity point = _list.get(0);
		for(LocationEntity e:_list){
			if(("local").equals(e.getStatus())){
				point = e;
				break;
			}
		}
		return point;
	}
	
	/**
	 * The panel shows only when the point has a non-empty id. A point with an empty id, such as
	 * the current-position point built by ShopDetailActivity, hides it. An empty name or address
	 * leaves the text from the previously shown point.
	 */
	private void setShopInfo(LocationEntity e){
		if(StringUtil.isNotEmptyString(e.getId())){
			ll_info.setVisibility(View.VISIBLE);
			if (StringUtil.isNotEmptyString(e.getPic())) {
				img_pic.setVisibility(View.VISIBLE);
				imageLoader.displayImage(e.getPic(), img_pic,
						options, animateFirstListener);
			}else{
				img_pic.setVisibility(View.GONE);
			}
			if(StringUtil.isNotEmptyString(e.getName())){
				tv_name.setText(e.getName());
			}
			if(StringUtil.isNotEmptyString(e.getAddress())){
				tv_address.setText(e.getAddress());
			}
		}else{
			ll_info.setVisibility(View.GONE);
		}
	}

	/** 本地接口，js用，获取经纬度数据 */
	@JavascriptInterface
	public String getLocationData() {
		return points;
	}
	/**
	 * 本地接口，js用，将选中点位的信息回传过来
	 * 
	 * @param data
	 */
	@JavascriptInterface
	public void setLocationData(String data) {
		// data 格式：id;pic;name;address;latitude;longitude
		if (StringUtil.isNotEmptyString(data)) {
			// Fields are taken by position in the order given in the comment above, so the page
			// must send all six in that order.
			String[] _data = data.split(";");
			selectedPoint.setId(_data[0]);
			selectedPoint.setPic(_data[1]);
			selectedPoint.setName(_data[2]);
			selectedPoint.setAddress(_data[3]);
			selectedPoint.setLatitude(_data[4]);
			selectedPoint.setLongitude(_data[5]);

			// Script-interface calls arrive on a WebView worker thread, so the views are updated
			// on the main thread.
			this.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					setShopInfo(selectedPoint);
				}
				
			});
		}
	}

	/** 弹出提示 */
	@JavascriptInterface
	public void showAlert(String data) {
		showCustomToast(data);
	}
	
	/**
	 * Linear search by id; the first match wins, and the default is a new empty entity.
	 */
	private ShoperEntity getShopInfo(List<ShoperEntity> shopL,LocationEntity loc){
		ShoperEntity shop = new ShoperEntity();
		
		for(ShoperEntity e : shopL){
			if(e.getId().equals(loc.getId())){
				shop = e;
				break;
			}
		}
		
		return shop;
	}
}
