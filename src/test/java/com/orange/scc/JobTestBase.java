/*
 * Shared harness that the Robolectric job tests extend: each test gets a started and reset stub
 * server, and the StrictMode VM policy is relaxed after it. Tests drive screens with helpers that
 * launch activities, click, type and read views, then poll with waitFor, which idles the main
 * looper between checks so that work posted from the app's background HTTP threads runs on the
 * main thread. Screens the app starts are read from the application shadow's queue, which each
 * read consumes, so helpers that look for a new screen drain that queue first. The photo helpers
 * go through the form's real popup and picker screens, write small PNG files into the cache dir,
 * and count "upload pic=>" log lines to know when the uploads have answered.
 */
package com.orange.scc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.orange.android.base.BaseApplication;
import com.orange.common.tools.SPUtils;
import com.orange.scc.activity.common.LoginActivity;
import com.orange.scc.activity.common.pic.ImageGridActivity;
import com.orange.scc.activity.common.pic.ImageItem;
import com.orange.scc.activity.main.MainTabActivity;
import com.orange.stub.server.StubServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** What every job test shares: the stub server, waiting for its answers, toasts and started screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    /**
     * Runs before every test; start comes before reset so the server is up when it is reset, and
     * each test begins from the same server state whatever the previous one changed.
     */
    @Before
    public void startServer() {
        StubServer.start();
        StubServer.reset();
    }

    /**
     * Each test stands for a fresh app process; the VM policy that NoticeDetailActivity sets (death
     * on a leaked SQLite object) would otherwise outlive it in the JVM that Robolectric reuses.
     */
    @After
    public void resetVmPolicy() {
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
    }

    /** Runs the main looper until the condition holds, while the app's HTTP threads answer. */
    protected static void waitFor(BooleanSupplier done) {
        // The deadline is fixed once, 20 s after the call; a condition that never holds fails the
        // test with an AssertionError instead of hanging.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling first delivers messages posted from HTTP threads, so the condition sees their
            // effects on views and preferences; a condition that already holds returns after one
            // idle with no sleep.
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return;
            }
            // The timeout is checked only after the condition, so a condition that becomes true on
            // the last pass still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // The short sleep gives the background threads time to progress between rounds
                // instead of spinning.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets requests in flight finish and their handlers run. */
    protected static void settle() {
        // The condition depends only on time, so this always takes about 600 ms, roughly 30 rounds
        // of idle plus a 20 ms sleep, and never reaches waitFor's timeout.
        long end = System.currentTimeMillis() + 600;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The text of the last custom toast (BaseActivity.showCustomToast), or "" when none showed. */
    protected static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return "";
        }
        // A toast with no custom view is a plain text toast, whose text the shadow records
        // directly.
        if (toast.getView() == null) {
            return String.valueOf(ShadowToast.getTextOfLatestToast());
        }
        // A custom toast is read through its toast_text view; the latest toast is whatever showed
        // last, so an older toast with the same text also matches.
        TextView text = toast.getView().findViewById(R.id.toast_text);
        return text.getText().toString();
    }

    /**
     * setup() takes the activity through create, start, postCreate, resume and visible; the settle
     * afterwards lets the requests it sent on start answer before the caller checks anything.
     */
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
        // a user logged in before: wait for this login, not that one
        setPref("key_is_login", "0");
        click(login, R.id.login_btn_enter);
        // Completion is recognised only by the key_is_login preference turning "1", which the
        // reset above makes observable even after an earlier login.
        waitFor(() -> "1".equals(pref("key_is_login")));
        // Drops whatever screens the login started, so later nextStarted calls see only screens
        // the test itself causes.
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
        // With the RealTabHost shadows this is the controller of the tab shown last, or null
        // before any tab was started.
        return main.getLocalActivityManager().getCurrentActivity();
    }

    /** Forgets the screens started so far. */
    protected static void nextStartedClear() {
        // Each call pops one intent from the queue, so calling until null empties it.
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

    /**
     * Puts the device at lat/lng (with this address line, when not null) and waits until the
     * location client has told the application.
     */
    protected static void locateAt(double lat, double lng, String address) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        Context app = RuntimeEnvironment.getApplication();
        // The shadow LocationManager hands this fix to anything listening on the GPS provider.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        LocationClient client = BaseApplication.getInstance().mLocationClient;
        if (address != null) {
            Address a = new Address(Locale.CHINA);
            a.setAddressLine(0, address);
            // Robolectric keeps a Geocoder's answers per instance: set them on the client's own one
            shadowOf((Geocoder) ReflectionHelpers.getField(client, "geocoder")).setFromLocation(Collections.singletonList(a));
        }
        // The wait compares text: lat 30.5 is expected to appear in the application as "30.5"; any
        // other formatting of the stored latitude makes this time out after 20 s.
        client.requestLocation();
        waitFor(() -> String.valueOf(lat).equals(BaseApplication.getInstance().lat));
    }

    /**
     * Picks `count` new pictures into a form's photo grid through the shared picker, as a user
     * would (the grid's add slot, the popup's album button, the album, its done button); the form
     * then resumes and uploads each one to `auploader`, and this waits for the answers.
     */
    protected static void pickPhotos(Activity form, int gridId, int count) {
        GridView grid = form.findViewById(gridId);
        // The add slot is the grid's last item: a grid showing 2 photos has 3 items and this
        // clicks position 2.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        pickFromAlbum(form, count);
    }

    /** pickPhotos from the point where the form's photo popup shows (forms open it from any view). */
    protected static void pickFromAlbum(Activity form, int count) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        // Discards the album screen the button started; the helper launches ImageGridActivity
        // itself so it can hand it its own picture list.
        nextStartedClear();
        ArrayList<ImageItem> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // nanoTime in the name keeps the files of one call, and of repeated calls, distinct.
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + System.nanoTime() + ".png");
            try {
                ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            ImageItem item = new ImageItem();
            item.imagePath = file.getPath();
            items.add(item);
        }
        Bundle album = new Bundle();
        album.putSerializable(ImageGridActivity.EXTRA_IMAGE_LIST, items);
        ImageGridActivity photos = launch(ImageGridActivity.class, album);
        GridView photoGrid = photos.findViewById(R.id.gridview);
        // Clicking positions 0 to count-1 selects each prepared picture once.
        for (int i = 0; i < count; i++) {
            photoGrid.performItemClick(null, i, i);
        }
        click(photos, R.id.bt);
        // The baseline is taken before the form resumes, so uploads logged earlier in the test are
        // not counted again.
        long before = uploads();
        // Pausing and resuming the form stands for coming back from the picker, which is when the
        // form takes up the selection.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(form);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(form);
        // With 2 earlier uploads and count 3, this waits until 5 upload lines are logged.
        waitFor(() -> uploads() >= before + count);
    }

    /** The upload answers the forms logged so far. */
    private static long uploads() {
        // ShadowLog keeps every log line of the test, so this count only grows while the test
        // runs.
        return ShadowLog.getLogsForTag("orange").stream().filter(l -> l.msg.contains("upload pic=>")).count();
    }

    /** Hands the result that `callee` (started by `caller` with `started`) finished with back to the caller. */
    protected static void answer(Activity caller, Intent started, Activity callee) {
        // Delivers the callee's setResult code and data to the caller's onActivityResult; the idle
        // then runs anything the caller posted in response.
        shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    protected static void click(Activity activity, int id) {
        // The idle after the click runs handlers the click posted, so synchronous effects such as
        // validation toasts can be asserted at once.
        View view = activity.findViewById(id);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        // Searching from the decor view finds views anywhere in the window, not only in the
        // content view.
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens the next screen the app started, as Android would; it must be `screen`. */
    protected static <T extends Activity> T open(Class<T> screen) {
        // The started intent is consumed here; only its extras, not its action, data or flags,
        // reach the screen that launch builds.
        Intent next = nextStarted();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return launch(screen, next.getExtras());
    }

    /** Taps a form's commit button (the header's right button) and waits for this toast. */
    protected static void commitSays(Activity form, String toast) {
        click(form, R.id.newheaderbar_rightBtn);
        // A toast with the same text that is already the latest satisfies this wait at once.
        waitFor(() -> toast.equals(toastText()));
    }

    /** Taps a form's commit button and waits until the form closes with this toast. */
    protected static void commitAndClose(Activity form, String toast) {
        click(form, R.id.newheaderbar_rightBtn);
        // The toast is checked only once the form is finishing, so it must be the latest toast at
        // that moment.
        waitFor(form::isFinishing);
        assertEquals(toast, toastText());
    }

    /** Waits until a form has fetched the `count` photos it already has (its grid adds one slot). */
    protected static void photosLoaded(Activity form, int gridId, int count) {
        GridView grid = form.findViewById(gridId);
        // The adapter can be null until the form's first answer, hence the null check; 2 existing
        // photos mean 3 items with the add slot.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count + 1);
    }

    /** Taps segment i of a header's two-segment control. */
    protected static void tapSegment(View seg, int i) {
        // Centre of segment i of two: i = 0 gives width / 4, i = 1 gives width * 3 / 4; y is half
        // the height.
        float x = seg.getWidth() * (i * 2 + 1) / 4f;
        float y = seg.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart make a tap rather than a drag.
        seg.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        seg.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The row view a list shows at adapter position i (an XListView's header is position 0). */
    protected static View row(ListView list, int i) {
        // A null convertView makes the adapter build a fresh row rather than return the view on
        // screen.
        return list.getAdapter().getView(i, null, list);
    }

    /** A list's last row: an XListView's "load more" footer, hidden once the server has no further page. */
    protected static View footer(ListView list) {
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    /** Drags a list down from its top and lets go (pull to refresh). */
    protected static void pullDown(View list) {
        // The drag starts near the top and moves 390 px down before release; no idle follows, so
        // callers wait for the refresh.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    /** Cuts the app off from the server: its proxy setting points at a closed port until StubServer.start(). */
    protected static void goOffline() {
        // The property is JVM-wide, so it applies to every HTTP connection the process opens
        // afterwards.
        System.setProperty("http.proxyPort", "1");
    }

    /**
     * Takes a picture into a form's photo grid with the camera and comes back to the form. The
     * camera writes its file `writtenAfterMs` later: with a delay the form finds no file, and a form
     * that waits for it gets one then (so the test ends).
     */
    protected static void takePicture(Activity form, int gridId, long writtenAfterMs) {
        GridView grid = form.findViewById(gridId);
        // Opens the photo popup through the grid's add slot, which is its last item.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        nextStartedClear();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
        Intent camera = nextStarted();
        // The form names the file it expects in EXTRA_OUTPUT; the picture is written at that path.
        File shot = new File(camera.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath());
        Runnable writes = () -> {
            try {
                Thread.sleep(writtenAfterMs);
                // written whole, then moved in place, as a camera app saves
                File part = new File(shot.getPath() + ".part");
                ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", part);
                // The atomic move makes the file appear complete at once, so the form never reads
                // a half-written picture.
                Files.move(part.toPath(), shot.toPath(), StandardCopyOption.ATOMIC_MOVE);
            } catch (InterruptedException | IOException e) {
                throw new AssertionError(e);
            }
        };
        // With no delay the file exists before the result arrives; otherwise a daemon thread
        // writes it later without keeping the JVM alive.
        if (writtenAfterMs == 0) {
            writes.run();
        } else {
            Thread late = new Thread(writes);
            late.setDaemon(true);
            late.start();
        }
        // RESULT_OK with no data, as a camera that saves to EXTRA_OUTPUT returns; the pause and
        // resume then stand for coming back to the form.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(form);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(form);
        settle();
    }
}
