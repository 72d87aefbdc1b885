package com.orange.scc.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

import com.orange.android.base.BaseDialog;
import com.orange.common.tools.SPUtils;
import com.orange.scc.JobTestBase;
import com.orange.scc.R;
import com.orange.scc.activity.main.MainTabActivity;
import com.orange.scc.entity.NoticeEntity;
import com.orange.scc.entity.PhotoEntity;
import com.orange.stub.server.StubServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class AccountJobTest extends JobTestBase {

    /**
     * The header's right button comes from the library module's R.
     */
    private static final int RIGHT = com.orange.libaray.R.id.newheaderbar_rightBtn;

    @Before
    public void forgetScreensOfEarlierTests() {
        // screens of earlier tests are never destroyed, so their SMS handlers would still listen
        SMSSDK.unregisterAllEventHandler();
    }

    @Test
    public void logInWithPhoneAndPasswordShowsTheNameOnThePersonTab() {
        // The main screen is up before the login, so the person tab it shows afterwards reads the
        // stored user.
        MainTabActivity main = startMain();
        logIn("13800000001");
        assertEquals("1", pref("key_user_id"));
        assertEquals("草鱼;南美白对虾", pref("key_user_label"));

        // Index 4 is the person tab; with RealTabHost switching starts its activity for real.
        MainTabActivity.mTabHost.setCurrentTab(4);
        assertEquals("张渔民", text(currentTab(main), R.id.person_info_name_tv));
    }

    @Test
    public void loginChecksTheFormAndTheServersAnswer() {
        LoginActivity login = launch(LoginActivity.class, null);
        // Each row: account, password, expected toast; the checks cover a blank account, a short
        // account, a blank password, and passwords too short and too long.
        String[][] cases = {
                {"   ", "123456", login.getString(R.string.tip_account)},
                {"138000", "123456", login.getString(R.string.tip_error_account)},
                {"13800000001", "   ", "请输入密码"},
                {"13800000001", " 12345 ", login.getString(R.string.tip_error_accout_pwd_min)},
                {"13800000001", "12345678901234567", login.getString(R.string.tip_error_accout_pwd_max)},
        };
        for (String[] c : cases) {
            type(login, R.id.login_et_account, c[0]);
            type(login, R.id.login_et_pwd, c[1]);
            click(login, R.id.login_btn_enter);
            // Form checks answer synchronously, so the toast is read right after the click.
            assertEquals(c[2], toastText());
        }
        type(login, R.id.login_et_pwd, "");
        // With an empty password the login button is disabled.
        assertFalse(login.findViewById(R.id.login_btn_enter).isEnabled());

        type(login, R.id.login_et_account, "13800000001");
        type(login, R.id.login_et_pwd, "654321");
        click(login, R.id.login_btn_enter);
        waitFor(() -> "密码错误,请重新输入".equals(toastText()));
        assertNotEquals("1", pref("key_is_login"));

        // An unknown number, still with the wrong password typed above.
        type(login, R.id.login_et_account, "13900000009");
        click(login, R.id.login_btn_enter);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BaseDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(com.orange.libaray.R.id.dialog_generic_htv_message);
        assertEquals(login.getString(R.string.tx_error_login_notexist), message.getText().toString());
        nextStartedClear();
        // The dialog's first button opens registration and finishes the login screen.
        dialog.findViewById(com.orange.libaray.R.id.dialog_generic_btn_button1).performClick();
        assertEquals(RegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void logInWithQqOrWechatSignsInThroughTheServer() {
        LoginActivity login = launch(LoginActivity.class, null);
        click(login, R.id.login_btn_enter_qq_ll);
        waitFor(() -> "1".equals(pref("key_is_login")));
        assertEquals("1", pref("key_user_login_type"));
        assertTrue(pref("key_user_t_name").startsWith("QQ用户"));
        String qqUser = pref("key_user_id");

        // Clearing the flag makes the next wait see the new sign-in, not the one just made.
        setPref("key_is_login", "0");
        login = launch(LoginActivity.class, null);
        click(login, R.id.login_btn_enter_wx_ll);
        waitFor(() -> "1".equals(pref("key_is_login")));
        assertEquals("2", pref("key_user_login_type"));
        assertNotEquals(qqUser, pref("key_user_id"));

        // the platform remembers its user: the same account again
        setPref("key_is_login", "0");
        login = launch(LoginActivity.class, null);
        click(login, R.id.login_btn_enter_qq_ll);
        waitFor(() -> "1".equals(pref("key_is_login")));
        assertEquals(qqUser, pref("key_user_id"));
    }

    @Test
    public void registerWithAnSmsCodeThenLogIn() {
        RegisterActivity register = launch(RegisterActivity.class, null);
        type(register, R.id.register_et_account, "13900000011");
        click(register, R.id.register_btn_verify);
        // Sending a code turns the button into a resend countdown.
        assertTrue(text(register, R.id.register_btn_verify).startsWith("重发("));
        type(register, R.id.register_et_verify_code, smsCode());
        type(register, R.id.register_et_pwd, "123456");
        click(register, R.id.register_btn_enter);
        waitFor(register::isFinishing);
        assertEquals("注册成功", toastText());
        assertEquals("13900000011", pref("key_user_name"));
        assertEquals("", pref("key_user_pwd")); // the password is not kept on the device

        // Clearing all preferences forgets the registration's stored user, so the login below
        // starts from nothing.
        SPUtils.cleanAll(RuntimeEnvironment.getApplication());
        logIn("13900000011");
        assertEquals("13900000011", pref("key_user_mobile"));
    }

    @Test
    public void registerChecksTheFormTheCodeAndTakenPhones() {
        RegisterActivity register = launch(RegisterActivity.class, null);
        // A too-short number is refused before any code is sent.
        type(register, R.id.register_et_account, "1390000");
        click(register, R.id.register_btn_verify);
        assertEquals(register.getString(R.string.tip_error_account), toastText());

        String[][] cases = {
                {"", "1234", "123456", "请输入手机号码"},
                {"1390000", "1234", "123456", register.getString(R.string.tip_error_account)},
                {"13900000011", "", "123456", "请输入验证码"},
                {"13900000011", "1234", "", "请输入密码"},
                {"13900000011", "1234", "12345", register.getString(R.string.tip_error_accout_pwd_min)},
                {"13900000011", "1234", "12345678901234567", register.getString(R.string.tip_error_accout_pwd_max)},
        };
        for (String[] c : cases) {
            type(register, R.id.register_et_account, c[0]);
            type(register, R.id.register_et_verify_code, c[1]);
            type(register, R.id.register_et_pwd, c[2]);
            click(register, R.id.register_btn_enter);
            assertEquals(c[3], toastText());
        }

        type(register, R.id.register_et_account, "13800000001");
        click(register, R.id.register_btn_verify);
        String code = smsCode();
        // Picks a code that surely differs from the one sent: "1001" when it was "1000", otherwise
        // "1000".
        type(register, R.id.register_et_verify_code, code.equals("1000") ? "1001" : "1000");
        type(register, R.id.register_et_pwd, "123456");
        click(register, R.id.register_btn_enter);
        // A wrong code is refused at once; the taken number is found only by the server's answer
        // below.
        assertEquals("验证码错误,请确认", toastText());

        type(register, R.id.register_et_verify_code, code);
        click(register, R.id.register_btn_enter);
        waitFor(() -> "该手机号码已注册".equals(toastText()));
        assertFalse(register.isFinishing());
        assertNotEquals("1", pref("key_is_login"));
    }

    @Test
    public void theRegistrationProtocolIsServedByTheServer() throws Exception {
        RegisterActivity register = launch(RegisterActivity.class, null);
        nextStartedClear();
        click(register, R.id.register_htv_protocol);
        DetailWebViewActivity page = open(DetailWebViewActivity.class);
        assertEquals("注册协议", text(page, R.id.newheaderbar__title));
        WebView web = page.findViewById(com.orange.libaray.R.id.baseweb_webview);
        // The web view loaded exactly the link the screen was given.
        String link = shadowOf(web).getLastLoadedUrl();
        assertEquals(page.getIntent().getStringExtra("link"), link);

        HttpURLConnection get = (HttpURLConnection) new URL(link).openConnection();
        assertEquals(200, get.getResponseCode());
        String html = new String(get.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html.contains("用户注册时应提供真实的手机号码"));
    }

    @Test
    public void resetAForgottenPasswordBySms() {
        LoginActivity login = launch(LoginActivity.class, null);
        // The number typed on the login screen is carried over to the recovery screen.
        type(login, R.id.login_et_account, "13800000002");
        nextStartedClear();
        click(login, R.id.login_htv_forgotpassword);
        FindPwdPhoneActivity find = open(FindPwdPhoneActivity.class);
        assertEquals("13800000002", text(find, R.id.find_pwd_et_account));

        click(find, R.id.find_pwd_btn_verify);
        type(find, R.id.find_pwd_et_verify_code, smsCode());
        type(find, R.id.find_pwd_et_pwd, "12345");
        click(find, RIGHT);
        // A short new password is refused before any request.
        assertEquals("密码不能小于6位", toastText());
        type(find, R.id.find_pwd_et_pwd, "654321");
        nextStartedClear();
        click(find, RIGHT);
        waitFor(find::isFinishing);
        assertEquals("密码找回成功", toastText());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        login = launch(LoginActivity.class, null);
        type(login, R.id.login_et_account, "13800000002");
        type(login, R.id.login_et_pwd, "123456");
        click(login, R.id.login_btn_enter);
        // The old password no longer works after the reset.
        waitFor(() -> "密码错误,请重新输入".equals(toastText()));
        type(login, R.id.login_et_pwd, "654321");
        click(login, R.id.login_btn_enter);
        waitFor(() -> "1".equals(pref("key_is_login")));
        assertEquals("", pref("key_user_pwd"));
    }

    @Test
    public void readTheNoticesAndOneNotice() {
        logIn("13800000001");
        NoticeActivity notices = launch(NoticeActivity.class, null);
        ListView list = notices.findViewById(R.id.notice_list_lv);
        // The adapter is set once the first answer arrives.
        waitFor(() -> list.getAdapter() != null);
        // row 0 is the list's header; newest first
        NoticeEntity first = (NoticeEntity) list.getAdapter().getItem(1);
        assertEquals("高温季节养殖提醒", first.getTitle());
        assertEquals("0", first.getIsReaded());

        // The monitor is registered before the click, so the first delivered intent is the one
        // this click starts.
        List<Intent> delivered = deliveredIntents();
        list.performItemClick(null, 1, 1);
        // Launched with the parcelled extras, as the detail screen would get them on a device.
        NoticeDetailActivity detail = launch(NoticeDetailActivity.class, delivered.get(0).getExtras());
        assertEquals("高温季节养殖提醒", text(detail, R.id.notice_detail_title_tv));
        assertEquals("近期持续高温，请注意增氧，减少投喂。", text(detail, R.id.notice_detail_content_tv).trim());
        assertEquals(View.GONE, detail.findViewById(R.id.notice_detail_opt_ll).getVisibility());
        // The list's own entity object is marked read in memory.
        assertEquals("1", first.getIsReaded());

        // the server has it as read now
        NoticeActivity again = launch(NoticeActivity.class, null);
        ListView list2 = again.findViewById(R.id.notice_list_lv);
        waitFor(() -> list2.getAdapter() != null);
        assertEquals("1", ((NoticeEntity) list2.getAdapter().getItem(1)).getIsReaded());
        assertEquals("0", ((NoticeEntity) list2.getAdapter().getItem(2)).getIsReaded());

        // a notice with a link opens it
        list2.performItemClick(null, 2, 2);
        // The second delivered intent is the one from this second click.
        detail = launch(NoticeDetailActivity.class, delivered.get(1).getExtras());
        nextStartedClear();
        click(detail, R.id.notice_detail_opt_ll);
        Intent web = nextStarted();
        assertEquals(DetailWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.aquafarm.example/orange/notice/show?id=2", web.getStringExtra("link"));
    }

    @Test
    public void theNoticesCanBePulledAgainAfterAFailedFirstLoad() {
        goOffline();
        NoticeActivity notices = launch(NoticeActivity.class, null);
        // The failed load shows its error toast during launch's settle and leaves the list without
        // an adapter.
        assertEquals(notices.getString(R.string.tip_error_server), toastText());
        ListView list = notices.findViewById(R.id.notice_list_lv);
        assertNull(list.getAdapter());

        StubServer.start(); // the network is back
        // Pulling down retries the load now that the server is reachable.
        pullDown(list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("高温季节养殖提醒", ((NoticeEntity) list.getAdapter().getItem(1)).getTitle());
    }

    @Test
    public void savingFromAnAlbumWithoutPicturesDoesNothing() {
        Bundle album = new Bundle();
        album.putString(ImageBrowserActivity.IMAGE_TYPE, ImageBrowserActivity.TYPE_ALBUM);
        // An album whose detail has no pictures.
        album.putSerializable("detail", new PhotoEntity(""));
        ImageBrowserActivity browser = launch(ImageBrowserActivity.class, album);
        assertEquals(View.VISIBLE, browser.findViewById(R.id.imagebrowser_iv_download).getVisibility());
        click(browser, R.id.imagebrowser_iv_download);
        click(browser, RIGHT);
        // opened with no type: nothing to save either
        ImageBrowserActivity none = launch(ImageBrowserActivity.class, null);
        click(none, RIGHT);
        // Lets anything the two taps started finish before checking that no toast was shown.
        settle();
        assertEquals("", toastText());
    }

    /** The last SMS code the SMSSDK stand-in "sent" (the last word of its log line). */
    private static String smsCode() {
        // With no SMSSDK log line this fails on get(-1); the code is everything after the
        // message's last space.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        String msg = logs.get(logs.size() - 1).msg;
        return msg.substring(msg.lastIndexOf(' ') + 1);
    }

    /**
     * The intents of the screens started from now on, as those screens receive them: the system
     * parcels an intent when it is started.
     */
    private static List<Intent> deliveredIntents() {
        List<Intent> delivered = new ArrayList<>();
        // The monitor stays on the instrumentation, so every later start is also appended to the
        // list.
        InstrumentationRegistry.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                Parcel parcel = Parcel.obtain();
                // Writing and reading back through a Parcel copies the intent with its extras, as
                // a separate process would receive it.
                intent.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                delivered.add(Intent.CREATOR.createFromParcel(parcel));
                parcel.recycle();
                // Returning null lets the start go on as usual instead of being stubbed.
                return null;
            }
        });
        return delivered;
    }
}
