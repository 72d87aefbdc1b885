/*
 * Shows the shop passed in the "shop" extra, its logo, name and goods list, and links to editing
 * the shop or adding and editing goods. onResume reloads the goods from the server each time the
 * screen returns, so changes made in AddGoodsActivity appear on return. Editing shop info starts
 * AddShopActivity with request code 100, and a returned "result" shop replaces s and redraws the
 * header. Each server response replaces list, and the row edit buttons index into that list.
 */
package com.orange.scc.activity.main.found;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.orange.android.view.CircularImage;
import com.orange.android.view.HeaderNewLayout;
import com.orange.common.tools.HttpUtil;
import com.orange.common.tools.LogUtil;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.adapter.GoodsListAdapter;
import com.orange.scc.entity.GoodsEntity;
import com.orange.scc.entity.ShoperEntity;
import com.orange.scc.listener.AnimateFirstDisplayListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的店铺：店铺信息、商品列表、添加/修改商品
 */
public class MyShopActivity extends BaseActivity {
	private HeaderNewLayout mHeaderLayout;
	private CircularImage cimg_logo;
	private TextView tv_name;
	private LinearLayout ll_info_edit, ll_good_add;
	private ListView lv_goods;
	private TextView tv_goods_nodata;

	private GoodsListAdapter listAdapter;
	/**
	 * Replaced wholesale by each successful fetch, so a position stored in a row tag refers to the
	 * latest response.
	 */
	private List<GoodsEntity> list = new ArrayList<GoodsEntity>();
	/**
	 * Null when no "shop" extra was passed; then neither the header nor the goods are loaded.
	 */
	private ShoperEntity s;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * The logo falls back to the default shop image when its address is empty or loading fails;
	 * loaded images are cached both in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.ic_shop_default)// imgUri为空或不正确时的显示
			.showImageOnFail(R.drawable.ic_shop_default)// 设置图片加载或解码过程中发生错误显示的图片
			.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
			.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
			.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
			.displayer(new RoundedBitmapDisplayer(0))// 可以设置圆角或厚度扩散
			.build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_my);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			s = (ShoperEntity) b.getSerializable("shop");
		}

		initViews();
		initEvents();

		init();
	}

	@Override
	protected void initViews() {
		mHeaderLayout = (HeaderNewLayout) findViewById(R.id.shop_my_header);
		mHeaderLayout.initStyle(HeaderNewLayout.HeaderNewStyle.LEFT_TITLE);
		mHeaderLayout.setLeftBtnText(getResources().getString(R.string.tx_back));
		mHeaderLayout.setDefaultTitle("我的店铺");
		mHeaderLayout.setTitleBackground(getResources().getColor(R.color.new_blue));

		cimg_logo = (CircularImage) findViewById(R.id.shop_my_logo_cimg);
		tv_name = (TextView) findViewById(R.id.shop_my_name_tv);
		ll_info_edit = (LinearLayout) findViewById(R.id.shop_my_info_edit_ll);
		ll_good_add = (LinearLayout) findViewById(R.id.shop_my_good_add_ll);
		lv_goods = (ListView) findViewById(R.id.shop_my_goods_listView);
		tv_goods_nodata = (TextView) findViewById(R.id.shop_my_goods_nodata);
	}

	@Override
	protected void initEvents() {
		mHeaderLayout.setOnLeftButtonClickListener(new HeaderNewLayout.onLeftButtonClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});

		ll_info_edit.setOnClickListener(new MyShopOnClickListener());
		ll_good_add.setOnClickListener(new MyShopOnClickListener());
	}

	/**
	 * One handler serves both clickable rows and dispatches on the view id.
	 */
	public class MyShopOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int rid = v.getId();
			switch (rid) {
			case R.id.shop_my_info_edit_ll:
				// 修改店铺信息，返回修改后的店铺
				Intent intent_edit = new Intent(MyShopActivity.this, AddShopActivity.class);
				Bundle bundle_edit = new Bundle();
				bundle_edit.putSerializable("shop", s);
				intent_edit.putExtras(bundle_edit);
				// Request code 100 is the one matched in onActivityResult.
				startActivityForResult(intent_edit, 100);
				break;
			case R.id.shop_my_good_add_ll:
				Bundle bundle = new Bundle();
				bundle.putSerializable("shop", s);
				// No result is expected here; onResume fetches the goods again on return.
				startActivity(AddGoodsActivity.class, bundle);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 商品"编辑"单击事件（tag为商品所在行）
	 */
	public void editOnClick(View v) {
		// The Integer tag is a position in list; for example, tag 2 sends the third goods item
		// together with the shop.
		int index = (Integer) v.getTag();
		LogUtil.info("MyShop goods edit Clicked index = " + index);
		Bundle bundle = new Bundle();
		bundle.putSerializable("shop", s);
		bundle.putSerializable("goods", list.get(index));
		startActivity(AddGoodsActivity.class, bundle);
	}

	private void init() {
		if (s != null) {
			tv_name.setText(s.getShopName());
			// faceImgs is comma-separated and only the first address is shown; for example
			// "a.jpg,b.jpg" displays a.jpg.
			if (StringUtil.isNotEmptyString(s.getFaceImgs())) {
				imageLoader.displayImage(s.getFaceImgs().split(",")[0], cimg_logo, options,
						animateFirstListener);
			}
		}
	}

	/**
	 * Posts method=getGoods with the shop id, so s must be non-null; onResume checks that before
	 * calling.
	 */
	private void getShopGoodsInfo() {
		RequestParams params = new RequestParams();
		params.put("method", "getGoods");
		params.put("shopId", s.getId());
		HttpUtil.post("http://www.seafood-shop.example/shop/app.do", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				LogUtil.info("getGoods content:" + content);
				// The old list is cleared first, so an empty response leaves no goods to show.
				list.clear();
				if (StringUtil.isNotEmptyString(content)) {
					// Gson returns a new list, which replaces the field instead of filling the
					// cleared one.
					list = new Gson().fromJson(content, new TypeToken<List<GoodsEntity>>() {
					}.getType());
				}
				// showGoodInfo handles both a filled result and an empty one.
				showGoodInfo();
			}

			@Override
			public void onFailure(Throwable error) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.tip_error_server),
						Toast.LENGTH_SHORT).show();
			}

		});
	}

	private void showGoodInfo() {
		// A null or empty list hides the ListView and shows the no-data text instead.
		if (list != null && list.size() > 0) {
			for (GoodsEntity g : list) {
				if (StringUtil.isNotEmptyString(g.getPics())) {
					// For example, pics "1.jpg,2.jpg" becomes imgs [1.jpg, 2.jpg]; items with
					// empty pics get no imgs set here.
					String[] _pics = g.getPics().split(",");
					List<String> _imgs = new ArrayList<String>();
					for (int i = 0; i < _pics.length; i++) {
						_imgs.add(_pics[i]);
					}
					g.setImgs(_imgs);
				}
			}
			// A new adapter is built for every fetch rather than refreshing the old one.
			listAdapter = new GoodsListAdapter(this);
			listAdapter.setList(list);
			lv_goods.setAdapter(listAdapter);
			lv_goods.setVisibility(View.VISIBLE);
			tv_goods_nodata.setVisibility(View.GONE);
		} else {
			lv_goods.setVisibility(View.GONE);
			tv_goods_nodata.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both codes must be 100, so AddShopActivity has to return its edited shop under "result".
		if (requestCode == 100 && resultCode == 100) {
			ShoperEntity result = (ShoperEntity) data.getExtras().getSerializable("result");
			// A null result leaves the current shop and header as they are.
			if (result != null) {
				s = result;
				init();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs after onCreate and on every return to the screen, so the goods reload each
		// time.
		if (s != null) {
			getShopGoodsInfo();
		}
	}

}
