/*
 * Example entry point, not a test: main runs this class through JUnit so the Robolectric runner
 * and JobTestBase's setup apply, then start launches the main screen, waits for the Q&A list and
 * prints the screen, the current tab and each question row.
 */
package com.orange.scc;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.orange.scc.activity.main.MainTabActivity;
import com.orange.scc.entity.QuestionEntity;
import com.orange.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The start example (not a test): starts the stub server, launches the launcher activity under
 * Robolectric and prints which screen and tab show and what the tab lists.
 * Run: mvn -q test-compile exec:exec
 */
public class StartApp extends JobTestBase {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // Exit code 0 only when the run had no failures.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        // The server already runs from the @Before step; start is called again here for the port
        // it returns, which is printed.
        System.out.println("stub server on 127.0.0.1:" + StubServer.start());
        MainTabActivity main = startMain();
        Activity tab = currentTab(main);
        ListView list = tab.findViewById(R.id.tab_qa_nav_listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        System.out.println("screen: " + main.getClass().getSimpleName() + ", tab "
                + MainTabActivity.mTabHost.getCurrentTab() + ": " + tab.getClass().getSimpleName());
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Only question rows are printed; the list's other rows are skipped.
            if (item instanceof QuestionEntity) {
                QuestionEntity q = (QuestionEntity) item;
                System.out.println("  " + q.getTitle() + "  (" + q.getAsker() + ", " + q.getAnswerNum() + " 回答)");
            }
        }
    }
}
