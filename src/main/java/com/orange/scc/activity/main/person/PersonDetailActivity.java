/*
 * Shows one user's profile, found by the "userId" extra. init reads that id and starts two
 * independent POST requests. The profile response is parsed into a MemberItem and passed to
 * updateUI, which fills name, avatar, address and domains and shows the expert and shop sections
 * by their state. The question/answer/agree response fills the three counts and reveals the count
 * row. The two responses may arrive in either order, since they write to separate views. updateUI
 * also stores shoper, which the shop-name row's click handler passes on to ShopDetailActivity.
 */
package com.orange.scc.activity.main.person;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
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
import com.orange.scc.activity.main.found.ShopDetailActivity;
import com.orange.scc.entity.ExpertEntity;
import com.orange.scc.entity.MemberItem;
import com.orange.scc.entity.ShoperEntity;
import com.orange.scc.listener.AnimateFirstDisplayListener;

/**
 * 用户详细
 */
public class PersonDetailActivity extends BaseActivity {

    // TITLE
    private HeaderNewLayout mHeaderLayout;

    private CircularImage cimg_user;
    private TextView tv_name;

    private TextView tv_role;

    /**
     * Becomes visible only after getQANum parses a non-null response.
     */
    private LinearLayout ll_person_count;

    private LinearLayout ll_question_count;
    private TextView tv_question_count;

    private LinearLayout ll_answer_count;
    private TextView tv_answer_count;

    private LinearLayout ll_agree_count;
    private TextView tv_agree_count;

    private TextView tv_address;
    private TextView tv_domains;

    /**
     * Shown only when the user's expert record has state "2"; hidden in every other case.
     */
    private LinearLayout ll_expert; // 专家
    private TextView tv_expert_category;
    private TextView tv_expert_domain;
    private TextView tv_expert_area;
    private TextView tv_expert_compy;
    private TextView tv_expert_address;
    private TextView tv_expert_pro;
    private TextView tv_expert_desc;

    private LinearLayout ll_shop; // 店主
    private LinearLayout ll_shop_name;
    private TextView tv_shop_name;

    /**
     * Visible exactly when tv_role is visible.
     */
    private View v_split;

    /**
     * Null until the profile response arrives, so a tap on the shop-name row before then passes a
     * null "shop" extra.
     */
    private ShoperEntity shoper; // 店主信息
    private ExpertEntity expert; // 专家信息

    private String userId; // 用户ID

    // 头像加载，对象
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * Empty avatar URIs and failed loads both show the gray placeholder; images are cached in
     * memory and on disk, and the rounded displayer uses radius 0.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.ic_person_avator_gray)
            .showImageOnFail(R.drawable.ic_person_avator_gray)
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
            .displayer(new RoundedBitmapDisplayer(0)).build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_detail);
        // initViews must run before initEvents, whose listeners attach to the views it finds, and
        // init runs last so the requests start only after every view exists.
        initViews();
        initEvents();
        init();
    }

    @Override
    protected void initViews() {
        mHeaderLayout = (HeaderNewLayout) findViewById(R.id.person_detail_header);
        mHeaderLayout.initStyle(HeaderNewLayout.HeaderNewStyle.LEFT_TITLE);
        mHeaderLayout.setTitleBackground(getResources().getColor(
                R.color.new_blue));
        mHeaderLayout.setDefaultTitle("用户详细");
        mHeaderLayout.setLeftBtnText("返回");

        cimg_user = (CircularImage) findViewById(R.id.person_detail_cimg);
        tv_name = (TextView) findViewById(R.id.person_detail_name_tv);

        v_split = findViewById(R.id.person_detail_split_v);
        tv_role = (TextView) findViewById(R.id.person_detail_user_role_tv);

        ll_person_count = (LinearLayout) findViewById(R.id.person_count_ll);
        ll_question_count = (LinearLayout) findViewById(R.id.person_question_count_ll);
        tv_question_count = (TextView) findViewById(R.id.person_question_count_tv);

        ll_answer_count = (LinearLayout) findViewById(R.id.person_answer_count_ll);
        tv_answer_count = (TextView) findViewById(R.id.person_answer_count_tv);

        ll_agree_count = (LinearLayout) findViewById(R.id.person_agree_count_ll);
        tv_agree_count = (TextView) findViewById(R.id.person_agree_count_tv);

        tv_address = (TextView) findViewById(R.id.person_detail_address_tv);
        tv_domains = (TextView) findViewById(R.id.person_detail_domain_tv);

        ll_expert = (LinearLayout) findViewById(R.id.person_detail_expert_ll);
        tv_expert_category = (TextView) findViewById(R.id.person_detail_expert_category_tv);
        tv_expert_domain = (TextView) findViewById(R.id.person_detail_expert_domain_tv);
        tv_expert_area = (TextView) findViewById(R.id.person_detail_expert_area_tv);
        tv_expert_compy = (TextView) findViewById(R.id.person_detail_expert_compy_tv);
        tv_expert_address = (TextView) findViewById(R.id.person_detail_expert_address_tv);
        tv_expert_pro = (TextView) findViewById(R.id.person_detail_expert_profesion_tv);
        tv_expert_desc = (TextView) findViewById(R.id.person_detail_expert_desc_tv);

        ll_shop = (LinearLayout) findViewById(R.id.person_detail_shop_ll);
        ll_shop_name = (LinearLayout) findViewById(R.id.person_detail_shop_name_ll);
        tv_shop_name = (TextView) findViewById(R.id.person_detail_shop_name_tv);

    }

    @Override
    protected void initEvents() {
        mHeaderLayout
                .setOnLeftButtonClickListener(new HeaderNewLayout.onLeftButtonClickListener() {
                    @Override
                    public void onClick() {
                        finish();
                    }
                });

        // The shoper from the last profile response is passed under the "shop" key.
        ll_shop_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putSerializable("shop", shoper);
                startActivity(ShopDetailActivity.class, bundle);
            }
        });

    }

    private void init() {
        // A missing or empty id shows a toast and closes the screen without sending any request.
        userId = getIntent().getExtras().getString("userId");
        if (StringUtil.isNotEmptyString(userId)) {
            // The two requests are not chained; each handles its own response.
            getData();
            getQANum();
        } else {
            showCustomToast("获取用户信息失败!");
            this.finish();
        }
    }

    /**
     * 获取用户信息
     */
    private void getData() {
        RequestParams params = new RequestParams();
        params.put("method", "getUserInfo");
        params.put("userId", userId);
        HttpUtil.post("http://www.aquafarm.example/orange/cas/app.do", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String content) {
                        LogUtil.info("getUserInfo content:" + content);
                        if (StringUtil.isNotEmptyString(content)) {
                            // A null parse result shows a toast and closes the screen, while an
                            // empty body does nothing and leaves the layout's default texts.
                            MemberItem m = new Gson().fromJson(content,
                                    MemberItem.class);
                            if (m != null) {
                                updateUI(m);
                            } else {
                                showCustomToast("获取用户信息失败!");
                                PersonDetailActivity.this.finish();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        showCustomToast("获取用户信息失败!");
                        PersonDetailActivity.this.finish();
                    }
                });
    }

    /**
     * 获取用户问答次数
     */
    private void getQANum() {
        RequestParams params = new RequestParams();
        params.put("method", "getQANum");
        // This endpoint takes the id under "uId", not "userId".
        params.put("uId", userId);
        HttpUtil.post("http://www.aquafarm.example/orange/qa/app.do", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String content) {
                        if (StringUtil.isNotEmptyString(content)) {
                            MemberItem m = new Gson().fromJson(content,
                                    MemberItem.class);
                            if (m != null) {
                                // Each count is set only when present, so a missing one keeps its
                                // layout text; the count row is shown as soon as the parse gives a
                                // non-null item.
                                if (m.getQuestions() != null)
                                    tv_question_count.setText(m.getQuestions()
                                            .toString());
                                if (m.getAnswers() != null)
                                    tv_answer_count.setText(m.getAnswers()
                                            .toString());
                                if (m.getAgrees() != null)
                                    tv_agree_count.setText(m.getAgrees()
                                            .toString());

                                ll_person_count.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    // A failed count request is ignored, and the count row keeps its layout
                    // visibility.
                    @Override
                    public void onFailure(Throwable error) {

                    }
                });
    }

    private void updateUI(MemberItem m) {
        if (StringUtil.isNotEmptyString(m.getAvator())) {
            imageLoader.displayImage(m.getAvator(), cimg_user, options,
                    animateFirstListener);
        }

        // The address is shown only when both parts are non-empty, and they are joined with no
        // separator: province "A" and city "B" give "AB".
        if (StringUtil.isNotEmptyString(m.getProvince())
                && StringUtil.isNotEmptyString(m.getCity())) {
            String addr = m.getProvince() + m.getCity();
            tv_address.setText(addr);
        }

        if (StringUtil.isNotEmptyString(m.getDomains())) {
            tv_domains.setText(m.getDomains());
        }

        // An approved expert's account replaces this name further down.
        if (StringUtil.isNotEmptyString(m.getAccount())) {
            tv_name.setText(m.getAccount());
        }

        boolean isExpert = false;
        boolean isShoper = false;

        expert = m.getExpert();
        if (expert != null) {
            // Only state "2" shows the expert section; a null or empty state, or any other value,
            // hides it.
            if (StringUtil.isNotEmptyString(expert.getState())
                    && expert.getState().equals("2")) {
                tv_name.setText(expert.getAccount());
                ll_expert.setVisibility(View.VISIBLE);
                isExpert = true;
                if (StringUtil.isNotEmptyString(expert.getCategory()))
                    tv_expert_category.setText(expert.getCategory());
                if (StringUtil.isNotEmptyString(expert.getDomains()))
                    tv_expert_domain.setText(expert.getDomains());
                if (StringUtil.isNotEmptyString(expert.getAreas()))
                    tv_expert_area.setText(expert.getAreas());
                if (StringUtil.isNotEmptyString(expert.getCompany()))
                    tv_expert_compy.setText(expert.getCompany());
                if (StringUtil.isNotEmptyString(expert.getAddress()))
                    tv_expert_address.setText(expert.getAddress());
                if (StringUtil.isNotEmptyString(expert.getProfile()))
                    tv_expert_pro.setText(expert.getProfile());
                if (StringUtil.isNotEmptyString(expert.getDescs()))
                    tv_expert_desc.setText(expert.getDescs());
            } else
                ll_expert.setVisibility(View.GONE);
        } else
            ll_expert.setVisibility(View.GONE);

        // shoper is stored whatever its state, so the click handler receives it even when the shop
        // section is hidden.
        shoper = m.getShoper();
        if (shoper != null) {
            if (StringUtil.isNotEmptyString(shoper.getState())
                    && shoper.getState().equals("2")) {
                ll_shop.setVisibility(View.VISIBLE);
                isShoper = true;

                // The shop name is set without an empty check, unlike the other fields.
                tv_shop_name.setText(shoper.getShopName());

            } else
                ll_shop.setVisibility(View.GONE);
        } else
            ll_shop.setVisibility(View.GONE);

        // 设置身份
        if (isExpert && isShoper) {
            // Both roles give the combined label and show the splitter.
            tv_role.setVisibility(View.VISIBLE);
            tv_role.setText("专家&店主");
            v_split.setVisibility(View.VISIBLE);
        } else if (!isExpert && !isShoper) {
            // With neither role the label and splitter are both hidden.
            v_split.setVisibility(View.GONE);
            tv_role.setVisibility(View.GONE);
        } else {
            // Exactly one role is true here, so only one of the two setText calls below runs; an
            // expert-only user gets "专家".
            v_split.setVisibility(View.VISIBLE);
            tv_role.setVisibility(View.VISIBLE);
            if (isExpert)
                tv_role.setText("专家");
            if (isShoper)
                tv_role.setText("店主");
        }
    }

}
