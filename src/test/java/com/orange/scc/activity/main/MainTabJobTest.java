/*
 * Runs the main tab screen end to end: where it starts, what each tab hosts, and how the ask tab
 * and back key behave with no user logged in. Each test starts a fresh MainTabActivity, then
 * reaches the tab host through the static mTabHost field or through the tab widget's child views.
 * Work that loads asynchronously is awaited with waitFor before anything is read. nextStartedClear
 * is called before a click so that nextStarted returns only the screen that click opens.
 */
package com.orange.scc.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.orange.scc.JobTestBase;
import com.orange.scc.R;
import com.orange.scc.activity.common.LoginActivity;
import com.orange.scc.activity.main.found.FoundNavActivity;
import com.orange.scc.activity.main.home.HomeNavActivity;
import com.orange.scc.activity.main.person.PersonNavActivity;
import com.orange.scc.activity.main.qa.QANavActivity;
import com.orange.scc.entity.QuestionEntity;

import org.junit.Test;

public class MainTabJobTest extends JobTestBase {

    @Test
    public void startsOnTheQaTabListingTheServersQuestions() {
        MainTabActivity main = startMain();
        // The start tab is index 1, as the ask-tab test below checks, and it hosts QANavActivity.
        Activity tab = currentTab(main);
        assertTrue(tab instanceof QANavActivity);
        ListView list = tab.findViewById(R.id.tab_qa_nav_listView);
        // More than two rows means the header plus at least two questions, so row 1, read below,
        // is a loaded question.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        // row 0 is the list's header
        QuestionEntity first = (QuestionEntity) list.getAdapter().getItem(1);
        assertEquals("草鱼烂鳃怎么治？", first.getTitle());
    }

    @Test
    public void switchingTabsShowsHomeFoundAndTheLoggedOutCentre() {
        MainTabActivity main = startMain();

        // Tab indices as used here: 0 is home, 3 is found, 4 is the personal centre. The ask tab
        // at 2 is covered separately.
        MainTabActivity.mTabHost.setCurrentTab(0);
        Activity home = currentTab(main);
        assertTrue(home instanceof HomeNavActivity);
        ListView latest = home.findViewById(R.id.tab_home_qa_listView);
        waitFor(() -> latest.getAdapter() != null && latest.getAdapter().getCount() > 0);
        View banners = home.findViewById(R.id.tab_home_banner_asvp);
        // The banner pager gets its adapter only after loading, so the test waits for it before
        // counting pages.
        waitFor(() -> ((android.support.v4.view.ViewPager) banners).getAdapter() != null);
        assertTrue(((android.support.v4.view.ViewPager) banners).getAdapter().getCount() > 0);

        MainTabActivity.mTabHost.setCurrentTab(3);
        Activity found = currentTab(main);
        assertTrue(found instanceof FoundNavActivity);
        assertEquals(View.VISIBLE, found.findViewById(R.id.found_add_experter_ll).getVisibility());
        assertEquals(View.VISIBLE, found.findViewById(R.id.found_wiki_ll).getVisibility());

        MainTabActivity.mTabHost.setCurrentTab(4);
        Activity person = currentTab(main);
        assertTrue(person instanceof PersonNavActivity);
        // No user is logged in, so the name field shows the login prompt and the logout row stays
        // hidden.
        assertEquals("点击登录", text(person, R.id.person_info_name_tv));
        assertEquals(View.GONE, person.findViewById(R.id.person_logout_ll).getVisibility());
    }

    @Test
    public void theAskTabOpensTheLoginScreenWhenLoggedOut() {
        MainTabActivity main = startMain();
        // Drops the starts recorded while main was launched, so nextStarted below returns the one
        // the tab click causes.
        nextStartedClear();
        main.getTabWidget().getChildTabViewAt(2).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The click only opens the login screen: the selected tab stays at 1 and does not move to
        // index 2.
        assertEquals(1, MainTabActivity.mTabHost.getCurrentTab());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesTheApp() {
        MainTabActivity main = startMain();
        // The first back press shows the exit hint toast and leaves the activity running. The
        // second, sent at once, makes it finish.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", toastText());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
