/*
 * Checks the home screen's banner carousel. It waits for the banner adapter to load, checks that
 * four banners and four indicator dots are shown starting on the first, then finds the page
 * actually on screen and taps it. The tap must start NewsDetailActivity carrying the banner's
 * article.
 */
package com.orange.scc.activity.main.home;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.orange.android.view.autovp.AutoScrollViewPager;
import com.orange.scc.JobTestBase;
import com.orange.scc.R;
import com.orange.scc.activity.main.news.NewsDetailActivity;
import com.orange.scc.entity.ArticleEntity;

import org.junit.Test;

public class HomeBannerJobTest extends JobTestBase {

    @Test
    public void theBannersStartOnTheFirstAndATapOpensItsArticle() {
        HomeNavActivity home = launch(HomeNavActivity.class, null);
        AutoScrollViewPager pager = home.findViewById(R.id.tab_home_banner_asvp);
        waitFor(() -> pager.getAdapter() != null);
        // the server's banners, newest first: the articles in banner position that have a picture
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(4, ((ViewGroup) home.findViewById(R.id.tab_home_banner_indicator_ll)).getChildCount());

        // The child whose left edge equals the pager's scroll offset is the page on screen. The
        // order of the pager's children is not relied on.
        View shown = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                shown = page;
            }
        }
        assertEquals("本周草鱼塘头价小幅上涨", text(shown, R.id.home_banner_title));
        nextStartedClear();
        shown.performClick();
        Intent opened = nextStarted();
        assertEquals(NewsDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("7", ((ArticleEntity) opened.getSerializableExtra("article")).getId());
    }
}
