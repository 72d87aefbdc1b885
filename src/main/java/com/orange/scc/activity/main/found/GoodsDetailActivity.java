/*
 * Shows one product received as the serialized good extra: its text fields and an auto-scrolling
 * pager of its images, loaded by URL. Each image view carries its index as a tag. Tapping one
 * opens GalleryActivity at that index with the product's picture list. Everything is built once in
 * onCreate. When the extra is missing, filling the text and the pager is skipped.
 */
package com.orange.scc.activity.main.found;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.orange.android.base.BaseActivity;
import com.orange.android.view.HeaderNewLayout;
import com.orange.android.view.autovp.AutoScrollViewPager;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.activity.common.gallery.GalleryActivity;
import com.orange.scc.entity.GoodsEntity;
import com.orange.scc.entity.PhotoEntity;
import com.orange.scc.listener.AnimateFirstDisplayListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情
 */
public class GoodsDetailActivity extends BaseActivity {
	private HeaderNewLayout mHeaderLayout;
	private AutoScrollViewPager asvp_pics;
	private ImageView img_more_pic;
	private TextView tv_name, tv_category, tv_effect, tv_method, tv_descs;

	/**
	 * Null when the activity starts without the good extra; init checks this before any use.
	 */
	private GoodsEntity g;
	/**
	 * Pager pages, one ImageView per image URL, rebuilt by showPics.
	 */
	private List<View> picViews = new ArrayList<View>();

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.ic_logo_gray)// imgUri为空或不正确时的显示
			.showImageOnFail(R.drawable.ic_logo_gray)// 设置图片加载或解码过程中发生错误显示的图片
			.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
			.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
			.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
			.displayer(new RoundedBitmapDisplayer(0))// 可以设置圆角或厚度扩散
			.build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_good_detail);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			g = (GoodsEntity) b.getSerializable("good");
		}

		initViews();
		initEvents();

		// init runs after initViews because it fills the views found there.
		init();
	}

	@Override
	protected void initViews() {
		mHeaderLayout = (HeaderNewLayout) findViewById(R.id.good_detail_header);
		mHeaderLayout.initStyle(HeaderNewLayout.HeaderNewStyle.LEFT_TITLE);
		mHeaderLayout.setLeftBtnText(getResources().getString(R.string.tx_back));
		mHeaderLayout.setDefaultTitle("商品详情");
		mHeaderLayout.setTitleBackground(getResources().getColor(R.color.new_blue));

		asvp_pics = (AutoScrollViewPager) findViewById(R.id.good_detail_pic_asvp);
		img_more_pic = (ImageView) findViewById(R.id.good_detail_pic_more_img);
		tv_name = (TextView) findViewById(R.id.good_detail_name_tv);
		tv_category = (TextView) findViewById(R.id.good_detail_category_tv);
		tv_effect = (TextView) findViewById(R.id.good_detail_effect_tv);
		tv_method = (TextView) findViewById(R.id.good_detail_method_tv);
		tv_descs = (TextView) findViewById(R.id.good_detail_descs_tv);
	}

	@Override
	protected void initEvents() {
		mHeaderLayout.setOnLeftButtonClickListener(new HeaderNewLayout.onLeftButtonClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});
	}

	private void init() {
		if (g != null) {
			tv_name.setText(g.getName());
			tv_category.setText(g.getCategory());
			tv_effect.setText(g.getEffect());
			tv_method.setText(g.getUseMethod());
			tv_descs.setText(g.getDescs());

			showPics();
		}
	}

	/**
	 * 显示商品图片，多张时自动轮播
	 */
	private void showPics() {
		// Cleared first so that calling showPics again does not duplicate pages.
		picViews.clear();
		if (StringUtil.isNotEmptyList(g.getImgs())) {
			for (int i = 0; i < g.getImgs().size(); i++) {
				ImageView img = new ImageView(this);
				img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageLoader.displayImage(g.getImgs().get(i), img, options, animateFirstListener);
				// The tag holds the page index that PicOnClickListener reads back.
				img.setTag(i);
				img.setOnClickListener(new PicOnClickListener());
				picViews.add(img);
			}
		}

		// With no images the pager is hidden. The more-pictures hint shows only for two or more
		// images; otherwise it is INVISIBLE, so its space in the layout is kept.
		if (picViews.size() > 0) {
			asvp_pics.setVisibility(View.VISIBLE);
		} else {
			asvp_pics.setVisibility(View.GONE);
		}
		if (picViews.size() > 1) {
			img_more_pic.setVisibility(View.VISIBLE);
		} else {
			img_more_pic.setVisibility(View.INVISIBLE);
		}

		// Pages come from picViews, so each position always maps to the same view, and destroyItem
		// detaches by position.
		asvp_pics.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return picViews.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(picViews.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(picViews.get(position));
				return picViews.get(position);
			}
		});
		// Auto-scroll starts only with more than one page, switching every 5000 ms.
		if (picViews.size() > 1) {
			asvp_pics.setInterval(5000);
			asvp_pics.startAutoScroll();
		}
	}

	/**
	 * 点击图片查看大图
	 */
	public class PicOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// g is non-null here, because these listeners are attached only in showPics, which
			// runs only when g exists.
			Bundle bundle = new Bundle();
			// The Integer tag set in showPics picks the image the gallery opens first.
			bundle.putInt("position", (Integer) v.getTag());
			bundle.putString("image_type", "image_album");
			bundle.putSerializable("detail", new PhotoEntity(g.getPics()));
			startActivity(GalleryActivity.class, bundle);
		}

	}
}
