/*
 * Hosts the app's five bottom tabs in a TabHost, and on creation starts push registration with an
 * API key and runs an update check. onCreate calls initViews before initTabs because initTabs
 * reads the static mTabHost that initViews assigns. The tab at index 2 gets its own click
 * listener, which opens either the ask screen or the login screen depending on a stored login
 * flag. Back presses are intercepted: the first shows a toast and records the time, and a second
 * press within two seconds finishes the activity.
 */
package com.orange.scc.activity.main;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.Toast;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.orange.android.view.HandyTextView;
import com.orange.common.tools.SPUtils;
import com.orange.push.function.MyBDPushUtil;
import com.orange.scc.R;
import com.orange.scc.activity.common.LoginActivity;
import com.orange.scc.activity.main.ask.AskNavActivity;
import com.orange.scc.activity.main.found.FoundNavActivity;
import com.orange.scc.activity.main.home.HomeNavActivity;
import com.orange.scc.activity.main.person.PersonNavActivity;
import com.orange.scc.activity.main.qa.QANavActivity;
import com.orange.scc.utils.UpdateManager;

public class MainTabActivity extends TabActivity {
    /**
     * Static, so it is shared by every instance and reachable without a reference to the activity;
     * each onCreate overwrites it with that instance's host.
     */
    public static TabHost mTabHost;
    public static boolean isNeedUpdateVersion = false;
    /**
     * Milliseconds of the last back press that showed the exit toast; starting at 0 makes the
     * first press always fall outside the two-second window.
     */
    private long exitTime = 0;

    public static ImageView image_new = null;


    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintabs);
        // 以apikey的方式登录
        PushManager.startWork(this, PushConstants.LOGIN_TYPE_API_KEY, MyBDPushUtil.getMetaValue(this, "api_key"));
        initViews();
        // Must follow initViews, since every tab is added through mTabHost.
        initTabs();
        new UpdateManager(MainTabActivity.this).checkUpdate(true);
    }

    private void initViews() {
        mTabHost = getTabHost();
    }

    private void initTabs() {

        LayoutInflater inflater = LayoutInflater.from(this);

        View homeView = inflater.inflate(R.layout.common_bottombar_tab_home, null);
        TabHost.TabSpec homeSpec = mTabHost.newTabSpec(HomeNavActivity.class.getName()).setIndicator(
                homeView);
        // The home tab launches with SINGLE_TOP, the QA, ask and found tabs with CLEAR_TOP, and
        // the person tab with no extra flag.
        homeSpec.setContent(new Intent(this, HomeNavActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
        mTabHost.addTab(homeSpec);

        View qaView = inflater.inflate(R.layout.common_bottombar_tab_qa, null);
        TabHost.TabSpec qaSpec = mTabHost.newTabSpec(QANavActivity.class.getName()).setIndicator(qaView);
        qaSpec.setContent(new Intent(this, QANavActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        mTabHost.addTab(qaSpec);

        View askAddView = inflater.inflate(R.layout.common_bottombar_tab_ask, null);
        TabHost.TabSpec askAddSpec = mTabHost.newTabSpec(AskNavActivity.class.getName()).setIndicator(
                askAddView);
        askAddSpec.setContent(new Intent(this, AskNavActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        mTabHost.addTab(askAddSpec);

        View foundView = inflater.inflate(R.layout.common_bottombar_tab_found, null);
        TabHost.TabSpec foundSpec = mTabHost.newTabSpec(FoundNavActivity.class.getName()).setIndicator(foundView);
        foundSpec.setContent(new Intent(this, FoundNavActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        mTabHost.addTab(foundSpec);

        View personView = inflater.inflate(R.layout.common_bottombar_tab_person, null);
        TabHost.TabSpec personSpec = mTabHost.newTabSpec(PersonNavActivity.class.getName()).setIndicator(
                personView);
        personSpec.setContent(new Intent(this, PersonNavActivity.class));
        mTabHost.addTab(personSpec);

        // Index 2 is the third tab added, the ask tab; replacing its click listener replaces the
        // TabWidget's own one, so tapping it starts an activity instead of selecting the tab.
        mTabHost.getTabWidget().getChildTabViewAt(2).setOnClickListener(new AskTabOnClickListener());

        // 设置默认选中的标签
        mTabHost.setCurrentTab(1);

    }

    public class AskTabOnClickListener implements View.OnClickListener {

        public void onClick(View arg0) {
            // Only the exact stored string "1" counts as logged in; any other value sends the user
            // to the login screen.
            if (SPUtils.getInfoSP(MainTabActivity.this, "key_is_login").equals("1")) {
                Intent intent = new Intent();
                intent.setClass(MainTabActivity.this, AskNavActivity.class);
                MainTabActivity.this.startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setClass(MainTabActivity.this, LoginActivity.class);
                MainTabActivity.this.startActivity(intent);
            }
        }

    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // Example: first press at time t gives t minus 0, which exceeds 2000, so the toast
                // shows and exitTime becomes t; a press at t+1500 finishes, while one at t+2500
                // shows the toast again and restarts the window.
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    showCustomToast("再按一次退出程序");
                    exitTime = System.currentTimeMillis();
                } else {
                    finish();
                }

                // Returning false without calling super keeps the back key-down from default
                // handling, so the activity closes only through finish.
                return false;
            } else {
                return super.dispatchKeyEvent(event);
            }

        } else {
            // Key releases and other actions, including the back key's release, take the default
            // dispatch.
            return super.dispatchKeyEvent(event);
        }
    }

    protected void showCustomToast(String text) {
        // The toast uses a custom layout whose HandyTextView carries the text and is centred on
        // screen.
        View toastRoot = LayoutInflater.from(this).inflate(R.layout.common_toast, null);
        ((HandyTextView) toastRoot.findViewById(R.id.toast_text)).setText(text);
        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastRoot);
        toast.show();
    }

    /**
     * Positions follow the order tabs were added: 0 home, 1 QA, 2 ask, 3 found, 4 person.
     */
    public void setTab(int position) {
        mTabHost.setCurrentTab(position);
    }

}
