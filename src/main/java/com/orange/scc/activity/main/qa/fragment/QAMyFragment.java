/*
 * Hosts three page views in a ViewPager under three clickable titles, with an indicator image one
 * third of the screen wide that slides under the current title. initViews finds the widgets and
 * initEvents wires title clicks and the page listener. init builds the pages, sizes the indicator
 * and picks the start page from the launching Intent's "index" extra; both initEvents and init
 * dereference the widgets found by initViews. The page listener and the click forwarders share
 * currentFragmentIndex, while beginPosition, endPosition and isEnd carry the indicator's x offset
 * and drag state between listener callbacks.
 */
package com.orange.scc.activity.main.qa.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.android.base.BaseApplication;
import com.orange.android.base.BaseFragment;
import com.orange.common.tools.LogUtil;
import com.orange.scc.R;
import com.orange.scc.activity.main.qa.views.QAMyAnswerView;
import com.orange.scc.activity.main.qa.views.QAMyAskView;
import com.orange.scc.activity.main.qa.views.QAMyLinkView;
import com.orange.scc.adapter.MyQAPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 问答我的界面
 */
@SuppressLint("ValidFragment")
public class QAMyFragment extends BaseFragment implements View.OnClickListener {

    /**
     * X offset in pixels from which the next drag animation starts; it is set to the target slot
     * on page selection and to each drag step's end.
     */
    private float beginPosition;
    /**
     * Last x offset the indicator was animated to; the next selection animation starts here, and
     * it is reset to the current slot when scrolling goes idle.
     */
    private float endPosition;
    /**
     * 移动动画结束
     */
    private boolean isEnd;
    /**
     * 动画图片偏移量
     */
    private int item_width;
    private QAMyAnswerView answerView;
    private QAMyAskView askView;
    private TextView tv_qa_my_answer;
    private TextView tv_qa_my_ask;
    private TextView tv_qa_my_link;

    private ImageView qa_my_img;
    private ViewPager qa_my_viewpager;

    private QAMyLinkView linkView;

    public QAMyFragment() {

    }

    public QAMyFragment(BaseApplication application, Activity activity, Context context) {
        super(application, activity, context);
    }

    private MyQAPagerAdapter adapter;
    private List<View> viewList;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is stored in the inherited mView, and the view returned is the one
        // from the base onCreateView.
        mView = inflater.inflate(R.layout.fragment_qa_my, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initViews() {
        tv_qa_my_link = (TextView) findViewById(R.id.tv_qa_link);
        tv_qa_my_ask = (TextView) findViewById(R.id.tv_qa_ask);
        tv_qa_my_answer = (TextView) findViewById(R.id.tv_qa_answer);
        qa_my_viewpager = (ViewPager) findViewById(R.id.qa_my_viewpager);
        qa_my_img = (ImageView) findViewById(R.id.qa_my_img);
    }

    @Override
    protected void initEvents() {
        tv_qa_my_link.setOnClickListener(this);
        tv_qa_my_ask.setOnClickListener(this);
        tv_qa_my_answer.setOnClickListener(this);
        qa_my_viewpager.setOnPageChangeListener(new MyOnPagerChangeListener());
    }

    /**
     * Lets the first onResume after init skip refreshPage; every later resume refreshes all three
     * pages.
     */
    public boolean isFirst = true;

    @Override
    protected void init() {
        linkView = new QAMyLinkView(getActivity());
        askView = new QAMyAskView(getActivity());
        answerView = new QAMyAnswerView(getActivity());
        // One slot per page: on a 1080-pixel-wide screen item_width is 360, so page 2's slot
        // starts at x = 720.
        item_width = mScreenWidth / 3;
        qa_my_img.getLayoutParams().width = item_width;

        viewList = new ArrayList<View>();
        // List order fixes page indices as 0 link, 1 ask, 2 answer, which onClick, the title
        // colors and the click forwarders all rely on.
        viewList.add(linkView.getView());
        viewList.add(askView.getView());
        viewList.add(answerView.getView());

        adapter = new MyQAPagerAdapter();
        adapter.setViewList(viewList);
        qa_my_viewpager.setAdapter(adapter);
        isFirst = true;

        // Without extras the pager stays on page 0; extras lacking "index" also yield 0 from
        // getInt.
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            currentFragmentIndex = bundle.getInt("index", 0);
            qa_my_viewpager.setCurrentItem(currentFragmentIndex);
        }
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
     * Calls onResume on all three page views, whichever one is showing.
     */
    public void refreshPage() {
        linkView.onResume();
        askView.onResume();
        answerView.onResume();
    }

    /**
     * Index of the selected page, written in onPageSelected and from the Intent in init; the
     * listener and both click forwarders branch on it.
     */
    private int currentFragmentIndex = 0;

    @Override
    public void onClick(View v) {
        // A title tap only changes the pager's page; the page change listener then moves the
        // indicator and recolors the titles.
        switch (v.getId()) {
            case R.id.tv_qa_link:
                qa_my_viewpager.setCurrentItem(0);
                break;
            case R.id.tv_qa_ask:
                qa_my_viewpager.setCurrentItem(1);
                break;
            case R.id.tv_qa_answer:
                qa_my_viewpager.setCurrentItem(2);
                break;
            default:
                break;
        }
    }

    /**
     * 页面切换监听，移动指示图片并切换标题颜色
     */
    private class MyOnPagerChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // Animates from where the last drag or selection left the indicator to the new slot;
            // fill-after keeps the image drawn at the end offset, since a TranslateAnimation does
            // not move the view itself.
            Animation animation = new TranslateAnimation(endPosition, item_width * position, 0, 0);
            beginPosition = item_width * position;
            currentFragmentIndex = position;
            if (animation != null) {
                animation.setFillAfter(true);
                animation.setDuration(200);
                qa_my_img.startAnimation(animation);
            }
            // The selected title gets 0xff32a4ec and the other two 0xff888271; an index outside
            // 0..2 leaves the colors unchanged.
            if (currentFragmentIndex == 0) {
                tv_qa_my_link.setTextColor(0xff32a4ec);
                tv_qa_my_ask.setTextColor(0xff888271);
                tv_qa_my_answer.setTextColor(0xff888271);
            }
            if (currentFragmentIndex == 1) {
                tv_qa_my_link.setTextColor(0xff888271);
                tv_qa_my_ask.setTextColor(0xff32a4ec);
                tv_qa_my_answer.setTextColor(0xff888271);

            }
            if (currentFragmentIndex == 2) {
                tv_qa_my_link.setTextColor(0xff888271);
                tv_qa_my_ask.setTextColor(0xff888271);
                tv_qa_my_answer.setTextColor(0xff32a4ec);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            Log.i("onPageScrolled+position", "" + position);
            Log.i("positionOffset", "" + positionOffset);
            Log.i("positionOffsetPixels", "" + positionOffsetPixels);
            // Follows the finger only while dragging; once settling, isEnd blocks these steps so
            // the settle animation is not overridden.
            if (!isEnd) {

                // Example with item_width 360 on page 1: dragging toward page 2 reports position
                // 1, offset 0.25, giving 360 + 90 = 450; dragging toward page 0 reports position
                // 0, offset 0.75, so the next branch gives 360 - 90 = 270. If neither branch
                // matches, endPosition keeps its old value.
                if (currentFragmentIndex == position) {
                    endPosition = item_width * currentFragmentIndex + (int) (item_width * positionOffset);
                }
                if (currentFragmentIndex == position + 1) {
                    endPosition = item_width * currentFragmentIndex - (int) (item_width * (1 - positionOffset));
                }
                Animation mAnimation = new TranslateAnimation(beginPosition, endPosition, 0, 0);
                mAnimation.setFillAfter(true);
                mAnimation.setDuration(180);
                qa_my_img.startAnimation(mAnimation);
                // Chains each step from the previous end so the short animations form one
                // continuous move.
                beginPosition = endPosition;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                isEnd = false;

            } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                isEnd = true;

                // When the pager's current item equals the tracked index, the drag animation is
                // cleared and the indicator glides from the last drag offset to that page's slot.
                beginPosition = currentFragmentIndex * item_width;
                if (qa_my_viewpager.getCurrentItem() == currentFragmentIndex) {
                    qa_my_img.clearAnimation();
                    Animation animation = new TranslateAnimation(endPosition, currentFragmentIndex * item_width, 0, 0);
                    animation.setFillAfter(true);
                    animation.setDuration(200);
                    qa_my_img.startAnimation(animation);
                }
            } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                // So the next onPageSelected animates from the settled slot.
                endPosition = currentFragmentIndex * item_width;
            }

        }
    }

    /**
     * Forwards to the page view that currentFragmentIndex names; any other index value does
     * nothing.
     */
    public void imageOnClick(int index) {
        LogUtil.info("QA MyFragment Image Clicked index = " + index);
        if (currentFragmentIndex == 0) linkView.imageOnClick(index);
        if (currentFragmentIndex == 1) askView.imageOnClick(index);
        if (currentFragmentIndex == 2) answerView.imageOnClick(index);
    }

    /**
     * Same routing as imageOnClick, by currentFragmentIndex.
     */
    public void userOnClick(int index) {
        LogUtil.info("QA MyFragment user Clicked index = " + index);
        if (currentFragmentIndex == 0) linkView.userOnClick(index);
        if (currentFragmentIndex == 1) askView.userOnClick(index);
        if (currentFragmentIndex == 2) answerView.userOnClick(index);
    }
}
