/*
 * Drives the About screen against the stub server: version label and update prompt, downloading
 * the newer package, the cache size and clearing it, and the links to feedback and the about page;
 * then sends feedback as a logged-in user. Screens are launched again after each change because
 * they read their state when created.
 */
package com.orange.scc.activity.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.orange.scc.JobTestBase;
import com.orange.scc.R;
import com.orange.scc.activity.common.DetailWebViewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class SettingsJobTest extends JobTestBase {

    @Test
    public void settingsVersionUpdateCacheAndAbout() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AboutActivity about = launch(AboutActivity.class, null);
        assertEquals("V1.0", text(about, R.id.app_about_version_tv));
        assertEquals("当前版本", text(about, R.id.app_about_update_tv));
        // Before the app's start has checked the version, the update row is not clickable.
        assertFalse(about.findViewById(R.id.app_about_update_ll).isClickable());
        // push on and off: PushJobTest.thePushSwitchOfTheSettingsReachesTheNoDisturbMode

        // the app's start asks the server for the newest version (2; this is 1)
        startMain();
        // startMain sends the version check; the test waits for the key_version_new preference it
        // sets.
        waitFor(() -> "1".equals(pref("key_version_new")));
        about = launch(AboutActivity.class, null);
        assertEquals("当前版本有更新", text(about, R.id.app_about_update_tv));
        assertTrue(about.findViewById(R.id.app_about_update_ll).isClickable());
        click(about, R.id.app_about_update_ll);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 V1.1.0，是否立即更新？", shadowOf(update).getMessage().toString());
        // 立即更新 saves the newer version's file under orange/download
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "保存完成".equals(toastText()));
        // listFiles gives null when the folder was never created, which then fails on length.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "orange/download").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".apk"));

        // the cache: the app's folder on the SD card
        File folder = new File(Environment.getExternalStorageDirectory(), app.getPackageName());
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "img.cache"))) {
            // 2048 bytes make the size shown 2KB (2048 / 1024).
            out.write(new byte[2048]);
        }
        about = launch(AboutActivity.class, null);
        assertEquals("2KB", text(about, R.id.app_about_cache_size_tv));
        click(about, R.id.app_about_cache_ll);
        assertEquals("成功清理2KB缓存！", toastText());
        assertEquals("0KB", text(about, R.id.app_about_cache_size_tv));
        // Clearing empties the folder but keeps the folder itself.
        assertEquals(0, folder.list().length);

        // Drops earlier started screens so each click below is matched with the screen it opened.
        nextStartedClear();
        click(about, R.id.app_about_feedback_ll);
        assertEquals(FeedBackActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(about, R.id.app_about_product_ll);
        Intent page = nextStarted();
        assertEquals(DetailWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("关于", page.getStringExtra("title"));
        // Fetches the page link directly, so the stub server must serve it with the expected
        // content.
        HttpURLConnection get = (HttpURLConnection) new URL(page.getStringExtra("link")).openConnection();
        assertTrue(new String(get.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("关于我们"));
    }

    @Test
    public void sendFeedback() {
        logIn("13800000001");
        FeedBackActivity feedback = launch(FeedBackActivity.class, null);
        // The name and phone fields are filled in from the logged-in user.
        assertEquals("张渔民", text(feedback, R.id.feed_name_et));
        assertEquals("13800000001", text(feedback, R.id.feed_mobile_et));

        // Sending with an empty comment gives a validation toast at once, with no request.
        click(feedback, R.id.ll_btn_feed_back);
        assertEquals("请输入意见反馈", toastText());
        type(feedback, R.id.feed_comment_et, "希望增加鱼价走势图");
        type(feedback, R.id.feed_qq_et, "12345678");
        click(feedback, R.id.ll_btn_feed_back);
        waitFor(feedback::isFinishing);
        assertEquals("意见反馈成功，感谢您的支持!", toastText());
    }
}
