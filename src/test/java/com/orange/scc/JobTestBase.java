package com.orange.scc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.orange.common.tools.SPUtils;
import com.orange.scc.activity.common.LoginActivity;
import com.orange.scc.activity.main.MainTabActivity;
import com.orange.stub.server.StubServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** What every job test shares: the stub server, waiting for its answers, toasts and started screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    @Before
    public void startServer() {
        StubServer.start();
        StubServer.reset();
    }

    /** Runs the main looper until the condition holds, while the app's HTTP threads answer. */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets requests in flight finish and their handlers run. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 600;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The text of the last custom toast (BaseActivity.showCustomToast), or "" when none showed. */
    protected static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return "";
        }
        if (toast.getView() == null) {
            return String.valueOf(ShadowToast.getTextOfLatestToast());
        }
        TextView text = toast.getView().findViewById(R.id.toast_text);
        return text.getText().toString();
    }

    protected static <T extends Activity> T launch(Class<T> screen, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (extras != null) {
            intent.putExtras(extras);
        }
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * Logs in through the login screen with a seeded phone (every seeded user's password is
     * "123456"), as a user would; afterwards the preferences hold the user.
     */
    protected static void logIn(String phone) {
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.login_et_account, phone);
        type(login, R.id.login_et_pwd, "123456");
        click(login, R.id.login_btn_enter);
        waitFor(() -> "1".equals(pref("key_is_login")));
        nextStartedClear();
    }

    /** Launches the app as its launcher does and waits for the Q&A tab's first answer. */
    protected static MainTabActivity startMain() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        settle();
        return main;
    }

    /** The activity of the tab that shows. */
    protected static Activity currentTab(MainTabActivity main) {
        return main.getLocalActivityManager().getCurrentActivity();
    }

    /** Forgets the screens started so far. */
    protected static void nextStartedClear() {
        while (nextStarted() != null) {
            // drain
        }
    }

    /** The next screen the app started, or null. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static String pref(String key) {
        return SPUtils.getInfoSP(RuntimeEnvironment.getApplication(), key);
    }

    protected static void setPref(String key, String value) {
        SPUtils.setInfoSP(RuntimeEnvironment.getApplication(), key, value);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
