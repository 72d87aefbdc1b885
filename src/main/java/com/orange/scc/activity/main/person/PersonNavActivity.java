/*
 * Builds the personal tab: a profile header, question/answer/agree counters, a menu of personal
 * screens and logout. init reads the login flag and profile fields from shared preferences and
 * picks one of two layouts; it runs again on every onResume, so logging in or out elsewhere shows
 * up when the tab returns. Menu rows share one listener that routes by view id and sends
 * signed-out users to LoginActivity. Logout goes through a confirm dialog, a server call and
 * clean, which wipes preferences, revokes QQ and WeChat authorisations through ShareSDK and
 * switches the main tab host to its first tab. ShareSDK is started in onCreate and stopped in
 * onDestroy, bracketing clean's use of it.
 */
package com.orange.scc.activity.main.person;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.orange.android.base.BaseDialog;
import com.orange.android.view.CircularImage;
import com.orange.android.view.HeaderNewLayout;
import com.orange.common.tools.HttpUtil;
import com.orange.common.tools.LogUtil;
import com.orange.common.tools.SPUtils;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.activity.app.AboutActivity;
import com.orange.scc.activity.common.LoginActivity;
import com.orange.scc.activity.common.NoticeActivity;
import com.orange.scc.activity.main.MainTabActivity;
import com.orange.scc.activity.main.TabItemActivity;
import com.orange.scc.entity.MemberItem;
import com.orange.scc.listener.AnimateFirstDisplayListener;

public class PersonNavActivity extends TabItemActivity {

    private HeaderNewLayout mHeaderLayout;
    private LinearLayout ll_avator;
    private CircularImage cimg_avator;
    private TextView tv_user_name;
    private LinearLayout ll_info_edit;
    /**
     * Holds the three counters; hidden while signed out and revealed only once getQANum gets an
     * answer.
     */
    private LinearLayout ll_person_count;
    private LinearLayout ll_question_count;
    private TextView tv_question_count;
    private LinearLayout ll_answer_count;
    private TextView tv_answer_count;
    private LinearLayout ll_agree_count;
    private TextView tv_agree_count;
    private LinearLayout ll_qa;
    private LinearLayout ll_med;
    private LinearLayout ll_domain;
    private LinearLayout ll_domain_qa;
    private LinearLayout ll_fav;
    private LinearLayout ll_history;
    private LinearLayout ll_notice;
    private LinearLayout ll_logout;

    /** 图片下载器 */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /** 第一次显示图片 */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /** 显示图片的配置 */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.ic_person_default)
            .showImageOnFail(R.drawable.ic_person_default)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .displayer(new RoundedBitmapDisplayer(0))
            .build();

    /**
     * Rebuilt by initLogoutDialog on every logout tap; its own cancel button dismisses it through
     * this field.
     */
    private BaseDialog logoutDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_person);

        //初始化并添加社会化分享
        ShareSDK.initSDK(this);
        // Views are found first, then listeners attached, then init toggles visibility and text on
        // those same views.
        initViews();
        initEvents();
        init();
    }

    @Override
    protected void initViews() {

        mHeaderLayout = (HeaderNewLayout) findViewById(R.id.tab_person_header);
        mHeaderLayout.initStyle(HeaderNewLayout.HeaderNewStyle.TITLE_RIGHT);
        mHeaderLayout.setDefaultTitle(getResources().getString(R.string.tx_tab_person));
        mHeaderLayout.setRightBtnText("设置");
        mHeaderLayout.setTitleBackground(getResources().getColor(R.color.new_blue));

        ll_avator = (LinearLayout) findViewById(R.id.person_info_avator_ll);
        cimg_avator = (CircularImage) findViewById(R.id.person_info_avator_cimg);
        tv_user_name = (TextView)findViewById(R.id.person_info_name_tv);
        ll_info_edit = (LinearLayout)findViewById(R.id.person_info_edit_ll);

        ll_person_count = (LinearLayout)findViewById(R.id.person_count_ll);
        ll_question_count = (LinearLayout)findViewById(R.id.person_question_count_ll);
        tv_question_count = (TextView)findViewById(R.id.person_question_count_tv);
        ll_answer_count = (LinearLayout)findViewById(R.id.person_answer_count_ll);
        tv_answer_count = (TextView)findViewById(R.id.person_answer_count_tv);
        ll_agree_count = (LinearLayout)findViewById(R.id.person_agree_count_ll);
        tv_agree_count = (TextView)findViewById(R.id.person_agree_count_tv);

        ll_qa = (LinearLayout)findViewById(R.id.person_qa_ll);
        ll_med = (LinearLayout)findViewById(R.id.person_med_ll);
        ll_domain = (LinearLayout)findViewById(R.id.person_domain_ll);
        ll_domain_qa = (LinearLayout)findViewById(R.id.person_domain_qa_ll);
        ll_fav = (LinearLayout)findViewById(R.id.person_fav_ll);
        ll_history = (LinearLayout)findViewById(R.id.person_history_ll);
        ll_notice = (LinearLayout)findViewById(R.id.person_notice_ll);
        ll_logout = (LinearLayout)findViewById(R.id.person_logout_ll);

    }

    @Override
    protected void initEvents() {
        mHeaderLayout.setOnRightButtonClickListener(new HeaderNewLayout.onRightButtonClickListener() {
            @Override
            public void onClick() {
                startActivity(AboutActivity.class);
            }
        });

        // Each row gets its own listener instance, but all share the id-based routing in
        // PersonItemOnClickListener; the logout row uses its own listener.
        ll_info_edit.setOnClickListener(new PersonItemOnClickListener());
        ll_question_count.setOnClickListener(new PersonItemOnClickListener());
        ll_answer_count.setOnClickListener(new PersonItemOnClickListener());
        ll_agree_count.setOnClickListener(new PersonItemOnClickListener());
        ll_qa.setOnClickListener(new PersonItemOnClickListener());
        ll_med.setOnClickListener(new PersonItemOnClickListener());
        ll_domain.setOnClickListener(new PersonItemOnClickListener());
        ll_domain_qa.setOnClickListener(new PersonItemOnClickListener());
        ll_fav.setOnClickListener(new PersonItemOnClickListener());
        ll_history.setOnClickListener(new PersonItemOnClickListener());
        ll_notice.setOnClickListener(new PersonItemOnClickListener());
        ll_logout.setOnClickListener(new PersonExitOnClickListener());

    }

    @Override
    protected void init() {
        //判断是否已登录
        if (SPUtils.getInfoSP(this, "key_is_login").equals("1")) {
            // A login flag of "1" means signed in; after clean writes "0", the else branch runs
            // instead.
            ll_logout.setVisibility(View.VISIBLE);
            ll_info_edit.setVisibility(View.VISIBLE);
            //获取头像
            imageLoader.displayImage(SPUtils.getInfoSP(getApplicationContext(),"key_user_avatar"), cimg_avator, options, animateFirstListener);
            //获取用户名
            tv_user_name.setText(SPUtils.getInfoSP(getApplicationContext(),"key_user_t_name"));

            // Removes the login handler a signed-out pass may have attached, since init reruns on
            // the same activity at every resume.
            ll_avator.setOnClickListener(null);

            //获取问答统计数目
            getQANum();
        }else {
            // Signed-out layout: counters and logout are hidden, while the edit link uses
            // INVISIBLE rather than GONE so it keeps its space.
            ll_person_count.setVisibility(View.GONE);
            ll_logout.setVisibility(View.GONE);
            ll_info_edit.setVisibility(View.INVISIBLE);

            //头像
            imageLoader.displayImage(null,cimg_avator, options, animateFirstListener);
            // The avatar call above passes a null URI, so showImageForEmptyUri in the options
            // draws ic_person_default; the name label becomes a login prompt.
            tv_user_name.setText("点击登录");
            // Tapping the avatar opens login only while signed out.
            ll_avator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(LoginActivity.class);
                }
            });
        }
    }

    /**
     * 获取问题统计数目
     */
    private void getQANum() {
        // Asks the qa endpoint for the user's totals, keyed by "uId".
        RequestParams params = new RequestParams();
        params.put("method", "getQANum");
        params.put("uId", SPUtils.getInfoSP(getApplicationContext(), "key_user_id"));

        HttpUtil.post("http://app.example/orange/qa/app.do", params,  new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                if (StringUtil.isNotEmptyString(content)) {
                    // The reply is read as a MemberItem; each counter is updated only when its
                    // field is non-null, so a missing field leaves the previous text.
                    MemberItem m = new Gson().fromJson(content, MemberItem.class);

                    if (m != null) {
                        if (m.getQuestions() != null) {
                            tv_question_count.setText(m.getQuestions().toString());
                        }
                        if (m.getAnswers() != null) {
                            tv_answer_count.setText(m.getAnswers().toString());
                        }
                        if (m.getAgrees() != null) {
                            tv_agree_count.setText(m.getAgrees().toString());
                        }
                        // The block is shown once the reply parses to a non-null MemberItem, even
                        // if some counters were left unchanged.
                        ll_person_count.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // On failure the block is shown with whatever numbers it held before.
                ll_person_count.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 退出登录界面
     */
    public class PersonExitOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only opens the confirmation; nothing is cleared until the user confirms.
            logout();
        }
    }

    public class PersonItemOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Every row requires the login flag; when signed out, any tap goes to LoginActivity
            // whichever row it was.
            if (SPUtils.getInfoSP(PersonNavActivity.this, "key_is_login").equals("1")) {
                int rid = v.getId();
                // Ids with no case here, such as the three counter rows and the history row, fall
                // through with no action while signed in.
                switch (rid) {
                    case R.id.person_info_edit_ll:
                        startActivity(PersonInfoDetailActivity.class);
                        break;
                    case R.id.person_qa_ll:
                        startActivity(PersonQAActivity.class);
                        break;
                    case R.id.person_med_ll:
                        startActivity(PersonMedActivity.class);
                        break;
                    case R.id.person_domain_ll:
                        startActivity(PersonDomainActivity.class);
                        break;
                    case R.id.person_domain_qa_ll:
                        startActivity(PersonDomainQAActivity.class);
                        break;
                    case R.id.person_fav_ll:
                        startActivity(PersonFavsActivity.class);
                        break;
                    case R.id.person_notice_ll:
                        startActivity(NoticeActivity.class);
                        break;
                }
            }else {
                startActivity(LoginActivity.class);
            }
        }
    }

    private void logout() {
        initLogoutDialog();
        logoutDialog.show();
    }

    private void initLogoutDialog() {
        // Built fresh for each tap: the confirm button dismisses and runs doLogout, the cancel
        // button only dismisses.
        this.logoutDialog = BaseDialog.getDialog(
                this,
                "提示",
                "退出后不会删除任何历史数据，下次登录仍然可以使用本帐号.",
                "退出登录",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        doLogout();
                    }
                },
                "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        logoutDialog.dismiss();
                    }
                });
        this.logoutDialog.setButton1Background(R.drawable.btn_bottombar);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Rerunning init refreshes the header and refetches the counters each time the tab
        // reappears, for example after LoginActivity finishes.
        init();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the initSDK call in onCreate.
        ShareSDK.stopSDK(this);
        super.onDestroy();
    }

    /**
     * 退出方法
     */
    private void doLogout() {
        RequestParams params = new RequestParams();
        params.put("method", "logout");
        // The server is told the account by user name; when key_user_name is empty, key_app_ser_id
        // is sent in its place.
        if(StringUtil.isNotEmptyString(SPUtils.getInfoSP(this, "key_user_name"))){
            params.put("userName", SPUtils.getInfoSP(this, "key_user_name"));
        }else {
            params.put("userName", SPUtils.getInfoSP(this, "key_app_ser_id"));
        }

        // Logout goes to the cas endpoint, while the data calls in this tab use the qa endpoint.
        HttpUtil.post("http://app.example/orange/cas/app.do", params,  new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                    LogUtil.info("logout content:" + content);
                    // clean runs on both success and failure, so the device always ends up signed
                    // out even when the server cannot be reached.
                    clean();
            }

            @Override
            public void onFailure(Throwable error) {
                clean();
            }
        });
    }


    private void clean() {
        // The login flag is written after the wipe; written before it, cleanAll would remove it as
        // well.
        SPUtils.cleanAll(getApplicationContext());
        SPUtils.setInfoSP(getApplicationContext(),"key_is_login","0");

        //清除QQ账号授权
        Platform qq = ShareSDK.getPlatform(PersonNavActivity.this, QQ.NAME);
        // removeAccount is called only for a platform whose authorisation is still valid.
        if (qq.isValid()) {
            qq.removeAccount();
        }
        //清除微信账号授权
        Platform wx = ShareSDK.getPlatform(PersonNavActivity.this, Wechat.NAME);
        // Same check for WeChat; afterwards the static tab host in MainTabActivity switches to its
        // first tab.
        if (wx.isValid()) {
            wx.removeAccount();
        }

        //切换到第一个tab
        MainTabActivity.mTabHost.setCurrentTab(0);
    }

}
