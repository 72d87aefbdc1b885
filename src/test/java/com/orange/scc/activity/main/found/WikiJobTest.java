/*
 * Robolectric tests of the fish-farming wiki reached from the found tab. One test walks from the
 * top-level category list through the sliding menu of subcategories to the entry list, then into
 * an entry's web page, and checks the page the stub server serves. The other test covers paging a
 * long entry list: loading more from the footer, resetting to the first page after pause and
 * resume, and the error toast when a page fails to load offline.
 */
package com.orange.scc.activity.main.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.orange.scc.JobTestBase;
import com.orange.scc.R;
import com.orange.scc.activity.common.DetailWebViewActivity;
import com.orange.scc.entity.WikiCatItem;
import com.orange.scc.entity.WikiComEntity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class WikiJobTest extends JobTestBase {

    @Test
    public void browseTheWikiByCategoryAndReadAnEntry() throws Exception {
        logIn("13800000001");
        click(launch(FoundNavActivity.class, null), R.id.found_wiki_ll);
        WikiListActivity wiki = open(WikiListActivity.class);
        ListView cats = wiki.findViewById(R.id.wiki_list_lv);
        waitFor(() -> cats.getAdapter() != null);
        // The stub server offers three top-level categories.
        assertEquals(3, cats.getAdapter().getCount());

        // a category opens the slide menu with the categories under it
        cats.performItemClick(null, 2, 2);
        assertTrue(wiki.getSlidingMenu().isMenuShowing());
        // The menu header repeats the chosen category's name, and its list holds that category's
        // subcategories.
        assertEquals("病害防治", text(wiki.findViewById(R.id.fragment_wiki_menus_header), R.id.newheaderbar__title));
        ListView menu = wiki.findViewById(R.id.fragment_wiki_menus_list);
        assertEquals("细菌病", ((WikiCatItem) menu.getAdapter().getItem(0)).getName());
        menu.performItemClick(null, 0, 0);

        WikiCommActivity comm = open(WikiCommActivity.class);
        ListView entries = comm.findViewById(R.id.wiki_comm_list_lv);
        waitFor(() -> entries.getAdapter() != null);
        // row 0 is the list's header; the newest entry first
        WikiComEntity entry = (WikiComEntity) entries.getAdapter().getItem(1);
        assertEquals("细菌性肠炎病", entry.getTitle());
        assertEquals("细菌性烂鳃病", ((WikiComEntity) entries.getAdapter().getItem(2)).getTitle());

        // Position 1 is the newest entry. The started intent carries the subcategory's name as
        // title and a link to the entry's show page for its id.
        entries.performItemClick(null, 1, 1);
        Intent read = nextStarted();
        assertEquals("细菌病", read.getStringExtra("title"));
        DetailWebViewActivity page = launch(DetailWebViewActivity.class, read.getExtras());
        String link = read.getStringExtra("link");
        assertTrue(link.endsWith("/orange/wiki/com/show?id=" + entry.getId()));
        // The web screen loads exactly the link it was handed.
        assertEquals(link, shadowOf((WebView) page.findViewById(R.id.baseweb_webview)).getLastLoadedUrl());
        // what the page shows, as the stub server serves it
        try (InputStream in = new URL(link).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html.contains("细菌性肠炎病") && html.contains("肛门红肿"));
        }
    }

    @Test
    public void aLongCatalogStillLoadsMoreAfterReadingAnEntryAndSaysWhenLoadingFails() {
        // The category is built here by id and name. The stub server has eleven entries for it.
        WikiCatItem crabs = new WikiCatItem();
        crabs.setId("22");
        crabs.setName("河蟹");
        Bundle extras = new Bundle();
        extras.putSerializable("menu", crabs);
        WikiCommActivity comm = launch(WikiCommActivity.class, extras);
        ListView entries = comm.findViewById(R.id.wiki_comm_list_lv);
        // ten entries between the header and the footer, then the eleventh
        waitFor(() -> entries.getAdapter() != null && entries.getAdapter().getCount() == 12);
        // The footer loads the next page. That page holds only the eleventh entry, after which the
        // footer content hides because there is no more.
        footer(entries).performClick();
        waitFor(() -> entries.getAdapter().getCount() == 13);
        assertEquals(View.GONE, footer(entries).findViewById(R.id.xlistview_footer_content).getVisibility());

        // back from reading an entry: the first page again, with more after it
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(comm);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(comm);
        // Resuming reloads the first page of ten, and the footer content shows again.
        waitFor(() -> entries.getAdapter().getCount() == 12);
        assertEquals(View.VISIBLE, footer(entries).findViewById(R.id.xlistview_footer_content).getVisibility());

        // With the server down, the footer load fails and a server error toast is shown.
        goOffline();
        footer(entries).performClick();
        waitFor(() -> "服务器错误,请稍后再试".equals(toastText()));
    }
}
