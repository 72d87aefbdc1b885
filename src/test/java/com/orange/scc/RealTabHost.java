/*
 * Replaces Robolectric's tab shadows so that TabActivity screens build their tabs with the
 * framework's own code. TabActivityManager keeps one ActivityController per tab id, which one is
 * shown, and whether it is resumed; startActivity, dispatchResume and dispatchPause all go through
 * pause and resume, which keep at most the shown tab resumed.
 */
package com.orange.scc;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Robolectric's own TabHost, TabSpec and TabActivity shadows keep tabs in a list and never add the
 * indicators or start the tab activities; these empty shadows let the framework's real code run,
 * as on a device. Only LocalActivityManager, which needs the device's ActivityThread, is replaced:
 * it runs each tab's activity through Robolectric, with the lifecycle a device gives it
 * (registered in robolectric.properties).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /**
     * Empty: it takes only ShadowActivityGroup's behaviour.
     */
    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivityGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(LocalActivityManager.class)
    public static class TabActivityManager {
        /**
         * One controller per tab id, kept across switches, so a tab shown again keeps its state
         * unless clear top recreates it.
         */
        private final Map<String, ActivityController<? extends Activity>> tabs = new HashMap<>();
        private ActivityController<? extends Activity> current;
        /**
         * Guards pause and resume so neither is sent twice in a row to the same tab.
         */
        private boolean resumed;

        @Implementation
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            ActivityController<? extends Activity> tab = tabs.get(id);
            // The tab shown so far is paused before another is shown, as on a device.
            pause();
            int flags = intent.getFlags();
            if (tab != null && (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                    && (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) == 0) {
                // clear top without single top: the tab's activity is destroyed and started anew
                tab.stop().destroy();
                tab = null;
            }
            if (tab == null) {
                // The class is loaded with the application's class loader, from the component name
                // in the tab's intent.
                Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName(), true,
                        RuntimeEnvironment.getApplication().getClassLoader()).asSubclass(Activity.class);
                // Created, started and post-created but not resumed here; resume below resumes it
                // once it is current.
                tab = Robolectric.buildActivity(screen, intent).create().start().postCreate(null);
                tabs.put(id, tab);
            } else if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                // A kept tab with single top gets onNewIntent; with no flags it is shown again as
                // it was.
                tab.newIntent(intent);
            }
            current = tab;
            resume();
            // The tab's window is what the TabHost puts into its content area.
            return tab.get().getWindow();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return current == null ? null : current.get();
        }

        @Implementation
        protected void dispatchResume() {
            resume();
        }

        @Implementation
        protected void dispatchPause(boolean finishing) {
            pause();
        }

        private void resume() {
            if (current != null && !resumed) {
                current.resume();
                resumed = true;
            }
        }

        private void pause() {
            if (current != null && resumed) {
                current.pause();
                resumed = false;
            }
        }
    }
}
