/*
 * Hosts a two-page question feed, a recommended page and a personal page, in a pager driven by a
 * segment control. The fragment list is shared by reference with the pager adapter, so init adds
 * the first fragment and onResume appends the second once the stored login flag reads "1", after
 * which notifyDataSetChanged grows the pager. FLAG holds the current page index and is kept in
 * step from both sides: segment clicks move the pager, and the adapter's setPrimaryItem writes the
 * shown page back into FLAG and the segment control. Click handlers declared on the activity use
 * FLAG to route a row's tag index to the matching fragment.
 */
package com.orange.scc.activity.main.qa;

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
import com.orange.scc.activity.main.qa.fragment.QAMyNavFragment;
import com.orange.scc.activity.main.qa.fragment.QANavFragment;
import com.orange.scc.views.SegmentControl;

import java.util.ArrayList;
import java.util.List;

public class QANavActivity extends TabItemActivity {

	private Button btn_qa_headerbar_search;
    private SegmentControl seg_qa_header;
    private ScrollViewPager mSvpPager;

    /**
     * Besides moving the pager, this index decides which fragment receives routed image and user
     * clicks.
     */
    private int FLAG = 0; // 0 -> 推荐  ； 1 -> 我的

    /**
     * Same list instance the adapter reads, so adding here changes the adapter's count once
     * notifyDataSetChanged is called.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * qaMyNavFragment stays null until onResume sees a logged-in state, so routed clicks for page
     * 1 go nowhere until then.
     */
    private QANavFragment qaNavFragment;private QAMyNavFragment qaMyNavFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        this.FLAG = 0;
        setContentView(R.layout.activity_tab_qa);
		// Views are looked up before listeners and the adapter are attached, since both use the
		// found views.
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		btn_qa_headerbar_search = (Button) findViewById(R.id.search_headerbar_rightBtn);
        seg_qa_header = (SegmentControl) findViewById(R.id.tab_qa_header_seg);
        mSvpPager = (ScrollViewPager) findViewById(R.id.tab_qa_content_svg);
	}

	@Override
	protected void initEvents() {
		btn_qa_headerbar_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(QASearchActivity.class);
			}
		});

        seg_qa_header.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                // FLAG is stored before the login check, so it holds 1 even when the login screen
                // is opened instead of moving the pager.
                QANavActivity.this.FLAG = index;
                if(QANavActivity.this.FLAG == 0) {    //点击推荐按钮
                    mSvpPager.setCurrentItem(QANavActivity.this.FLAG);
                }
                if(QANavActivity.this.FLAG == 1) {            //点击我的按钮
                    //判断当前是否登录
                    //如果已经登录
                    if(SPUtils.getInfoSP(QANavActivity.this, "key_is_login").equals("1")) {
                        mSvpPager.setCurrentItem(QANavActivity.this.FLAG);
                    }
                    //如果没有登陆 跳转到登陆
                    else {
                        startActivity(LoginActivity.class);
                    }
                }
            }
        });
	}

	@Override
	protected void init() {
        // Only the recommended page is created here; the personal page is appended in onResume,
        // which runs after onCreate, so a logged-in user has both pages on first display.
        qaNavFragment = new QANavFragment(mApplication, this, this);
        fragments.add(qaNavFragment);
        mAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), fragments);
        mSvpPager.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mSvpPager.setCurrentItem(FLAG);
	}

    private PagerAdapter mAdapter;

    /**
     * QA图片点击事件
     *
     * @param view
     */
    public void imageOnClick(View view){
        // The view's tag must be an Integer row index; it goes only to the fragment of the page
        // FLAG names.
        if (FLAG == 0  && qaNavFragment != null) {
            int index = (Integer) view.getTag();
            qaNavFragment.imageOnClick(index);
        }
        if (FLAG == 1  && qaMyNavFragment != null) {
            int index = (Integer) view.getTag();
            qaMyNavFragment.imageOnClick(index);
        }
    }

    /**
     * QA用户点击事件
     *
     * @param view
     */
    public void userOnClick(View view){
        if (FLAG == 0 && qaNavFragment != null) {
            int index = (Integer) view.getTag();
            qaNavFragment.userOnClick(index);
        }
        if (FLAG == 1 && qaMyNavFragment != null) {
            int index = (Integer) view.getTag();
            qaMyNavFragment.userOnClick(index);
        }
    }

    /**
     * QA推荐   同意按钮点击
     * @param view
     */
    public void agreeOnClick(View view){
        int index = (Integer) view.getTag();
    }

    /**
     * QA推荐  拒绝 按钮点击
     * @param view
     */
    public void deniedOnClick(View view){
        int index = (Integer) view.getTag();
    }

    /**
     * QA我的 +好友 按钮点击
     * @param view
     */
    public void addOnClick(View view){
        int index = (Integer) view.getTag();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (SPUtils.getInfoSP(this, "key_is_login").equals("1")) {
            // The size check keeps repeated resumes from appending another personal fragment each
            // time.
            if (fragments.size() < 2) {
                qaMyNavFragment = new QAMyNavFragment(mApplication, this, this);
                fragments.add(qaMyNavFragment);
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // Reapplies FLAG after the fragment list may have grown, so the pager shows the page FLAG
        // names if that page now exists.
        mSvpPager.setCurrentItem(FLAG);
    }

    /**
     * Serves fragments straight from the list passed in, with its count equal to that list's size.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> list = new ArrayList<Fragment>();

        public ScreenSlidePagerAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            // Keeps the caller's list reference, replacing the empty list from the field
            // initializer.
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
            return this.list.get(position);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // 在这里设置选中tab，使左右滑动页面时同步tab选中状态
            FLAG = position;
            // Writing FLAG here keeps routed clicks aimed at the page a swipe landed on, not only
            // at a page picked by a segment tap.
            seg_qa_header.setCurrentIndex(FLAG);
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }

}
