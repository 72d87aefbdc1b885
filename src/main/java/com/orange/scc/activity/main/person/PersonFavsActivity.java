/*
 * Shows a favourites screen whose pager holds two pages: questions at index 0 and articles at
 * index 1. Two tab labels and an underline image sit above the pager and follow it. onCreate binds
 * the views, wires the listeners, then builds the pages and adapter. The page listener slides the
 * underline in steps of half of mScreenWidth, tracking the drag through the shared fields
 * endPosition, beginPosition, isEnd and currentFragmentIndex. Each resume after the first reloads
 * the article page.
 */
package com.orange.scc.activity.main.person;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.android.base.BaseActivity;
import com.orange.android.view.HeaderNewLayout;
import com.orange.scc.R;
import com.orange.scc.activity.main.person.views.FavArticleView;
import com.orange.scc.activity.main.person.views.FavQuestionView;
import com.orange.scc.adapter.MyQAPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏页面
 */
public class PersonFavsActivity extends BaseActivity {
	// 头部
	private HeaderNewLayout mHeaderLayout;
	// 问答
	private TextView tv_fav_qa;
	// 文章
	private TextView tv_fav_art;
	// 定义viewpager
	private ViewPager favs_viewpager;
	// 底部图标
	private ImageView fav_line_img;
	private MyQAPagerAdapter adapter;
	private FavQuestionView favQuestionView;
	private FavArticleView favArticleView;
	/**
	 * Set true in init, so the onResume that follows onCreate skips the refresh; later resumes
	 * call refreshPage.
	 */
	public boolean isFirst = true;

	private List<View> viewList;

	/**
	 * Pixel x the underline was last moved to; onPageSelected animates from here.
	 */
	private float endPosition;
	/**
	 * Start x of the next drag animation step; it is moved to endPosition after each step so the
	 * steps chain.
	 */
	private float beginPosition;
	/**
	 * True while the pager settles, which stops onPageScrolled from moving the underline.
	 */
	private boolean isEnd;
	private int item_width;
	private int currentFragmentIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_person_favs);
		initViews();
		initEvents();
		// init must follow initViews, since it resizes fav_line_img and sets the adapter on
		// favs_viewpager.
		init();
	}

	@Override
	protected void initViews() {
		mHeaderLayout = (HeaderNewLayout) findViewById(R.id.tab_person_favs_header);
		mHeaderLayout.initStyle(HeaderNewLayout.HeaderNewStyle.LEFT_TITLE);
		mHeaderLayout.setLeftBtnText("返回");
		mHeaderLayout.setDefaultTitle("我的收藏");
		mHeaderLayout.setTitleBackground(getResources().getColor(R.color.new_blue));
		
		
		tv_fav_qa = (TextView) findViewById(R.id.tv_fav_qa);
		tv_fav_art = (TextView) findViewById(R.id.tv_fav_art);
		favs_viewpager = (ViewPager) findViewById(R.id.favs_viewpager);
		fav_line_img = (ImageView) findViewById(R.id.fav_line_img);

	}

	@Override
	protected void initEvents() {
		mHeaderLayout.setOnLeftButtonClickListener(new HeaderNewLayout.onLeftButtonClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});
		tv_fav_qa.setOnClickListener(new FavsTabItemOnClickListener());
		tv_fav_art.setOnClickListener(new FavsTabItemOnClickListener());
		favs_viewpager.setOnPageChangeListener(new MyOnPagerChangeListener());

	}

	private void init() {
		favQuestionView = new FavQuestionView(this);
		favArticleView = new FavArticleView(this);
		// Integer division: a width of 1080 gives 540, so the page 1 underline sits at x=540.
		item_width = mScreenWidth/2;		
		fav_line_img.getLayoutParams().width = item_width;
		
		viewList = new ArrayList<View>();
		// The order of adding fixes the page indices used by the tab clicks and the colour switch.
		viewList.add(favQuestionView.getView());
		viewList.add(favArticleView.getView());

		adapter = new MyQAPagerAdapter();
		adapter.setViewList(viewList);
		favs_viewpager.setAdapter(adapter);
		isFirst = true;

	}

	@Override
	public void onResume() {
		super.onResume();
		if (isFirst) {
			isFirst = false;
		} else {
			refreshPage();
		}
	}

	/**
	 * QA图片点击事件
	 *
	 * @param view
	 */
	public void imageOnClick(View view) {
		favQuestionView.imageOnClick(view);
	}

	/**
	 * QA用户点击事件
	 *
	 * @param view
	 */
	public void userOnClick(View view) {
		favQuestionView.userOnClick(view);
	}

	/**
	 * 返回数据刷新页面
	 */
	public void refreshPage() {
		// Only the article page is reloaded; the question page keeps its state.
		favArticleView.onResume();
	}

	public class FavsTabItemOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_fav_qa:
				favs_viewpager.setCurrentItem(0);
				break;
			case R.id.tv_fav_art:
				favs_viewpager.setCurrentItem(1);
				break;
			default:
				break;
			}
		}
	}

	private class MyOnPagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			//change the title color
			Animation animation = new TranslateAnimation(endPosition,
					item_width * position, 0, 0);
			// The animation runs from wherever the drag left the line to the chosen slot.
			// beginPosition is reset to that slot so the next drag starts from it.
			beginPosition = item_width * position;
			currentFragmentIndex = position;

			if (animation != null) {
				animation.setFillAfter(true);// True:图片停在动画结束位置
				animation.setDuration(200);
				fav_line_img.startAnimation(animation);
			}

			// The selected tab gets the blue colour and the other turns grey.
			if (currentFragmentIndex == 0) {
				tv_fav_qa.setTextColor(0xff32a4ec);
				tv_fav_art.setTextColor(0xff888271);
			}
			if (currentFragmentIndex == 1) {
				
				tv_fav_qa.setTextColor(0xff888271);
				tv_fav_art.setTextColor(0xff32a4ec);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			Log.i("onPageScrolled+position", "" + position);
			Log.i("positionOffset", "" + positionOffset);
			Log.i("positionOffsetPixels", "" + positionOffsetPixels);
			// Dragging right from page 0 with offset 0.25 and width 540 gives 0+135=135. Dragging
			// left from page 1 reports position 0 with offset 0.75, giving
			// 540-(int)(540*0.25)=405.
			if (!isEnd) {
				if (currentFragmentIndex == position) {
					endPosition = item_width * currentFragmentIndex
							+ (int) (item_width * positionOffset);
				}
				if (currentFragmentIndex == position + 1) {
					endPosition = item_width * currentFragmentIndex
							- (int) (item_width * (1 - positionOffset));
				}
				Animation mAnimation = new TranslateAnimation(beginPosition,
						endPosition, 0, 0);
				mAnimation.setFillAfter(true);// True:图片停在动画结束位置
				mAnimation.setDuration(180);
				fav_line_img.startAnimation(mAnimation);
				// Each short animation starts where the last one ended.
				beginPosition = endPosition;
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_DRAGGING) {
				isEnd = false;
			} else if (state == ViewPager.SCROLL_STATE_SETTLING) {
				isEnd = true;
				beginPosition = currentFragmentIndex * item_width;
				// If the drag is released short, the pager returns to the same page and
				// onPageSelected does not fire, so the line is animated back to its slot here.
				if (favs_viewpager.getCurrentItem() == currentFragmentIndex) {
					fav_line_img.clearAnimation();
					Animation animation = new TranslateAnimation(endPosition,
							item_width * currentFragmentIndex, 0, 0);
					animation.setFillAfter(true);
					animation.setDuration(200);
					fav_line_img.startAnimation(animation);
				}
			} else if (state == ViewPager.SCROLL_STATE_IDLE) {
				// Once idle, the line is snapped to its slot so the next page-selected animation
				// starts from there.
				endPosition = currentFragmentIndex * item_width;
			}
		}
	}

}
