/*
 * Robolectric tests of the news features. They cover the market catalog pager with paging and
 * pull-to-refresh, the login-gated "my domains" page driven by a stored label preference,
 * surviving destruction or re-creation of the screen and its fragments, and the article detail's
 * comments, favourites, likes, sharing and login checks. Articles are fetched from the stub server
 * by the helpers, so detail screens start with the same entity a list would pass. Lists are read
 * through rows and row, which skip the XListView's header and footer rows. shownList settles
 * pending work before it reads the current fragment's view.
 */
package com.orange.scc.activity.main.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.orange.android.view.ScrollViewPager;
import com.orange.android.view.xlist.XListView;
import com.orange.scc.JobTestBase;
import com.orange.scc.R;
import com.orange.scc.activity.common.CommentListActivity;
import com.orange.scc.activity.common.LoginActivity;
import com.orange.scc.activity.main.home.HomeNavActivity;
import com.orange.scc.activity.main.person.PersonDomainActivity;
import com.orange.scc.entity.ArticleEntity;
import com.orange.stub.server.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

public class NewsJobTest extends JobTestBase {

    @Test
    public void theMarketMenuOpensItsCatalogWhoseListPagesRefreshesAndOpensAnArticle() {
        HomeNavActivity home = launch(HomeNavActivity.class, null);
        nextStartedClear();
        // The market item on the home screen opens the news screen.
        click(home, R.id.home_menus_car);
        NewsActivity news = open(NewsActivity.class);
        ScrollViewPager pager = news.findViewById(R.id.news_container_vp);
        waitFor(() -> pager.getAdapter() != null);
        ViewGroup tabs = news.findViewById(R.id.news_catalog_menu_ll);
        // There are five catalog tabs, and the screen opens on the second, the market tab.
        assertEquals(5, tabs.getChildCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("水产行情", ((TextView) ((ViewGroup) tabs.getChildAt(1)).getChildAt(0)).getText().toString());

        XListView list = shownList(pager);
        // The first page holds ten articles. The footer loads an eleventh and then hides its
        // content because there is no more, and pulling down resets the list to the first ten with
        // the footer content shown again.
        waitFor(() -> rows(list) == 10);
        assertEquals("本周草鱼塘头价小幅上涨", row(list, 0).getTitle());
        footer(list).performClick();
        waitFor(() -> rows(list) == 11);
        assertEquals("泥鳅批发价格小幅回落", row(list, 10).getTitle());
        assertEquals(View.GONE, footer(list).findViewById(R.id.xlistview_footer_content).getVisibility());
        pullDown(list);
        waitFor(() -> rows(list) == 10);
        assertEquals(View.VISIBLE, footer(list).findViewById(R.id.xlistview_footer_content).getVisibility());

        // The first tab's catalog has six articles. Item position 1 is its first article, after
        // the header.
        tabs.getChildAt(0).performClick();
        XListView first = shownList(pager);
        waitFor(() -> rows(first) == 6);
        nextStartedClear();
        first.performItemClick(first.getChildAt(1), 1, 1);
        Intent detail = nextStarted();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("阳澄湖大闸蟹开捕时间公布", ((ArticleEntity) detail.getSerializableExtra("article")).getTitle());
    }

    @Test
    public void myDomainsNeedLoginOfferTheDomainScreenThenListTheirArticles() {
        // The controller is kept so that this same activity can be paused and resumed after
        // logging in. While logged out, the domains segment starts the login screen.
        ActivityController<NewsActivity> c = Robolectric.buildActivity(NewsActivity.class).setup();
        nextStartedClear();
        tapSegment(c.get().findViewById(R.id.tab_news_header_seg), 1);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        logIn("13800000006");
        // Pause and resume make the screen pick up the new login before the segment is tapped
        // again.
        c.pause().resume();
        NewsActivity news = c.get();
        tapSegment(news.findViewById(R.id.tab_news_header_seg), 1);
        ScrollViewPager pager = news.findViewById(R.id.tab_news_content_svg);
        assertEquals(1, pager.getCurrentItem());
        // Pending work is run first so that the domains fragment has a view.
        settle();
        View mine = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(1).getView();
        // With no domains stored, the empty panel shows, and its add button opens
        // PersonDomainActivity.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.view_person_domain_qa_no_domain_ll).getVisibility());
        nextStartedClear();
        mine.findViewById(R.id.view_person_domain_qa_add_htv).performClick();
        assertEquals(PersonDomainActivity.class.getName(), nextStarted().getComponent().getClassName());

        setPref("key_user_label", "草鱼;南美白对虾"); // what the domain screen saves
        // On resume the page loads articles for the stored labels, mixing both labels in the order
        // shown.
        c.pause().resume();
        XListView list = mine.findViewById(R.id.common_xlist_listView);
        waitFor(() -> rows(list) == 10);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.view_person_domain_qa_list_ll).getVisibility());
        assertEquals("本周草鱼塘头价小幅上涨", row(list, 0).getTitle());
        assertEquals("南美白对虾收购价一览", row(list, 1).getTitle());
    }

    @Test
    public void myDomainsArticlesPageOnAfterAReturnAndAfterAFailedLoad() {
        logIn("13800000006");
        setPref("key_user_label", "草鱼;南美白对虾;中华绒螯蟹;中华鳖;鲈鱼"); // 23 articles
        ActivityController<NewsActivity> c = Robolectric.buildActivity(NewsActivity.class).setup();
        tapSegment(c.get().findViewById(R.id.tab_news_header_seg), 1);
        XListView list = shownList(c.get().findViewById(R.id.tab_news_content_svg));
        // There are 23 articles in pages of ten: after the first page and one footer load the list
        // holds 20.
        waitFor(() -> rows(list) == 10);
        footer(list).performClick();
        waitFor(() -> rows(list) == 20);
        // back on the screen the first page shows again, and the next one is page 2
        c.pause().resume();
        // After pause and resume the list is back to the first page, so the next load is page 2.
        waitFor(() -> rows(list) == 10);
        goOffline();
        footer(list).performClick();
        waitFor(() -> c.get().getString(R.string.tip_error_server).equals(toastText()));
        StubServer.start();
        // Delayed main-thread work queued during the failed load runs before the retry.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        footer(list).performClick();
        // The failed load did not advance the page, so the retry still lands on 20 rows.
        waitFor(() -> rows(list) == 20);
    }

    @Test
    public void leavingTheNewsScreenBeforeItsCatalogsArrive() {
        // The screen is destroyed right after setup, before its catalogs can arrive. settle then
        // runs the late replies, and the test passes as long as nothing throws.
        Robolectric.buildActivity(NewsActivity.class).setup().pause().stop().destroy();
        settle();
    }

    @Test
    public void aCatalogListRecreatedByTheSystemShowsItsCatalog() {
        NewsActivity news = launch(NewsActivity.class, null);
        ScrollViewPager pager = news.findViewById(R.id.news_container_vp);
        waitFor(() -> pager.getAdapter() != null);
        Fragment shown = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0);
        // as the system re-creates it: its class with its arguments, then attached to the screen
        Fragment again = Fragment.instantiate(news, shown.getClass().getName(), shown.getArguments());
        news.getSupportFragmentManager().beginTransaction().add(android.R.id.content, again).commit();
        news.getSupportFragmentManager().executePendingTransactions();
        XListView list = again.getView().findViewById(R.id.common_xlist_listView);
        // The re-created fragment loads its catalog from its arguments alone and shows the same
        // six articles.
        waitFor(() -> rows(list) == 6);
    }

    @Test
    public void anArticleLoadsItsPageFromTheServer() throws Exception {
        // The header shows the catalog name and the comment count, and the likes counter shows 20.
        NewsDetailActivity detail = launch(NewsDetailActivity.class, article("3"));
        assertEquals("行业资讯", headerText(detail, R.id.newheaderbar__title));
        assertEquals("0评论", headerText(detail, R.id.newheaderbar_rightBtn));
        assertEquals("20", text(detail, R.id.detail_art_opt_agree_num_tv));
        String url = shadowOf((WebView) detail.findViewById(R.id.news_detail_webview)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/app/news/article/show?id=3"));
        try (InputStream in = new URL(url).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("阳澄湖大闸蟹开捕时间公布"));
        }
    }

    @Test
    public void aCommentRaisesTheCountAndBlankOneIsRefused() {
        // A comment made only of spaces is refused with a toast. A real comment raises the count
        // from 2 to 3 and clears the box. A fresh launch also shows 3, so the count is read from
        // the server.
        logIn("13800000007");
        NewsDetailActivity detail = launch(NewsDetailActivity.class, article("1"));
        assertEquals("2评论", headerText(detail, R.id.newheaderbar_rightBtn));
        type(detail, R.id.comment_opt_msg_et, "   ");
        click(detail, R.id.comment_opt_send_msg_btn);
        assertEquals("请输入评论", toastText());

        type(detail, R.id.comment_opt_msg_et, "放养密度要控制好");
        click(detail, R.id.comment_opt_send_msg_btn);
        waitFor(() -> "3评论".equals(headerText(detail, R.id.newheaderbar_rightBtn)));
        assertEquals("", text(detail, R.id.comment_opt_msg_et));
        assertEquals("3评论", headerText(launch(NewsDetailActivity.class, article("1")), R.id.newheaderbar_rightBtn));
    }

    @Test
    public void theCommentCountOpensTheArticlesCommentsOnlyWhenThereAreSome() {
        // Article 3 has no comments, so tapping the count starts nothing.
        NewsDetailActivity none = launch(NewsDetailActivity.class, article("3"));
        nextStartedClear();
        none.findViewById(R.id.newheaderbar_rightBtn).performClick();
        assertNull(nextStarted());

        NewsDetailActivity detail = launch(NewsDetailActivity.class, article("1"));
        detail.findViewById(R.id.newheaderbar_rightBtn).performClick();
        CommentListActivity comments = open(CommentListActivity.class);
        ListView list = comments.findViewById(R.id.comment_list_lv);
        waitFor(() -> list.getAdapter() != null);
        // Two comments plus the header and footer rows.
        assertEquals(2 + 2, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(1, null, list);
        assertEquals("李建国", text(newest, R.id.item_comment_tv_user_name));
        assertEquals("注意控制放养密度", text(newest, R.id.item_comment_tv_desc));
        // A commenter with both roles has the expert and shop labels joined by "|". A commenter
        // without a role has the field INVISIBLE, not GONE.
        assertEquals(comments.getString(R.string.tx_expert) + "|" + comments.getString(R.string.tx_shoper),
                text(newest, R.id.item_comment_tv_user_role));
        View older = list.getAdapter().getView(2, null, list);
        assertEquals("今年苗价也涨了不少", text(older, R.id.item_comment_tv_desc));
        assertEquals(View.INVISIBLE, older.findViewById(R.id.item_comment_tv_user_role).getVisibility());

        // opened while the network is down, then pulled again once it is back
        goOffline();
        CommentListActivity again = launch(CommentListActivity.class, comments.getIntent().getExtras());
        assertEquals(again.getString(R.string.tip_error_server), toastText());
        ListView list2 = again.findViewById(R.id.comment_list_lv);
        StubServer.start();
        // Once the server is back, pulling down reloads the comments.
        pullDown(list2);
        waitFor(() -> list2.getAdapter() != null);
        assertEquals(2 + 2, list2.getAdapter().getCount());
    }

    @Test
    public void favouriteUnfavouriteAndLikeOnceAreReadBackFromTheServer() {
        // Favouriting and liking are sent to the server. The like count goes from 12 to 13, and a
        // second like is refused. A fresh launch reads both back, and tapping favourite again
        // undoes it.
        logIn("13800000007");
        NewsDetailActivity detail = launch(NewsDetailActivity.class, article("1"));
        String yes = detail.getString(R.string.tx_fav_yes);
        String no = detail.getString(R.string.tx_fav_no);
        click(detail, R.id.detail_art_opt_fav_ll);
        waitFor(() -> yes.equals(text(detail, R.id.detail_art_opt_tv_fav)));
        click(detail, R.id.detail_art_opt_agree_ll);
        waitFor(() -> "13".equals(text(detail, R.id.detail_art_opt_agree_num_tv)));
        click(detail, R.id.detail_art_opt_agree_ll);
        assertEquals("您已赞过", toastText());

        NewsDetailActivity again = launch(NewsDetailActivity.class, article("1"));
        assertEquals(yes, text(again, R.id.detail_art_opt_tv_fav));
        assertEquals("13", text(again, R.id.detail_art_opt_agree_num_tv));
        click(again, R.id.detail_art_opt_agree_ll);
        assertEquals("您已赞过", toastText());
        click(again, R.id.detail_art_opt_fav_ll);
        waitFor(() -> no.equals(text(again, R.id.detail_art_opt_tv_fav)));
        assertEquals(no, text(launch(NewsDetailActivity.class, article("1")), R.id.detail_art_opt_tv_fav));

        // a favourite that does not reach the server is not shown as done
        NewsDetailActivity offline = launch(NewsDetailActivity.class, article("1"));
        goOffline();
        click(offline, R.id.detail_art_opt_fav_ll);
        waitFor(() -> offline.getString(R.string.tip_error_server).equals(toastText()));
        // The favourite label stays "not favourited" after the failed request.
        assertEquals(no, text(offline, R.id.detail_art_opt_tv_fav));
    }

    @Test
    public void sharingHandsThePlatformTheTitleAndTheLink() {
        logIn("13800000007");
        NewsDetailActivity detail = launch(NewsDetailActivity.class, article("7"));
        click(detail, R.id.detail_art_opt_share_ll);
        // Dialog item 0 shares to QQ with the article's title and show-page link. Item 3 sends a
        // short message whose text is a prefix, then the title in brackets, then the link.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("QQ", OnekeyShare.lastSharedPlatform);
        assertEquals("本周草鱼塘头价小幅上涨", OnekeyShare.lastShared.getTitle());
        assertTrue(OnekeyShare.lastShared.getUrl().endsWith("/app/news/article/show?id=7"));

        click(detail, R.id.detail_art_opt_share_ll);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals("ShortMessage", OnekeyShare.lastSharedPlatform);
        String text = OnekeyShare.lastShared.getText();
        assertTrue(text, text.startsWith("分享自渔乡app：【本周草鱼塘头价小幅上涨】http://"));
        assertTrue(text, text.endsWith("/app/news/article/show?id=7"));
    }

    @Test
    public void loggedOutEveryArticleActionOpensTheLoginScreen() {
        // A comment is typed so that the send button is not stopped by the empty check first. Each
        // of the four actions must open the login screen on its own, hence the clear inside the
        // loop.
        NewsDetailActivity detail = launch(NewsDetailActivity.class, article("1"));
        type(detail, R.id.comment_opt_msg_et, "好文章");
        for (int id : new int[] {R.id.comment_opt_send_msg_btn, R.id.detail_art_opt_share_ll,
                R.id.detail_art_opt_fav_ll, R.id.detail_art_opt_agree_ll}) {
            nextStartedClear();
            click(detail, id);
            assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        }
        settle();
        // The count is still 2, so no comment was sent while logged out.
        assertEquals("2评论", headerText(detail, R.id.newheaderbar_rightBtn));
    }

    // ---- helpers ----

    /** The article as the server lists it, as a list or a banner hands it on. */
    private static Bundle article(String id) {
        // The fetched article is wrapped under "article", the extra key the detail screen reads.
        Bundle b = new Bundle();
        b.putSerializable("article", fetched(id));
        return b;
    }

    private static ArticleEntity fetched(String id) {
        try {
            // Posts the catalog method to the stub server and scans the returned JSON array for
            // the id. An unknown id or an IOException fails the test.
            HttpURLConnection c = (HttpURLConnection) new URL("http://news.example/orange/news/app.do").openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write("method=getNewsByCatalogId".getBytes(StandardCharsets.UTF_8));
            String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            for (ArticleEntity a : new Gson().fromJson(body, ArticleEntity[].class)) {
                if (a.getId().equals(id)) {
                    return a;
                }
            }
            throw new AssertionError("no article " + id);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static String headerText(Activity a, int id) {
        // The id is looked up inside the detail header, where the header bar's title and right
        // button live.
        return text(a.findViewById(R.id.news_detail_header), id);
    }

    private static XListView shownList(ScrollViewPager pager) {
        // Pending work is run first so that the current fragment's view exists.
        settle();
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) pager.getAdapter();
        return adapter.getItem(pager.getCurrentItem()).getView().findViewById(R.id.common_xlist_listView);
    }

    /** Article rows shown (the list has a header and a footer row). */
    private static int rows(XListView list) {
        ListAdapter a = list.getAdapter();
        // Returns -1 while there is no adapter, so a waitFor on any count keeps waiting until the
        // list has loaded.
        return a == null ? -1 : a.getCount() - 2;
    }

    private static ArticleEntity row(XListView list, int i) {
        // i + 1 skips the header row.
        return (ArticleEntity) list.getAdapter().getItem(i + 1);
    }
}
