/*
 * Shows one shop, passed in as a serialized ShoperEntity. It fills in the name, contact, location,
 * phone and cover image, then posts a request that loads the shop's goods into a grid. The three
 * info rows share one click listener that branches on view id: pictures opens the gallery,
 * location builds a one-point JSON list for OverlayPointActivity, and call dials the shop. init
 * runs from onCreate and again from every onResume, so the page is refilled and the goods are
 * requested again each time the screen returns. A successful response replaces the list field, and
 * the grid's item listener reads from that same field.
 */
package com.orange.scc.activity.main.found;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.orange.android.base.BaseActivity;
import com.orange.android.view.HeaderNewLayout;
import com.orange.common.tools.HttpUtil;
import com.orange.common.tools.LogUtil;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.activity.common.gallery.GalleryActivity;
import com.orange.scc.adapter.ShopGoodsListAdapter;
import com.orange.scc.entity.GoodsEntity;
import com.orange.scc.entity.LocationEntity;
import com.orange.scc.entity.PhotoEntity;
import com.orange.scc.entity.ShoperEntity;
import com.orange.scc.listener.AnimateFirstDisplayListener;

import java.util.ArrayList;
import java.util.List;

public class ShopDetailActivity extends BaseActivity {
	private HeaderNewLayout mHeaderLayout;
	private ScrollView sv_shop_detail;
	private LinearLayout ll_pics,ll_location,ll_call;
	private ImageView img_info_pic,img_info_more_pic,img_more_location;
	private TextView tv_info_name,tv_info_connect,tv_info_location,tv_info_goods_tip;
	private GridView gv_goods;
	
	private ShopGoodsListAdapter listAdapter;
	private List<GoodsEntity> list = new ArrayList<GoodsEntity>();
	/**
	 * Null when the extras lack "shop". initShopInfo, and with it the goods request, runs only
	 * when it is set.
	 */
	private ShoperEntity s;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Built once per instance; both the empty-URI and the failure cases fall back to the default
	 * shop icon.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.ic_shop_default)//imgUri为空或不正确时的显示
	.showImageOnFail(R.drawable.ic_shop_default)//设置图片加载或解码过程中发生错误显示的图片
	.cacheInMemory(true)//设置下载的图片是否缓存在内存中
	.cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
	.considerExifParams(true)  //是否考虑JPEG图像EXIF参数（旋转，翻转）
	.displayer(new RoundedBitmapDisplayer(0))//可以设置圆角或厚度扩散
	.build();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_detail);
		Bundle b = getIntent().getExtras();
		if(b != null){
			s = (ShoperEntity) b.getSerializable("shop");
		}
		
		initViews();
		initEvents();
		
		init();
	}

	@Override
	protected void initViews() {
		mHeaderLayout = (HeaderNewLayout) findViewById(R.id.shop_detail_header);
		mHeaderLayout.initStyle(HeaderNewLayout.HeaderNewStyle.LEFT_TITLE);
		mHeaderLayout.setLeftBtnText("返回");
		mHeaderLayout.setDefaultTitle("渔需店详情");
		mHeaderLayout.setTitleBackground(getResources().getColor(R.color.new_blue));
		
		sv_shop_detail = (ScrollView) findViewById(R.id.shop_detai_scroll_view);
		ll_pics = (LinearLayout) findViewById(R.id.shop_detail_info_pics_ll);
		img_info_pic = (ImageView) findViewById(R.id.shop_detail_info_pic_img);
		img_info_more_pic = (ImageView) findViewById(R.id.shop_detail_info_pic_more_img);
		tv_info_name = (TextView) findViewById(R.id.shop_detail_info_name_tv);
		tv_info_connect = (TextView) findViewById(R.id.shop_detail_info_connect_tv);
		tv_info_location = (TextView) findViewById(R.id.shop_detail_info_location_tv);
		tv_info_goods_tip = (TextView) findViewById(R.id.shop_detail_goods_tip);
		ll_location = (LinearLayout) findViewById(R.id.shop_detail_info_location_ll);
		img_more_location = (ImageView) findViewById(R.id.shop_detail_info_location_more_img);
		ll_call = (LinearLayout) findViewById(R.id.shop_detail_info_call_ll);
		gv_goods = (GridView) findViewById(R.id.shop_detail_goods_gv);
	}

	@Override
	protected void initEvents() {
		mHeaderLayout.setOnLeftButtonClickListener(new HeaderNewLayout.onLeftButtonClickListener() {
					@Override
					public void onClick() {
						finish();
					}
				});
		
		ll_pics.setOnClickListener(new ShopDetailOnClickListener());
		ll_location.setOnClickListener(new ShopDetailOnClickListener());
		ll_call.setOnClickListener(new ShopDetailOnClickListener());
	}
	
	public class ShopDetailOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// One listener class serves all three rows and dispatches on the clicked view's id.
			int rid = v.getId();
			switch(rid){
			case R.id.shop_detail_info_pics_ll:
				// The gallery opens only when face images exist. image_type is added only if imgs
				// is non-empty, and imgs may have been filled from verifyImgs in initShopInfo.
				if(s != null && StringUtil.isNotEmptyString(s.getFaceImgs())){
					Bundle bundle = new Bundle();
					bundle.putInt("position", 0);
					if(s.getImgs().size() > 0){
						bundle.putString("image_type", "image_album");
					}
					
					PhotoEntity pics = new PhotoEntity(s.getFaceImgs());

					bundle.putSerializable("detail", pics);
					startActivity(GalleryActivity.class, bundle);
				}
				break;
			case R.id.shop_detail_info_location_ll:
				// Builds a one-point list marked "local", so OverlayPointActivity's getLocalPoint
				// selects this point first.
				Bundle bundle = new Bundle();
				List<ShoperEntity> shops = new ArrayList<ShoperEntity>();
				List<LocationEntity> _list = new ArrayList<LocationEntity>();
				
				if(s != null){
					LocationEntity point = new LocationEntity();
					if(s != null){
						point.setId(s.getId());
						point.setLatitude(String.valueOf(s.getLat()));
						point.setLongitude(String.valueOf(s.getLng()));
					}
					// Takes the address from the on-screen text, which initShopInfo set from the
					// address or else from location.
					point.setAddress(tv_info_location.getText().toString());
					point.setName(s.getShopName());
					point.setStatus("local");
					if(StringUtil.isNotEmptyList(s.getImgs())){
						if(s.getImgs().size() > 0){
							point.setPic(s.getImgs().get(0));
						}
					}
					_list.add(point);
					shops.add(s);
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

				// Both lists are sent as JSON strings, which OverlayPointActivity reads back with
				// getString and parses.
				bundle.putSerializable("points", new Gson().toJson(_list));
				bundle.putSerializable("shops", new Gson().toJson(shops));
				startActivity(OverlayPointActivity.class,
						bundle);
				break;
			case R.id.shop_detail_info_call_ll:
				if(s != null && StringUtil.isNotEmptyString(s.getTelPhone())){
					// ACTION_CALL places the call directly rather than opening the dialer, which
					// requires the CALL_PHONE permission.
					Intent call = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+s.getTelPhone()));   
					startActivity(call);
				}
				break;
			default:
				break;
			}
		}
		
	}

	protected void init() {
		// Returns the scroll view to the top every time init runs, including on resume.
		sv_shop_detail.fullScroll(ScrollView.FOCUS_UP);
		initShopInfo();
	}
	
	private void initShopInfo(){
		if(s != null){
			if(StringUtil.isNotEmptyString(s.getShopName())){
				tv_info_name.setText(s.getShopName());
			}
			if(StringUtil.isNotEmptyString(s.getAccount())){
				tv_info_connect.setText(s.getAccount());
				tv_info_connect.setVisibility(View.VISIBLE);
			}
			// The location row shows only if at least one coordinate is present and either the
			// address or the location text is non-empty; the address is preferred.
			if(s.getLat() != null || s.getLng() != null){
				if(StringUtil.isEmpty(s.getAddress()) && StringUtil.isEmpty(s.getLocation())){
					ll_location.setVisibility(View.GONE);
				}else{
					ll_location.setVisibility(View.VISIBLE);
					if(StringUtil.isNotEmptyString(s.getAddress())){
						tv_info_location.setText(s.getAddress());
					}else if(StringUtil.isNotEmptyString(s.getLocation())){
						tv_info_location.setText(s.getLocation());
					}
				}
				
			}else{
				ll_location.setVisibility(View.GONE);
			}
			
			if(StringUtil.isNotEmptyString(s.getTelPhone())){
				ll_call.setVisibility(View.VISIBLE);
			}else{
				ll_call.setVisibility(View.GONE);
			}
			
			// The first image is the cover. The "more" icon appears only when there are two or
			// more images; INVISIBLE keeps its space in the layout.
			if(StringUtil.isNotEmptyList(s.getImgs())){
				imageLoader.displayImage(s.getImgs().get(0), img_info_pic,
						options, animateFirstListener);
				
				if(s.getImgs().size() > 1){
					img_info_more_pic.setVisibility(View.VISIBLE);
				}else{
					img_info_more_pic.setVisibility(View.INVISIBLE);
				}
			}else{
				if(StringUtil.isNotEmptyString(s.getVerifyImgs())){
					// When imgs is empty, the comma-separated verifyImgs string becomes imgs and
					// is stored back into s, so later clicks see it. For example, "a,b" gives two
					// images and shows the "more" icon.
					String[] _pics = s.getVerifyImgs().split(",");
					List<String> imgs = new ArrayList<String>();
					for(int i=0;i<_pics.length;i++){
						imgs.add(_pics[i]);
					}
					s.setImgs(imgs);
					imageLoader.displayImage(s.getImgs().get(0), img_info_pic,
							options, animateFirstListener);
					
					if(s.getImgs().size() > 1){
						img_info_more_pic.setVisibility(View.VISIBLE);
					}else{
						img_info_more_pic.setVisibility(View.INVISIBLE);
					}
				}
			}
			
			// The goods are requested again every time initShopInfo runs.
			getShopGoodsInfo();
		}
	}
	
	private void getShopGoodsInfo(){
		RequestParams params = new RequestParams();  
	    params.put("method", "getGoods");
	    params.put("shopId", s.getId());
	    HttpUtil.post("http://www.fishery-shop.example/shop/app.do", params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String content) {
				LogUtil.info("getGoods content:" + content);
                // The list is cleared first. If the body is empty, showGoodInfo is not called and
                // the grid keeps its current adapter and visibility.
                list.clear();
                if (StringUtil.isNotEmptyString(content)) {    
            	     // The parsed list replaces the field; the TypeToken keeps GoodsEntity as the
            	     // element type.
            	     list = new Gson().fromJson(content, new TypeToken<List<GoodsEntity>>() {}.getType()); 
            	     showGoodInfo();
                }
			}
			
			@Override
			public void onFailure(Throwable error) {
				// On failure, the loading dialog is dismissed and a server-error toast is shown;
				// the list keeps its contents.
				dismissLoadingDialog();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.tip_error_server), Toast.LENGTH_SHORT).show();
			}
	    	
	    } );
	}
	
	private void showGoodInfo(){
		if(list != null && list.size() > 0){
			// Each item's comma-separated pics string is split into its imgs list before the
			// adapter receives it.
			for(GoodsEntity g :list){
				if(StringUtil.isNotEmptyString(g.getPics())){
					String[] _pics = g.getPics().split(",");
					List<String> _imgs = new ArrayList<String>();
					for(int i=0;i<_pics.length;i++){
						_imgs.add(_pics[i]);
					}
					g.setImgs(_imgs);
				}
			}
			listAdapter = new ShopGoodsListAdapter(this);
			listAdapter.setList(list);
			gv_goods.setAdapter(listAdapter);
			gv_goods.setOnItemClickListener(new OnGvItemClickListenerImpl());
			// Must run after setAdapter, because the height is measured from the adapter's views.
			setListViewHeightBasedOnChildren(gv_goods);
			gv_goods.setVisibility(View.VISIBLE);
		}else{
			gv_goods.setVisibility(View.GONE);
			tv_info_goods_tip.setText("店家比较懒，什么商品也没添加~");
		}
	}

	/**
	 * 设置GridView大小
	 * @param gv
	 */
	@SuppressLint("NewApi")
	public void setListViewHeightBasedOnChildren(GridView gv) {  
	     ListAdapter listAdapter = gv.getAdapter();  
	     if (listAdapter == null) { 
	         return;  
	     }  
	     // Sets a fixed grid height from its rows, treating the grid as two items per row. Only
	     // the first row-count item views are measured, and each stands in for a whole row.
	     int totalHeight = 0;
	     int row = 0;
	     // Rows are count divided by two, rounded up. For example, 5 items give 3 rows, so the
	     // height is the sum of items 0 to 2 plus two vertical spacings.
	     if(listAdapter.getCount() % 2 == 0){
	    	 row = listAdapter.getCount() / 2;
	     }else{
	    	 row = listAdapter.getCount() / 2 + 1;
	     }
	     for (int i = 0; i < row; i++) {
	         View listItem = listAdapter.getView(i, null, gv); 
	         // 计算子项View 的宽高
	         listItem.measure(0, 0);
	         totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
	     }  
	   
	     ViewGroup.LayoutParams params = gv.getLayoutParams();  
	     params.height = totalHeight + (gv.getVerticalSpacing() * (row - 1));  
	     gv.setLayoutParams(params);  
	}
	
	/**
	 * GridView项的点击事件实现
	 */
	public class OnGvItemClickListenerImpl implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			 
			// 获取商品数据实体
			GoodsEntity item = list.get(position);
			
			Bundle bundle = new Bundle();
			bundle.putSerializable("good", item);// 传入GoodsEntity 实体给下一页
			startActivity(GoodsDetailActivity.class,
					bundle);
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// On first launch init runs twice, once from onCreate and once here, so the goods request
		// is sent twice.
		init();
	}
	
}
