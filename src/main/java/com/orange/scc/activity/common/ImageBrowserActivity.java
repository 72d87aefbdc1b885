/*
 * Full-screen image viewer that pages through either an album's pictures or a single photo, chosen
 * by the IMAGE_TYPE intent extra. init reads the extras, fills pics and mTotal, and hands them to
 * an ImageBrowserAdapter on the ScrollViewPager. In album mode the start page is pushed far
 * forward so the pager can be swiped both ways, and each page index is reduced modulo mTotal to
 * find the real picture. onPageSelected keeps mPosition and the "n/total" labels in step with
 * swipes. The header save button and the download icon both save the picture at that reduced
 * index, and leaving by either route finishes with the zoom_exit animation.
 */
package com.orange.scc.activity.common;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.orange.android.base.BaseActivity;
import com.orange.android.view.HeaderNewLayout;
import com.orange.android.view.PhotoTextView;
import com.orange.android.view.ScrollViewPager;
import com.orange.scc.R;
import com.orange.scc.adapter.ImageBrowserAdapter;
import com.orange.scc.entity.PhotoEntity;
import com.orange.scc.utils.DownloadUtil;

import java.util.ArrayList;
import java.util.List;

// 大图浏览
public class ImageBrowserActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	// 图片的标题
	private HeaderNewLayout mHeaderLayout;
	// 显示图片的类型
	public static final String IMAGE_TYPE = "image_type";
	// 相册的图片类型
	public static final String TYPE_ALBUM = "image_album";
	// 图片的类型
	public static final String TYPE_PHOTO = "image_photo";
	// 当前打开的图片的界面
	public static ImageBrowserActivity instance;
	private ScrollViewPager mSvpPager;
	private PhotoTextView mPtvPage;
	private ImageView mIvDownload;
	// 图片集合的数量
	private int mTotal;
	// 当前打开的图片位置
	private int mPosition;
	/**
	 * Holds TYPE_ALBUM or TYPE_PHOTO as passed in. Any other value leaves the pager without an
	 * adapter and mTotal at 0.
	 */
	private String mType;
	// 相册的信息
	private PhotoEntity detail = new PhotoEntity();
	/**
	 * The picture list that the save handlers index with mPosition % mTotal.
	 */
	private List<String> pics = new ArrayList<String>();
	private ImageBrowserAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagebrowser);
		// Publishes this screen through the static instance field; nothing in this class clears it
		// again.
		instance = this;
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		// 初始化图片的标题
		mHeaderLayout = (HeaderNewLayout) findViewById(R.id.imagebrower_header);
		mHeaderLayout.initStyle(HeaderNewLayout.HeaderNewStyle.LEFT_TITLE_RIGHT);
		// 设置返回按钮的文字
		mHeaderLayout.setLeftBtnText("返回");
		// 设置默认的标题
		mHeaderLayout.setDefaultTitle("图集");
		// 设置保存按钮
		mHeaderLayout.setRightBtnText("保存");
		// 设置界面标题的背景颜色
		mHeaderLayout.setTitleBackground(getResources().getColor(R.color.new_blue));
		mSvpPager = (ScrollViewPager) findViewById(R.id.imagebrowser_svp_pager);
		mPtvPage = (PhotoTextView) findViewById(R.id.imagebrowser_ptv_page);
		// 图片的下载按钮
		mIvDownload = (ImageView) findViewById(R.id.imagebrowser_iv_download);
	}

	@Override
	protected void initEvents() {
		// 监听返回按钮的事件
		mHeaderLayout
				.setOnLeftButtonClickListener(new HeaderNewLayout.onLeftButtonClickListener() {

					@Override
					public void onClick() {
						defaultFinish();
						overridePendingTransition(0, R.anim.zoom_exit);
					}
				});
		// 监听保存按钮的事件
		mHeaderLayout
				.setOnRightButtonClickListener(new HeaderNewLayout.onRightButtonClickListener() {

					@Override
					public void onClick() {
						download();
					}
				});

		mSvpPager.setOnPageChangeListener(this);
		// 保存图片的点击事件
		mIvDownload.setOnClickListener(this);
	}

	private void init() {
		// 图片来自于的类型
		mType = getIntent().getStringExtra(IMAGE_TYPE);
		// 如果来自于相册的话
		if (TYPE_ALBUM.equals(mType)) {
			mIvDownload.setVisibility(View.VISIBLE);
			// 位置
			mPosition = getIntent().getIntExtra("position", 0);
			// 相册的信息
			detail = (PhotoEntity) getIntent().getSerializableExtra("detail");
			// 数量
			mTotal = detail.getPicNum();
			// 图片的可变集合
			pics = detail.getPics();
			// A start position beyond the count is pulled back to the last picture: 7 with 5
			// pictures becomes 4.
			if (mPosition > mTotal) {
				mPosition = mTotal - 1;
			}
			// With an empty album no adapter is set and mTotal stays 0, which the save handlers
			// check before taking a modulo.
			if (mTotal > 0) {
				// 加上总数的倍数, 使得可以向两边循环滑动
				mPosition += mTotal * 1000;
				// Worked example: 5 pictures opened at position 2 give mPosition 5002, and 5002 %
				// 5 + 1 shows "3/5".
				mPtvPage.setText(new StringBuilder()
						.append(mPosition % mTotal + 1).append("/")
						.append(mTotal).toString());
				mHeaderLayout.setDefaultTitle(new StringBuilder()
						.append(mPosition % mTotal + 1).append("/")
						.append(mTotal).toString());
				mAdapter = new ImageBrowserAdapter(this, this, pics, mType);
				mSvpPager.setAdapter(mAdapter);
				// Passing false jumps straight to the offset page without a scroll animation.
				mSvpPager.setCurrentItem(mPosition, false);
			}
			// 打开的是图片
		} else if (TYPE_PHOTO.equals(mType)) {
			// A single path becomes a one-item list, so the labels are fixed at 1/1 and the pager
			// stays on its first page.
			mIvDownload.setVisibility(View.VISIBLE);
			String path = getIntent().getStringExtra("path");
			List<String> photos = new ArrayList<String>();
			photos.add(path);
			pics = photos;
			mTotal = photos.size();
			mPtvPage.setText("1/1");
			mHeaderLayout.setDefaultTitle("1/1");
			mAdapter = new ImageBrowserAdapter(this, this, photos, mType);
			mSvpPager.setAdapter(mAdapter);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// position is the pager's raw index, including the album offset, so only its remainder by
		// mTotal identifies the picture.
		mPosition = position;
		mPtvPage.setText(new StringBuilder().append(mPosition % mTotal + 1)
				.append("/").append(mTotal).toString());
		mHeaderLayout.setDefaultTitle(new StringBuilder()
				.append(mPosition % mTotal + 1).append("/").append(mTotal)
				.toString());
	}

	@Override
	public void onClick(View v) {
		// Guards the modulo below against a zero count, as in an empty album or an unknown type.
		if (mTotal == 0) {
			return;
		}
		int index = mPosition % mTotal;
		DownloadUtil downloadUtil = new DownloadUtil(ImageBrowserActivity.this,
				pics.get(index));
		downloadUtil.download();
	}

	@Override
	public void onBackPressed() {
		// Back behaves like the header's back button. The transition override follows the finish
		// so that zoom_exit replaces the default exit animation.
		defaultFinish();
		overridePendingTransition(0, R.anim.zoom_exit);// 使用缩放的退出动画
	}

	// 点击保存按钮的事件
	private void download() {
		// Does the same save as onClick, but is reached from the header's save button.
		if (mTotal == 0) {
			return;
		}
		int index = mPosition % mTotal;
		DownloadUtil downloadUtil = new DownloadUtil(ImageBrowserActivity.this,
				pics.get(index));
		downloadUtil.download();
	}
}
