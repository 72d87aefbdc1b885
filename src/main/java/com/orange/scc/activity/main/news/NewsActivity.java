/*
 * Hosts a two-page news screen where a header segment control and a swipeable pager share the page
 * index held in FLAG. onCreate finds the views, attaches the click handlers and then builds the
 * pager with only the navigation fragment. onResume appends the second fragment once the stored
 * login flag reads "1", so the second page exists only for signed-in users. Choosing segment 1
 * while signed out opens the login screen instead of paging. The adapter's setPrimaryItem writes
 * the visible page back into FLAG and the segment control, so the header and pager stay in step
 * whichever one the user touched.
 */
package com.orange.scc.activity.main.news;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.orange.android.view.ScrollViewPager;
import com.orange.common.tools.SPUtils;
import com.orange.scc.R;
import com.orange.scc.activity.common.LoginActivity;
import com.orange.scc.activity.main.TabItemActivity;
import com.orange.scc.activity.main.news.fragment.NewsMyFragment;
import com.orange.scc.activity.main.news.fragment.NewsNavFragment;
import com.orange.scc.activity.main.person.PersonDomainActivity;
import com.orange.scc.views.SegmentControl;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻资讯
 * 
 * @FileName NewsActivity.java
 */
public class NewsActivity extends TabItemActivity {

	private Button btn_news_left;
	private Button btn_news_right;
	private SegmentControl seg_qa_header;
	private NewsNavFragment newsNavFragment;
	private NewsMyFragment newsMyFragment;
	private ScrollViewPager mSvpPager;
	private PagerAdapter mAdapter;
	/**
	 * Index of the page wanted or shown, 0 or 1; reset in onCreate and reapplied to the pager at
	 * the end of both init and onResume.
	 */
	private int FLAG = 0;
	/**
	 * The adapter keeps this same list instance, so adding a fragment here and calling
	 * notifyDataSetChanged grows the pager without building a new adapter.
	 */
	List<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FLAG = 0;
		setContentView(R.layout.activity_tab_news);
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		btn_news_left = (Button) findViewById(R.id.news_headerbar_leftBtn);
		btn_news_right = (Button) findViewById(R.id.news_headerbar_rightBtn);
		seg_qa_header = (SegmentControl) findViewById(R.id.tab_news_header_seg);
		mSvpPager = (ScrollViewPager) findViewById(R.id.tab_news_content_svg);
	}

	@Override
	protected void initEvents() {

		btn_news_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		btn_news_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				startActivity(PersonDomainActivity.class);
			}
		});
		seg_qa_header.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {

			@Override
			public void onSegmentControlClick(int index) {
				// FLAG is updated before the login check, so when a signed-out user taps segment 1
				// it stays 1 while the pager does not move.
				FLAG = index;
				if (FLAG == 0) {
					mSvpPager.setCurrentItem(FLAG);
				}

				if (FLAG == 1) {
					if (SPUtils.getInfoSP(NewsActivity.this, "key_is_login").equals("1")) {
						mSvpPager.setCurrentItem(FLAG);
					} else {
						NewsActivity.this.startActivity(LoginActivity.class);
					}
				}
			}
		});

	}

	@Override
	protected void init() {
		// The right button's visibility follows the login flag at creation; onResume can later
		// make it visible but never hides it again.
		if (SPUtils.getInfoSP(NewsActivity.this, "key_is_login").equals("1")) {
			btn_news_right.setVisibility(View.VISIBLE);
		} else {
			btn_news_right.setVisibility(View.INVISIBLE);
		}

		// Only the first page is created here; the second is added in onResume, which always runs
		// after onCreate.
		newsNavFragment = new NewsNavFragment(mApplication, this, this);
		fragments.add(newsNavFragment);

		mAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), fragments);
		mSvpPager.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		mSvpPager.setCurrentItem(FLAG);

	}

	@Override
	protected void onResume() {
		super.onResume();

		if (SPUtils.getInfoSP(this, "key_is_login").equals("1")) {
			btn_news_right.setVisibility(View.VISIBLE);
			// The size check stops the second fragment from being added again on every resume: the
			// first resume after login takes the size from 1 to 2, and later resumes skip this
			// block.
			if (fragments.size() < 2) {
				newsMyFragment = new NewsMyFragment(mApplication, this, this);
				fragments.add(newsMyFragment);
			}
		}
		// mAdapter is set in init during onCreate; the null check guards against a resume that
		// reaches this point before it exists.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}

		mSvpPager.setCurrentItem(FLAG);

	}

	/**
	 * Feeds the pager from the activity's fragment list and reports page changes back to the
	 * header.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

		private List<Fragment> list = new ArrayList<Fragment>();

		public ScreenSlidePagerAdapter(FragmentManager fm, List<Fragment> list) {
			super(fm);
			// Stores a reference to the caller's list rather than a copy, so later additions to
			// fragments show up here.
			this.list = list;
		}

		public List<Fragment> getList() {
			return list;
		}

		public void setList(List<Fragment> list) {
			this.list = list;
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// The pager calls this when a page becomes current, including after a swipe, so the
			// segment highlight follows the page the user actually landed on.
			FLAG = position;
			seg_qa_header.setCurrentIndex(FLAG);
			super.setPrimaryItem(container, position, object);
		}

		@Override
		public int getCount() {
			return list.size();
		}

	}
}
