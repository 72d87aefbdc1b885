/*
 * Drives the home tab: a server-fed banner carousel, a notice row shown only to signed-in users,
 * shortcut menu entries and a short list of recent questions. onCreate binds views, attaches click
 * listeners and then, in init, sets the notice row's visibility and starts the banner request. Its
 * response is parsed into bannerList and built into pager pages and indicator dots by showBanner.
 * Each onResume reloads questions, and showQAList keeps at most five of them in list_qa. The
 * banner, question-image and user click handlers all map a view tag or position back into
 * bannerList or list_qa.
 */
package com.orange.scc.activity.main.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.orange.android.view.NestedListView;
import com.orange.android.view.autovp.AutoScrollViewPager;
import com.orange.common.tools.HttpUtil;
import com.orange.common.tools.LogUtil;
import com.orange.common.tools.SPUtils;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.activity.common.LoginActivity;
import com.orange.scc.activity.common.gallery.GalleryActivity;
import com.orange.scc.activity.main.MainTabActivity;
import com.orange.scc.activity.main.TabItemActivity;
import com.orange.scc.activity.main.news.NewsActivity;
import com.orange.scc.activity.main.news.NewsDetailActivity;
import com.orange.scc.activity.main.person.PersonDetailActivity;
import com.orange.scc.activity.main.person.PersonDomainActivity;
import com.orange.scc.activity.main.qa.QADetailActivity;
import com.orange.scc.adapter.QuestionListAdapter;
import com.orange.scc.entity.ArticleEntity;
import com.orange.scc.entity.PhotoEntity;
import com.orange.scc.entity.QuestionEntity;
import com.orange.scc.listener.AnimateFirstDisplayListener;

import java.util.ArrayList;
import java.util.List;

/**
 * FileName : HomeNavActivity.java
 * Description : 首页导航
 */

public class HomeNavActivity extends TabItemActivity {
    private TextView tv_menu_qa, tv_qa_more, tv_menu_supply, tv_menu_purchase, tv_menu_car, tv_menu_news;
    private LinearLayout ll_banner_indicator, ll_home_notice, ll_qa_more;
    private AutoScrollViewPager asvg_banner;  // 首页Banner列表组件
    /**
     * Page views built by showBanner for the carousel; each has a matching indicator dot at the
     * same index in tips.
     */
    private List<View> banners = new ArrayList<>();
    /**
     * Indicator dots, one per entry in banners and in the same order, recoloured by
     * setBannerIndicator.
     */
    private List<ImageView> tips = new ArrayList<>();
    private NestedListView lv_qa, lv_like;
    private QuestionListAdapter qaListAdapter;
    /**
     * Questions on screen, capped at five; list positions and the Integer tags read by
     * imageOnClick and userOnClick index into this list.
     */
    private List<QuestionEntity> list_qa = new ArrayList<>();
    /**
     * Articles parsed from the last banner response. Banner view tags hold indexes into this list,
     * not into banners.
     */
    private List<ArticleEntity> bannerList = new ArrayList<>();
    private ScrollView scrollview;
    //图片展示
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private DisplayImageOptions options_banner = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_logo)
            .showImageOnFail(R.drawable.ic_logo).cacheInMemory(true).cacheOnDisk(true)
            .considerExifParams(true).displayer(new RoundedBitmapDisplayer(0)).build();
    private DisplayImageOptions options_ad = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_logo)
            .showImageOnFail(R.drawable.ic_logo).cacheInMemory(true).cacheOnDisk(true)
            .considerExifParams(true).displayer(new RoundedBitmapDisplayer(0)).build();
    private LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_home);

        initViews();
        initEvents();
        init();
        // The inflater is assigned only after init has started the banner request. showBanner uses
        // it, so it must be set before a banner response is handled.
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected void initViews() {
        ll_home_notice = (LinearLayout) findViewById(R.id.home_notic_ll);
        asvg_banner = (AutoScrollViewPager) findViewById(R.id.tab_home_banner_asvp);
        ll_banner_indicator = (LinearLayout) findViewById(R.id.tab_home_banner_indicator_ll);
        tv_menu_qa = (TextView) findViewById(R.id.home_menus_qa);
        tv_menu_supply = (TextView) findViewById(R.id.home_menus_supply);
        tv_menu_purchase = (TextView) findViewById(R.id.home_menus_purchase);
        tv_menu_car = (TextView) findViewById(R.id.home_menus_car);
        tv_menu_news = (TextView) findViewById(R.id.home_menus_news);

        tv_qa_more = (TextView) findViewById(R.id.tab_home_more_tv);

        lv_qa = (NestedListView) findViewById(R.id.tab_home_qa_listView);
        lv_like = (NestedListView) findViewById(R.id.tab_home_like_listview);
        ll_qa_more = (LinearLayout) findViewById(R.id.tab_home_more_ll);
        scrollview = (ScrollView) findViewById(R.id.tab_home_scrollview);
    }

    @Override
    protected void initEvents() {
        ll_home_notice.setOnClickListener(new HomeMenuItemOnClickListener());
        tv_menu_qa.setOnClickListener(new HomeMenuItemOnClickListener());
        tv_menu_supply.setOnClickListener(new HomeMenuItemOnClickListener());
        tv_menu_purchase.setOnClickListener(new HomeMenuItemOnClickListener());
        tv_menu_car.setOnClickListener(new HomeMenuItemOnClickListener());
        tv_menu_news.setOnClickListener(new HomeMenuItemOnClickListener());

        tv_qa_more.setOnClickListener(new HomeMenuItemOnClickListener());
        ll_qa_more.setOnClickListener(new HomeMenuItemOnClickListener());
    }

    @Override
    protected void init() {
        // The stored login flag must equal "1" for the notice row to show. INVISIBLE keeps the
        // row's space in the layout, whereas GONE would remove it.
        if (SPUtils.getInfoSP(HomeNavActivity.this, "key_is_login").equals("1")) {
            ll_home_notice.setVisibility(View.VISIBLE);
        } else {
            ll_home_notice.setVisibility(View.INVISIBLE);
        }
        getHomeBanners();
    }

    /*
    Home Activity menu click event
     */
    public class HomeMenuItemOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int rid = view.getId();
            switch (rid) {
                case R.id.tab_home_more_tv:
                case R.id.tab_home_more_ll:
                    // Both "more" controls and the question menu entry switch the main tab host to
                    // tab index 1 rather than opening a new activity.
                    MainTabActivity.mTabHost.setCurrentTab(1);
                    break;
                case R.id.home_notic_ll:
                    // The login flag is read again on each click, so signing in or out after the
                    // screen was built is respected.
                    if (SPUtils.getInfoSP(HomeNavActivity.this, "key_is_login").equals("1")) {
                        startActivity(PersonDomainActivity.class);
                    } else {
                        startActivity(LoginActivity.class);
                    }
                    break;
                case R.id.home_menus_qa:
                    MainTabActivity.mTabHost.setCurrentTab(1);
                    break;
                case R.id.home_menus_supply:
                    // The supply and purchase entries hand the same web address to the system
                    // viewer through ACTION_VIEW.
                    Uri suri = Uri.parse("http://buluo.qq.com/p/barindex.html?bid=59640&from=wsqjump");
                    Intent sintent = new Intent(Intent.ACTION_VIEW, suri);
                    startActivity(sintent);
                    break;
                case R.id.home_menus_purchase:
                    Uri puri = Uri.parse("http://buluo.qq.com/p/barindex.html?bid=59640&from=wsqjump");
                    Intent pintent = new Intent(Intent.ACTION_VIEW, puri);
                    startActivity(pintent);
                    break;
                case R.id.home_menus_car:
                    Bundle nBundle = new Bundle();
                    // The same NewsActivity is reused with a fixed newsName extra; the plain news
                    // entry below opens it with no extras.
                    nBundle.putString("newsName", "行情");
                    startActivity(NewsActivity.class, nBundle);
                    break;
                case R.id.home_menus_news:
                    startActivity(NewsActivity.class);
                    break;
            }
        }
    }

    private void getHomeBanners() {
        RequestParams params = new RequestParams();
        params.put("method", "getHomeBanner");
        HttpUtil.post("http://www.fishmarket.example/orange/news/app.do", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(final String content) {
                        LogUtil.info("Home Banner getHomeBanner content=" + content);
                        // An empty response leaves the previous banners and pager visibility as
                        // they were. A non-empty one is parsed as a JSON array of ArticleEntity
                        // that replaces bannerList, and the pager is hidden when that array is
                        // empty.
                        if (StringUtil.isNotEmptyString(content)) {
                            bannerList.clear();
                            bannerList = new Gson().fromJson(content, new TypeToken<List<ArticleEntity>>() {
                            }.getType());
                            if (StringUtil.isNotEmptyList(bannerList)) {
                                asvg_banner.setVisibility(View.VISIBLE);
                                showBanner(bannerList);
                            } else {
                                asvg_banner.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(final Throwable throwable) {
                    }

                });
    }

    /**
     * Posts the questions request with the given page and headFootFlg strings and hands the parsed
     * array to showQAList. A failed request hides both "more" controls.
     */
    private void getQuestionsTop3(String _page, String headFootFlg) {
        RequestParams params = new RequestParams();
        params.put("method", "getQuestions");
        params.put("page", _page);
        params.put("headFootFlg", headFootFlg);
        HttpUtil.post("http://www.fishmarket.example/orange/qa/app.do", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(final String content) {
                        LogUtil.info("Home Question getQuestion content=" + content);
                        if (StringUtil.isNotEmptyString(content)) {
                            List<QuestionEntity> list = new Gson().fromJson(content, new TypeToken<List<QuestionEntity>>() {
                            }.getType());
                            showQAList(list);
                        }
                    }

                    @Override
                    public void onFailure(final Throwable throwable) {
                        tv_qa_more.setVisibility(View.GONE);
                        ll_qa_more.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * 显示问题的内容
     *
     * @param list
     */
    public void showQAList(List<QuestionEntity> list) {

        // A null or empty list hides the "more" controls and leaves the current question list
        // untouched. Otherwise list_qa is refilled with at most the first five entries. For
        // example, eight results give five rows and three results give three.
        if (StringUtil.isNotEmptyList(list)) {
            list_qa.clear();
            for (int i = 0; i < list.size(); i++) {
                if (i < 5) { // 最多显示5条
                    list_qa.add(list.get(i));
                }
            }
            // A new adapter is bound over list_qa on each call, and its click listener reads
            // list_qa by position, so rows and data stay aligned.
            qaListAdapter = new QuestionListAdapter(this);
            qaListAdapter.setList(list_qa);
            lv_qa.setAdapter(qaListAdapter);
            lv_qa.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    QuestionEntity item = list_qa.get(position);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("detail", item);
                    bundle.putString("answerType", "list");
                    startActivity(QADetailActivity.class, bundle);
                }
            });
            qaListAdapter.notifyDataSetChanged();

            // Scrolls the enclosing ScrollView back to the top after the list changes size.
            scrollview.fullScroll(ScrollView.FOCUS_UP);
        } else {
            tv_qa_more.setVisibility(View.GONE);
            ll_qa_more.setVisibility(View.GONE);
        }
    }

    /**
     * 显示Banner
     *
     * @param bannerList
     */
    private void showBanner(List<ArticleEntity> bannerList) {
        // Only articles with a non-empty thumbnail URL get a page, so banners can be shorter than
        // bannerList. Old pages are dropped first so repeated responses do not stack.
        banners.clear();
        for (int i = 0; i < bannerList.size(); i++) {
            ArticleEntity item = bannerList.get(i);
            if (StringUtil.isNotEmptyString(item.getSltImg())) {
                View convertView = inflater.inflate(R.layout.item_home_banner_detail, null);
                ImageView img_banner = (ImageView) convertView.findViewById(R.id.home_banner_img);
                TextView tv_banner_title = (TextView) convertView.findViewById(R.id.home_banner_title);
                RelativeLayout rl_banner_bg = (RelativeLayout) convertView.findViewById(R.id.home_banner_title_bg);
                // The title bar background is set INVISIBLE in both branches; only the title
                // text's visibility depends on whether a title exists.
                if (StringUtil.isNotEmptyString(item.getTitle())) {
                    tv_banner_title.setText(item.getTitle());
                    tv_banner_title.setVisibility(View.VISIBLE);
                    rl_banner_bg.setVisibility(View.INVISIBLE);
                } else {
                    tv_banner_title.setVisibility(View.INVISIBLE);
                    rl_banner_bg.setVisibility(View.INVISIBLE);
                }
                img_banner.setScaleType(ImageView.ScaleType.CENTER_CROP);
                img_banner.setAdjustViewBounds(true);
                // Clears any bitmap before the asynchronous load, so the configured placeholder or
                // the new image is what appears.
                img_banner.setImageBitmap(null);
                imageLoader.displayImage(item.getSltImg(), img_banner, options_banner, animateFirstListener);
                // The tag is the index in bannerList, not in banners. For example, with articles
                // [A without image, B with image], B's single page carries tag 1, and clicking it
                // opens bannerList.get(1), which is B.
                convertView.setTag(i); // 绑定点击事件
                convertView.setOnClickListener(new BannerItemOnClickListener());
                banners.add(convertView);
            }
        }
        tips.clear();
        // Existing dots are removed together with the tips list, so the dot count always equals
        // the new page count.
        ll_banner_indicator.removeAllViewsInLayout();
        for (int i = 0; i < banners.size(); i++) {
            ImageView imageView = new ImageView(this);//创建一个ImageView
            // These 10x10 params are replaced when the dot is added below, because addView with
            // explicit params applies those wrap-content params with 5-pixel side margins.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
            tips.add(imageView);
            if (i == 0) {
                //默认选中第一张图片
                tips.get(i).setBackgroundResource(R.drawable.bg_circle_orange);
            } else {
                tips.get(i).setBackgroundResource(R.drawable.bg_circle_blue);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;
            ll_banner_indicator.addView(imageView, layoutParams);

        }
        // The dot row appears only when there is more than one page, since a single page needs no
        // position indicator.
        if (banners.size() > 1) {
            ll_banner_indicator.setVisibility(View.VISIBLE);
        } else {
            ll_banner_indicator.setVisibility(View.GONE);
        }

        PagerAdapter aImgAdapter = new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Pages are the prebuilt views themselves, so identity comparison is enough to
                // match a page to its key object.
                return view == object;
            }

            @Override
            public int getCount() {
                return banners.size();
            }

            // Pages are built once in banners and only attached and detached here; instantiateItem
            // returns the view itself as the page key.
            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(banners.get(position));
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return null;
            }

            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(banners.get(position));
                return banners.get(position);
            }
        };

        asvg_banner.setAdapter(aImgAdapter);
        asvg_banner.setOnPageChangeListener(new MyPageChangeListener());
        // The interval is in milliseconds, so the carousel advances every five seconds once
        // auto-scroll starts.
        asvg_banner.setInterval(5000);
        asvg_banner.startAutoScroll();
        asvg_banner.setCurrentItem(0);
        scrollview.fullScroll(ScrollView.FOCUS_UP);
    }

    /**
     * Colours the dot at selectItems with the orange drawable and every other dot blue; an index
     * outside tips leaves all dots blue.
     */
    private void setBannerIndicator(int selectItems) {
        for (int i = 0; i < tips.size(); i++) {
            if (i == selectItems) {
                tips.get(i).setBackgroundResource(R.drawable.bg_circle_orange);
            } else {
                tips.get(i).setBackgroundResource(R.drawable.bg_circle_blue);
            }
        }
    }

    /**
     * 绑定Banner点击事件
     */

    public class BannerItemOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tag set in showBanner is the article's index in bannerList, so the opened
            // article matches the page even when earlier articles were skipped.
            int bannerIndex = (Integer) v.getTag();
            ArticleEntity item = bannerList.get(bannerIndex);
            Bundle bundle = new Bundle();
            bundle.putSerializable("article", item);
            startActivity(NewsDetailActivity.class, bundle);
        }
    }

    /**
     * Banner 显示内容变化事件监听
     */

    public class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The modulo keeps the reported position within the dot range. For example, with three
            // pages, position 4 selects dot 1.
            setBannerIndicator(position % banners.size());
        }
    }

    /**
     * Expects the clicked view's tag to be an Integer index into list_qa. The gallery always opens
     * at position 0, and the album type is added only when the question reports at least one
     * picture.
     */
    public void imageOnClick(View view) {
        int imageIndex = (Integer) view.getTag();
        LogUtil.info("QA Image Clicked index = " + imageIndex);
        QuestionEntity item = list_qa.get(imageIndex);
        Bundle bundle = new Bundle();
        bundle.putInt("position", 0);
        if (item.getPicNum() > 0) {
            bundle.putString("image_type", "image_album");
        }
        PhotoEntity pics = new PhotoEntity(item.getPics());
        bundle.putSerializable("detail", pics);
        startActivity(GalleryActivity.class, bundle);
    }

    /**
     * user 子控件点击事件
     *
     * @param view
     */
    public void userOnClick(View view) {
        int imageIndex = (Integer) view.getTag();
        LogUtil.info("QA user Clicked index = " + imageIndex);
        QuestionEntity item = list_qa.get(imageIndex);
        // The empty-string check runs before equals. A signed-in user who taps their own question
        // switches to tab index 4. Everyone else, including signed-out users, gets the asker's
        // detail page.
        if (StringUtil.isNotEmptyString(SPUtils.getInfoSP(getApplicationContext(), "key_is_login")) && SPUtils.getInfoSP(getApplicationContext(), "key_is_login").equals("1")) { // 已登陆
            if (SPUtils.getInfoSP(getApplicationContext(), "key_user_id").equals(item.getAskerId())) {
                //跳转到个人中心页面
                MainTabActivity.mTabHost.setCurrentTab(4);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("userId", item.getAskerId());
                startActivity(PersonDetailActivity.class, bundle);
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("userId", item.getAskerId());
            startActivity(PersonDetailActivity.class, bundle);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Questions are refetched from page "1" on every resume, so returning to this tab
        // refreshes the list while banners load only once in onCreate.
        getQuestionsTop3("1", "0");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
