/*
 * Hosts a horizontally scrolling row of catalog tabs above a pager with one news list fragment per
 * catalog. On the first onResume, getNewsCatalogs posts a request for the catalogs. Its success
 * handler copies them into catalogs, sizes the underline image, and calls initNav. initNav builds
 * one tab view and one NewsListFragment per catalog, then opens the tab named by the activity
 * intent's "newsName" extra, if any. Tab clicks set the pager item, and the pager listener slides
 * the underline with TranslateAnimations. It keeps beginPosition, endPosition, currentPosition and
 * isEnd in step across the drag, settle and idle callbacks. init has to run before any response
 * arrives, because it sets item_width and titleSize, which onStart and the listener read.
 */
package com.orange.scc.activity.main.news.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orange.android.base.BaseApplication;
import com.orange.android.base.BaseFragment;
import com.orange.android.view.ScrollViewPager;
import com.orange.common.tools.HttpUtil;
import com.orange.common.tools.SPUtils;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.activity.main.news.fragment.sub.NewsListFragment;
import com.orange.scc.entity.CatalogEntity;

import java.util.ArrayList;
import java.util.List;

public class NewsNavFragment extends BaseFragment {

    /**
     * 当前的菜单位置
     */
    private int currentPosition = 0;
    /**
     * 最大的Tab个数
     */
    public static final int MAX_NAV_ITEMS = 5;
    private RelativeLayout rl_news_catalog_menus;

    /**
     * 滚动布局
     */
    private HorizontalScrollView hsv_news_catalog_menus;

    /**
     * 栏目布局
     */
    private LinearLayout ll_news_catalog_menu;

    /**
     * 栏目下面的指示线
     */
    private ImageView img_news_catalog_menu_bottom_line;

    /**
     * 打开更多栏目布局
     */
    private RelativeLayout rl_news_catalog_nav_more;

    /**
     * 页面内容容器
     */
    private ScrollViewPager svp_news_container;// 页面布局

    /**
     * fragments展示
     */
    private MyNavPagerAdapter fragmentAdapter;
    /**
     * 从内容跳转过来
     */
    private String type;
    /**
     * 当前页面顶层LinearLayout
     */
    private LinearLayout ll_news_catalogs_nav;
    /***
     * 暂无数据区域
     */
    private RelativeLayout rl_news_nodata_view;
    /**
     * 判断是否是第一次加载
     */
    public boolean isFirst = true;
    /**
     * 是否加载完成
     */
    public boolean isLoadFinish = false;

    /**
     * Filled only by getNewsCatalogs; initNav shows the no-data area while it is empty.
     */
    private List<CatalogEntity> catalogs = new ArrayList<CatalogEntity>();

    private List<String> catalogNames = new ArrayList<String>();

    /**
     * Cleared and refilled by initNav, then handed to the pager adapter as the same list object.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    // 手指放开之前那个界面停留动画的位置
    private float beginPosition;
    // 手指放开之后后那个界面停留动画的位置
    private float endPosition;

    /**
     * Kept so initNav can pass them to each NewsListFragment; the empty constructor leaves all
     * three null.
     */
    private BaseApplication application;
    private Activity activity;
    private Context context;

    // 栏目大小宽度
    private int item_width;

    // 用于激活左右滑动动画的判断
    private boolean isEnd = false;

    /**
     * Falls back to "115" in init when no size is stored.
     */
    private String titleSize;

    public NewsNavFragment() {
        super();
    }

    public NewsNavFragment(BaseApplication application, Activity activity,
                           Context context) {
        super(application, activity, context);
        this.application = application;
        this.activity = activity;
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_news, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initViews() {
        // 父布局
        ll_news_catalogs_nav = (LinearLayout) findViewById(R.id.news_catalogs_nav_ll);

        // 栏目
        rl_news_catalog_menus = (RelativeLayout) findViewById(R.id.news_catalog_menus_rl);
        hsv_news_catalog_menus = (HorizontalScrollView) findViewById(R.id.news_catalog_menus_hsv);
        ll_news_catalog_menu = (LinearLayout) findViewById(R.id.news_catalog_menu_ll);
        img_news_catalog_menu_bottom_line = (ImageView) findViewById(R.id.news_catalog_menu_bottom_line_img);

        // 打开更多栏目
        rl_news_catalog_nav_more = (RelativeLayout) findViewById(R.id.news_catalog_nav_more_rl);

        // 滑动页面
        svp_news_container = (ScrollViewPager) findViewById(R.id.news_container_vp);

        // 暂无数据区域
        rl_news_nodata_view = (RelativeLayout) findViewById(R.id.news_nodata_view);
    }

    @Override
    protected void initEvents() {
        rl_news_catalog_nav_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        svp_news_container.setOnPageChangeListener(new MyOnPagerChangeListener());
    }

    @Override
    protected void init() {
        // Re-arms onResume so the catalogs are fetched when the fragment is next resumed.
        isFirst = true;

        // 当前页面
        currentPosition = 0;

        // mScreenWidth is an int here, so for a 1080 px screen 1080 / 5 = 216 in integer
        // arithmetic, 216.5 after adding 0.5f, and 216 after the cast.
        item_width = (int) (mScreenWidth / MAX_NAV_ITEMS + 0.5f);
        img_news_catalog_menu_bottom_line.getLayoutParams().width = item_width;

        isLoadFinish = false;
        // 初始字体
        titleSize = SPUtils.getInfoSP(getActivity(), "textSize");
        if (StringUtil.isEmpty(titleSize)) {
            titleSize = "115";
        }
    }

    @Override
    public void onStart() {
        // 当titleSize有改变时，并且有数据时
        if (!titleSize.equals(SPUtils.getInfoSP(getActivity(), "textSize")) && StringUtil.isNotEmptyList(catalogs)) {
            titleSize = SPUtils.getInfoSP(getActivity(), "textSize");
        }
        super.onStart();
    }

    /**
     * Called from the catalog request's success handler; with catalogs present it builds the tab
     * row and pages, otherwise it hides both and shows the no-data area.
     */
    public void initNav() {
        if (StringUtil.isNotEmptyList(catalogs)) {
            ll_news_catalogs_nav.setVisibility(View.VISIBLE);
            svp_news_container.setVisibility(View.VISIBLE);

            rl_news_nodata_view.setVisibility(View.GONE);

            // 滚动初始位置
            hsv_news_catalog_menus.smoothScrollTo(0, 0);
            // 动画初始位置
            img_news_catalog_menu_bottom_line.startAnimation(new TranslateAnimation(img_news_catalog_menu_bottom_line.getScrollX(), 0, 0, 0));

            // 判断标签个数
            int length = catalogs.size();

            rl_news_catalog_nav_more.setVisibility(View.GONE);

            for (int i = 0; i < length; i++) {
                catalogNames.add(catalogs.get(i).getName());
            }

            // Removes the tabs from any earlier call so that a repeat call does not duplicate
            // them.
            ll_news_catalog_menu.removeAllViews();

            for (int i = 0; i < length; i++) {
                String name = catalogs.get(i).getName();

                RelativeLayout rlm = new RelativeLayout(getActivity());

                TextView tv = new TextView(getActivity());
                tv.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                tv.setGravity(Gravity.CENTER);

                tv.setText(name);

                RelativeLayout.LayoutParams rll = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                rll.addRule(RelativeLayout.CENTER_IN_PARENT);
                rlm.addView(tv, rll);

                // 判断是否大于5个
                if (length > MAX_NAV_ITEMS) {
                    // With more than five catalogs each tab gets a fixed fifth of the screen, so
                    // the row overflows and scrolls; five or fewer share the screen evenly, e.g.
                    // three tabs on 1080 px get 360 each.
                    ll_news_catalog_menu.addView(rlm,
                            (int) (mScreenWidth / MAX_NAV_ITEMS + 0.5f),
                            LinearLayout.LayoutParams.MATCH_PARENT);
                } else {
                    ll_news_catalog_menu.addView(rlm, mScreenWidth / length,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                }

                // The tag holds the tab index that CatalogsOnClickListener reads back as an
                // Integer.
                rlm.setTag(i);
                rlm.setOnClickListener(new CatalogsOnClickListener());
            }

            // viewpager开始添加view
            fragments.clear();
            for (int i = 0; i < length; i++) {

                // 添加fragment
                NewsListFragment newsListFragment = new NewsListFragment(application,
                        activity, context, catalogs.get(i).getId());
                fragments.add(newsListFragment);
            }

            // Uses the host activity's support fragment manager, not this fragment's child
            // manager.
            fragmentAdapter = new MyNavPagerAdapter(getActivity()
                    .getSupportFragmentManager(), fragments);

            svp_news_container.setAdapter(fragmentAdapter);

            // Extras come from the host activity's intent, so a caller can open a given tab by
            // putting its name under "newsName".
            Bundle bundle = getActivity().getIntent().getExtras();
            // 获取intent参数
            if (bundle != null) {
                type = bundle.getString("newsName");
                if (StringUtil.isNotEmptyString(type)) {
                    currentPosition = getIndexByName(type);
                }
            }

            svp_news_container.setCurrentItem(currentPosition);
        } else {
            ll_news_catalogs_nav.setVisibility(View.GONE);
            svp_news_container.setVisibility(View.GONE);

            rl_news_nodata_view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 根据名称获取栏目位置
     */
    private int getIndexByName(String name) {
        // Stays 0 when nothing matches. The match is by substring and the first hit wins, so
        // "Sport" selects a catalog named "Sports".
        int index = 0;
        for (int i = 0; i < catalogs.size(); i++) {
            CatalogEntity e = catalogs.get(i);
            if (e.getName().contains(name)) {
                index = i;
                // 退出循环
                break;
            }
        }
        return index;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The catalogs are fetched only on the first resume after init, not on every return to the
        // screen.
        if (isFirst) {
            isFirst = false;
            getNewsCatalogs();
        }
    }

    /**
     * 获取新闻分类
     */
    protected void getNewsCatalogs() {
        RequestParams params = new RequestParams();
        params.put("method", "getCatalogs");

        HttpUtil.post("http://www.news-service.example/orange/news/app.do", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(final String content) {
                        // 页面已离开（fragment已分离）时不再更新栏目
                        if (StringUtil.isNotEmptyString(content) && getActivity() != null) {
                            Gson gson = new Gson();
                            List<CatalogEntity> list = gson
                                    .fromJson(
                                            content,
                                            new TypeToken<List<CatalogEntity>>() {
                                            }.getType());
                            if (StringUtil.isNotEmptyList(list)) {
                                // The old catalogs are replaced only when the response has
                                // entries; each one is copied into a new entity holding id, name
                                // and types.
                                catalogs.clear();
                                for (int i = 0; i < list.size(); i++) {
                                    CatalogEntity temp = list.get(i);
                                    CatalogEntity catalog = new CatalogEntity();
                                    catalog.setId(temp.getId());
                                    catalog.setName(temp.getName());
                                    catalog.setTypes(temp.getTypes());
                                    catalogs.add(catalog);
                                }
                            }
                            // Keeps the underline as wide as one tab in initNav: four catalogs on
                            // 1080 px give 1080 / 4 = 270, while five or more use a fifth.
                            if (StringUtil.isNotEmptyList(list) && list.size() < MAX_NAV_ITEMS) {
                                item_width = (int) (mScreenWidth / list.size() + 0.5f);
                                img_news_catalog_menu_bottom_line.getLayoutParams().width = item_width;
                            } else {
                                item_width = (int) (mScreenWidth / MAX_NAV_ITEMS + 0.5f);
                                img_news_catalog_menu_bottom_line.getLayoutParams().width = item_width;
                            }
                            // This runs even when the parsed list is empty, which then shows
                            // either the earlier catalogs again or the no-data area.
                            initNav();// 初始化栏目
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                    }
                });
    }

    /**
     * 栏目点击时切换到对应页面
     */
    public class CatalogsOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Reads back the Integer index that initNav stored as the tab's tag.
            currentPosition = (Integer) v.getTag();
            svp_news_container.setCurrentItem(currentPosition);

        }
    }

    /**
     * 自定义页面变换监听页面和动画相应关系
     */
    private class MyOnPagerChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // Slides the underline from wherever the drag left it to the selected tab's x, e.g.
            // 216 * 2 = 432 for the third tab.
            Animation mAnimation = new TranslateAnimation(endPosition,
                    item_width * position, 0, 0);
            // 手指放开之后，记录动画之后的位置
            beginPosition = item_width * position;
            currentPosition = position;
            if (mAnimation != null) {
                mAnimation.setFillAfter(true);// 图片停在动画结束位置
                mAnimation.setDuration(200);
                img_news_catalog_menu_bottom_line.startAnimation(mAnimation);
                // Scrolls the tab row so the tab before the selected one stays visible at the
                // left: with 216 px tabs and position 2 it scrolls to 216.
                hsv_news_catalog_menus.smoothScrollTo((currentPosition - 1)
                        * item_width, 0);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            Log.i("onPageScrolled+position", "" + position);
            Log.i("positionOffset", "" + positionOffset);
            Log.i("positionOffsetPixels", "" + positionOffsetPixels);

            if (!isEnd) {
                // Example with 216 px tabs: dragging forward from tab 1 at offset 0.25 reports
                // position 1 and gives 216 + 54 = 270; dragging back from tab 1 reports position 0
                // at offset 0.75 and gives 216 - 54 = 162.
                if (currentPosition == position) {
                    // 向右(左)移动，从当前position位置向末端位置位移；
                    endPosition = (item_width * currentPosition + (int) (item_width
                            * positionOffset * 1.0f));
                }
                if (currentPosition == position + 1) {
                    // 向左滑动，当前item在(position+1)位置，position位置内容被需要展示；
                    endPosition = (item_width * currentPosition - (int) (item_width
                            * (1 - positionOffset) * 1.0f));
                }

                // 实现位移。
                Animation mAnimation = new TranslateAnimation(beginPosition,
                        endPosition, 0, 0);
                mAnimation.setFillAfter(true);
                mAnimation.setDuration(180);
                img_news_catalog_menu_bottom_line.startAnimation(mAnimation);
                hsv_news_catalog_menus.invalidate();

                // 记录动画停止的位置值
                beginPosition = endPosition;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // 0:静止 1:正在滑动 2:滑动结束
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                // A new drag turns live tracking of the underline back on.
                isEnd = false;
            } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                isEnd = true;
                // Once the finger lifts, tracking stops and the start point snaps to the current
                // tab's x.
                beginPosition = currentPosition * item_width;
                // If the pager is settling back onto the same page, the drag did not go far
                // enough, so the underline animates back from endPosition to the current tab.
                if (svp_news_container.getCurrentItem() == currentPosition) {
                    // 复原
                    img_news_catalog_menu_bottom_line.clearAnimation();

                    Animation mAnimation = new TranslateAnimation(endPosition,
                            currentPosition * item_width, 0, 0);
                    mAnimation.setFillAfter(true);// True:图片停在动画结束位置
                    mAnimation.setDuration(200);
                    img_news_catalog_menu_bottom_line
                            .startAnimation(mAnimation);

                    hsv_news_catalog_menus.invalidate();
                }
            } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                // At rest, endPosition is aligned to the current tab, so the next onPageSelected
                // animates from the right place.
                endPosition = currentPosition * item_width;
            }
        }
    }

    /**
     * 栏目页面适配器
     */
    private class MyNavPagerAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> list = new ArrayList<Fragment>();

        public MyNavPagerAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            // Keeps the list passed in instead of copying it, so it is the same list as the outer
            // fragments field.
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
            // Returns the fragment built in initNav rather than creating one on demand.
            return list.get(position);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position,
                                   Object object) {
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public int getCount() {
            return list.size();
        }

    }

    /**
     * Fragment has no such callback, so this runs only when other code calls it; the first call
     * with focus marks loading as finished.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        System.out.println("run onWindowFocusChanged:hasFocus = " + hasFocus);
        if (hasFocus) {
            isLoadFinish = true;
        }
    }

}
