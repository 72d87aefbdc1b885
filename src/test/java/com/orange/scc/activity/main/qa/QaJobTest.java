/*
 * Robolectric tests cover the Q&A flows: browsing and paging recommended questions, keyword and
 * nearby search, reading answers and their threads, answering and following up in ChatActivity,
 * voting, favouriting, sharing, galleries and prescriptions in a chat. The static helpers at the
 * top unwrap an XListView's header and footer, so counts and item indices refer to real rows. View
 * lookups through row() and performItemClick still use list positions, where the header sits at 0.
 * Other helpers open a question from the tab list or send a chat message and wait for its bubble.
 * Pushes are checked through PushMethods.lastNotify and sharing through OnekeyShare's static
 * fields.
 */
package com.orange.scc.activity.main.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.orange.android.view.xlist.XListView;
import com.orange.scc.JobTestBase;
import com.orange.scc.R;
import com.orange.scc.activity.common.LoginActivity;
import com.orange.scc.activity.common.gallery.GalleryActivity;
import com.orange.scc.activity.main.MainTabActivity;
import com.orange.scc.activity.main.person.PersonDetailActivity;
import com.orange.scc.activity.main.person.PersonDomainActivity;
import com.orange.scc.activity.main.person.PersonFavsActivity;
import com.orange.scc.activity.main.person.PersonMedActivity;
import com.orange.scc.activity.main.person.PersonQAActivity;
import com.orange.scc.activity.main.qa.fragment.mine.QAMyAnswerFragment;
import com.orange.scc.activity.main.qa.fragment.mine.QAMyAskFragment;
import com.orange.scc.activity.main.qa.fragment.mine.QAMyLinkFragment;
import com.orange.scc.adapter.MyQAPagerAdapter;
import com.orange.scc.entity.AnswerEntity;
import com.orange.scc.entity.ChatMessage;
import com.orange.scc.entity.QuestionEntity;
import com.orange.stub.server.PushMethods;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.sharesdk.onekeyshare.OnekeyShare;

public class QaJobTest extends JobTestBase {

    /** The rows of a list, without an XListView's header and footer. */
    static ListAdapter rows(ListView list) {
        ListAdapter a = list.getAdapter();
        // An XListView with a header or footer hands back a HeaderViewListAdapter. For 10
        // questions, getAdapter counts 12, while the unwrapped adapter counts 10.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    static void waitRows(ListView list, int n) {
        // The adapter is null until the first load binds it, so both conditions are polled.
        waitFor(() -> list.getAdapter() != null && rows(list).getCount() == n);
    }

    static QuestionEntity question(ListView list, int i) {
        // i is an unwrapped index: question(list, 0) is the row at list position 1.
        return (QuestionEntity) rows(list).getItem(i);
    }

    @Test
    public void browseRecommendedQuestionsLoadingMoreAndRefreshing() {
        Activity tab = currentTab(startMain());
        XListView list = tab.findViewById(R.id.tab_qa_nav_listView);
        // Pages hold 10 questions. Two footer clicks give 20, then 25, because the last page has
        // only 5.
        waitRows(list, 10);
        assertEquals("草鱼烂鳃怎么治？", question(list, 0).getTitle());
        footer(list).performClick();
        waitRows(list, 20);
        footer(list).performClick();
        waitRows(list, 25);
        assertEquals("黄颡鱼烂尾病", question(list, 24).getTitle());
        // A short last page hides the footer content, so no further load is offered.
        assertEquals(View.GONE, list.findViewById(com.orange.libaray.R.id.xlistview_footer_content).getVisibility());
        // Pulling down reloads from the first page, dropping the loaded extras.
        pullDown(list);
        waitRows(list, 10);
    }

    @Test
    public void searchByKeywordOpensTheTappedQuestion() {
        QASearchActivity search = launch(QASearchActivity.class, null);
        // Searching with an empty field only shows the hint as a toast.
        click(search, R.id.qa_search_btn_search);
        assertEquals(search.getString(R.string.hint_qa_search), toastText());
        type(search, R.id.qa_search_et_content, "草鱼");
        click(search, R.id.qa_search_btn_search);
        // open returns the activity that the search click started.
        QASearchResultActivity result = open(QASearchResultActivity.class);
        ListView list = result.findViewById(R.id.qa_result_listView);
        waitRows(list, 2);
        assertEquals("草鱼烂鳃怎么治？", question(list, 0).getTitle());
        assertEquals("草鱼肠炎用什么药", question(list, 1).getTitle());
        // row 0 is the list's header
        list.performItemClick(null, 2, 2);
        QADetailActivity detail = open(QADetailActivity.class);
        assertEquals(question(list, 1).getId(), ((QuestionEntity) detail.getIntent().getSerializableExtra("detail")).getId());
    }

    @Test
    public void questionsNearMeComeNearestFirst() {
        // Sets the device position; results then come sorted by distance from it, nearest first.
        locateAt(31.26, 120.63, null);
        QASearchActivity search = launch(QASearchActivity.class, null);
        // On the search screen, the header's right button runs the nearby search instead of a
        // keyword search.
        click(search, R.id.newheaderbar_rightBtn);
        ListView list = open(QASearchResultActivity.class).findViewById(R.id.qa_result_listView);
        waitRows(list, 6);
        String[] nearest = {"10", "20", "15", "5", "8", "11"};
        for (int i = 0; i < 6; i++) {
            assertEquals(nearest[i], question(list, i).getId());
        }
    }

    @Test
    public void readAQuestionWithItsAnswersAndTheirThreads() {
        XListView list = currentTab(startMain()).findViewById(R.id.tab_qa_nav_listView);
        waitRows(list, 10);
        // Position 1 is the first question, below the header.
        list.performItemClick(null, 1, 1);
        ListView answers = open(QADetailActivity.class).findViewById(R.id.qa_detail_listView);
        // The first unwrapped row is the question itself; the two answers follow.
        waitRows(answers, 3);
        View q = row(answers, 0);
        assertEquals("草鱼烂鳃怎么治？", text(q, R.id.qa_detail_tv_title));
        assertEquals("张渔民", text(q, R.id.qa_detail_tv_user_name));
        assertEquals("2", text(q, R.id.qa_detail_tv_answer_num));
        View a = row(answers, 1);
        assertEquals("李建国", text(a, R.id.item_answer_tv_user_name));
        assertTrue(text(a, R.id.item_answer_tv_desc).startsWith("可能是细菌性烂鳃"));
        // Each thread message becomes one line, with its label, joined by '\n'.
        assertEquals("回复:用量是多少？\n追问:每亩米水深200毫升，隔天再用一次。", text(a, R.id.item_answer_tv_detail));
        assertEquals("赞同(2)", text(a, R.id.item_answer_tv_agree_num));
        assertEquals("陈水根", text(row(answers, 2), R.id.item_answer_tv_user_name));
    }

    @Test
    public void tappingAnAskersAvatarOpensTheirProfileOrMyPersonTab() {
        MainTabActivity main = startMain();
        XListView list = currentTab(main).findViewById(R.id.tab_qa_nav_listView);
        waitRows(list, 10);
        // The second question belongs to another user, so its avatar opens a profile.
        row(list, 2).findViewById(R.id.item_qa_img_user_avator).performClick();
        Intent profile = nextStarted();
        assertEquals(PersonDetailActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("7", profile.getStringExtra("userId"));

        logIn("13800000001");
        QASearchActivity search = launch(QASearchActivity.class, null);
        type(search, R.id.qa_search_et_content, "草鱼");
        click(search, R.id.qa_search_btn_search);
        ListView found = open(QASearchResultActivity.class).findViewById(R.id.qa_result_listView);
        waitRows(found, 2);
        row(found, 2).findViewById(R.id.item_qa_img_user_avator).performClick();
        assertEquals("7", nextStarted().getStringExtra("userId"));
        // The first result is the logged-in user's own question. Its avatar switches to the person
        // tab (index 4) instead of a profile.
        row(found, 1).findViewById(R.id.item_qa_img_user_avator).performClick();
        assertEquals(4, MainTabActivity.mTabHost.getCurrentTab());
    }

    @Test
    public void myQaFromTheQaTabsMySegmentAndFromThePersonTab() {
        // no domains yet: the page offers to add some
        logIn("13800000007");
        // This screen pages plain views through MyQAPagerAdapter. View 0 is the domain-questions
        // page.
        View noDomains = ((MyQAPagerAdapter) ((ViewPager) launch(PersonQAActivity.class, null)
                .findViewById(R.id.qa_my_viewpager)).getAdapter()).getViewList().get(0);
        assertEquals(View.VISIBLE, noDomains.findViewById(R.id.view_person_domain_qa_no_domain_ll).getVisibility());
        noDomains.findViewById(R.id.view_person_domain_qa_add_htv).performClick();
        assertEquals(PersonDomainActivity.class.getName(), nextStarted().getComponent().getClassName());

        logIn("13800000001");
        MainTabActivity main = startMain();
        Activity qa = currentTab(main);
        // Segment 1 switches the Q&A tab's content pager to the user's own pages.
        tapSegment(qa.findViewById(R.id.tab_qa_header_seg), 1);
        assertEquals(1, ((ViewPager) qa.findViewById(R.id.tab_qa_content_svg)).getCurrentItem());
        ViewPager mine = qa.findViewById(R.id.qa_my_viewpager);
        FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) mine.getAdapter();
        // questions in my domains (草鱼, 南美白对虾), my questions, my answers
        ListView link = pages.getItem(0).getView().findViewById(R.id.common_xlist_listView);
        waitRows(link, 7);
        // The labels switch pages. Each list is then looked up through the adapter's item for that
        // page.
        click(qa, R.id.tv_qa_ask);
        ListView asked = pages.getItem(1).getView().findViewById(R.id.common_xlist_listView);
        waitRows(asked, 6);
        asked.performItemClick(null, 1, 1);
        Intent detail = nextStarted();
        assertEquals("1", ((QuestionEntity) detail.getSerializableExtra("detail")).getId());
        // Opening one's own question passes answerType "reply".
        assertEquals("reply", detail.getStringExtra("answerType"));
        click(qa, R.id.tv_qa_answer);
        ListView answered = pages.getItem(2).getView().findViewById(R.id.common_xlist_listView);
        waitRows(answered, 1);
        assertEquals("我们塘里也这样，清淤以后好多了。", ((AnswerEntity) rows(answered).getItem(0)).getMessage());

        // The person tab's entry opens PersonQAActivity, which must show the same three lists with
        // the same counts.
        MainTabActivity.mTabHost.setCurrentTab(4);
        click(currentTab(main), R.id.person_qa_ll);
        PersonQAActivity person = open(PersonQAActivity.class);
        MyQAPagerAdapter views = (MyQAPagerAdapter) ((ViewPager) person.findViewById(R.id.qa_my_viewpager)).getAdapter();
        waitRows(views.getViewList().get(1).findViewById(R.id.common_xlist_listView), 6);
        waitRows(views.getViewList().get(2).findViewById(R.id.common_xlist_listView), 1);
        ListView myLink = views.getViewList().get(0).findViewById(R.id.common_xlist_listView);
        waitRows(myLink, 7);
        row(myLink, 1).findViewById(R.id.item_qa_ll_pics).performClick();
        assertEquals(GalleryActivity.class.getName(), nextStarted().getComponent().getClassName());
        row(myLink, 2).findViewById(R.id.item_qa_img_user_avator).performClick();
        assertEquals("7", nextStarted().getStringExtra("userId"));
        ListView myAnswers = views.getViewList().get(2).findViewById(R.id.common_xlist_listView);
        // The add link on the user's own answer starts nothing.
        row(myAnswers, 1).findViewById(R.id.item_answer_ll_add).performClick();
        assertNull(nextStarted());
    }

    @Test
    public void myQaPagesRecreatedByTheSystemStillLoad() {
        logIn("13800000001");
        QANavActivity qa = launch(QANavActivity.class, null);
        // Each fragment is built with its empty constructor only, so it must load its list with no
        // arguments passed in.
        Fragment[] pages = {new QAMyLinkFragment(), new QAMyAskFragment(), new QAMyAnswerFragment()};
        int[] counts = {7, 6, 1};
        for (int i = 0; i < 3; i++) {
            // as the system re-creates a page: its empty constructor, then attached to the screen
            qa.getSupportFragmentManager().beginTransaction().add(android.R.id.content, pages[i]).commit();
            qa.getSupportFragmentManager().executePendingTransactions();
            waitRows(pages[i].getView().findViewById(R.id.common_xlist_listView), counts[i]);
        }
    }

    @Test
    public void questionsInMyDomainsPageOnAfterAReturn() {
        logIn("13800000001");
        setPref("key_user_label", "草鱼;南美白对虾;鲫鱼;鲈鱼;罗氏沼虾"); // 14 questions
        ActivityController<PersonQAActivity> person = Robolectric.buildActivity(PersonQAActivity.class).setup();
        MyQAPagerAdapter views = (MyQAPagerAdapter) ((ViewPager) person.get().findViewById(R.id.qa_my_viewpager)).getAdapter();
        // The person screen's view and, below, the tab's fragment must behave the same way after a
        // return.
        pagesOnAfterAReturn(person, views.getViewList().get(0).findViewById(R.id.common_xlist_listView));

        ActivityController<QANavActivity> qa = Robolectric.buildActivity(QANavActivity.class).setup();
        tapSegment(qa.get().findViewById(R.id.tab_qa_header_seg), 1);
        settle();
        FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) ((ViewPager) qa.get().findViewById(R.id.qa_my_viewpager)).getAdapter();
        pagesOnAfterAReturn(qa, pages.getItem(0).getView().findViewById(R.id.common_xlist_listView));
    }

    /** Loads a second page, leaves and comes back: the first page shows again and a further one can load. */
    private static void pagesOnAfterAReturn(ActivityController<?> screen, ListView list) {
        // Counts are unwrapped: a 10-question first page, then 14 after the footer loads the rest.
        waitRows(list, 10);
        footer(list).performClick();
        waitRows(list, 14);
        // Pausing and resuming the controller reloads the first page, so the count returns to 10.
        screen.pause().resume();
        waitRows(list, 10);
        assertEquals(View.VISIBLE, footer(list).findViewById(com.orange.libaray.R.id.xlistview_footer_content).getVisibility());
    }

    /** Opens the question on row `row` of the Q&A tab's recommended list (newest first). */
    static QADetailActivity detailFromTab(int row) {
        XListView list = currentTab(startMain()).findViewById(R.id.tab_qa_nav_listView);
        waitRows(list, 10);
        // row is a list position, so 1 opens the first question.
        list.performItemClick(null, row, row);
        QADetailActivity detail = open(QADetailActivity.class);
        // The detail's answers load asynchronously; callers index rows only after the adapter
        // exists.
        waitFor(() -> ((ListView) detail.findViewById(R.id.qa_detail_listView)).getAdapter() != null);
        return detail;
    }

    static View answerRow(QADetailActivity detail, int i) {
        return row(detail.findViewById(R.id.qa_detail_listView), i);
    }

    static ListView chatList(ChatActivity chat) {
        return chat.findViewById(R.id.qa_chat_listView);
    }

    /** Types into the chat and sends; waits for the new bubble. */
    static void send(ChatActivity chat, String msg) {
        // The chat list has no header, so the new message lands at index before.
        int before = chatList(chat).getAdapter().getCount();
        type(chat, R.id.chat_opt_msg_et, msg);
        click(chat, R.id.chat_opt_send_msg_btn);
        // Waits for exactly one new bubble and then checks it holds the sent text.
        waitFor(() -> chatList(chat).getAdapter().getCount() == before + 1);
        assertEquals(msg, ((ChatMessage) chatList(chat).getAdapter().getItem(before)).getContent());
    }

    @Test
    public void answerAQuestionThenTheAnswerShowsAndTheAskerIsNotified() {
        logIn("13800000007");
        QADetailActivity detail = detailFromTab(4);
        click(detail, R.id.detail_opt_reply_ll);
        ChatActivity chat = open(ChatActivity.class);
        // A user who is not the asker is taken to the chat in "answer" mode.
        assertEquals("answer", chat.getIntent().getStringExtra("type"));
        // Sending an empty message is refused with a toast.
        click(chat, R.id.chat_opt_send_msg_btn);
        assertEquals("请输入内容", toastText());
        send(chat, "育苗水温保持在28度左右");
        // The answer pushes a notification to the asker; the title is built from the answerer's
        // name.
        JsonObject push = PushMethods.lastNotify();
        assertEquals("13800000003", push.get("mobile").getAsString());
        assertEquals("孙小渔回答您的问题", push.get("title").getAsString());
        assertTrue(push.get("description").getAsString().contains("育苗水温保持在28度左右"));
        // back from another screen (the prescription picker), the next message adds to this answer
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(chat);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(chat);
        send(chat, "每天换水三分之一");

        // Reopened, the question has one answer. The first message is its text, and the second
        // shows as a follow-up line.
        detail = detailFromTab(4);
        waitRows(detail.findViewById(R.id.qa_detail_listView), 2);
        assertEquals("孙小渔", text(answerRow(detail, 1), R.id.item_answer_tv_user_name));
        assertEquals("育苗水温保持在28度左右", text(answerRow(detail, 1), R.id.item_answer_tv_desc));
        assertEquals("追问:每天换水三分之一", text(answerRow(detail, 1), R.id.item_answer_tv_detail));
        // my own question
        click(detailFromTab(2), R.id.detail_opt_reply_ll);
        assertEquals("不能回答自己的问题", toastText());
    }

    @Test
    public void readAThreadFollowUpMyAnswerAndReplyAsTheAsker() {
        QADetailActivity detail = detailFromTab(1);
        ((ListView) detail.findViewById(R.id.qa_detail_listView)).performItemClick(null, 1, 1);
        ChatActivity view = open(ChatActivity.class);
        assertEquals(View.GONE, view.findViewById(R.id.chat_opt).getVisibility());
        waitFor(() -> chatList(view).getAdapter().getCount() == 4);

        logIn("13800000002");
        // The answer's author, on the reply button, gets "append" mode to extend the thread.
        click(detailFromTab(1), R.id.detail_opt_reply_ll);
        ChatActivity append = open(ChatActivity.class);
        assertEquals("append", append.getIntent().getStringExtra("type"));
        waitFor(() -> chatList(append).getAdapter().getCount() == 4);
        send(append, "泼药后注意增氧");

        logIn("13800000001");
        // The asker reaches the thread through the answer's add link, in "reply" mode.
        answerRow(detailFromTab(1), 1).findViewById(R.id.item_answer_ll_add).performClick();
        ChatActivity reply = open(ChatActivity.class);
        assertEquals("reply", reply.getIntent().getStringExtra("type"));
        waitFor(() -> chatList(reply).getAdapter().getCount() == 5);
        send(reply, "好的，谢谢");
        // The asker's reply, at index 5 after five earlier messages, has type false.
        assertFalse(((ChatMessage) chatList(reply).getAdapter().getItem(5)).getType());
        // This time the push goes to the answer's author.
        assertEquals("13800000002", PushMethods.lastNotify().get("mobile").getAsString());
        assertEquals("张渔民回复您的回答", PushMethods.lastNotify().get("title").getAsString());
        // Each poll reopens the detail, so it passes once the server returns the thread with both
        // new lines.
        waitFor(() -> text(answerRow(detailFromTab(1), 1), R.id.item_answer_tv_detail)
                .endsWith("追问:泼药后注意增氧\n回复:好的，谢谢"));
    }

    @Test
    public void agreeOrDisagreeWithAnAnswerOnlyOnce() {
        QADetailActivity detail = detailFromTab(1);
        answerRow(detail, 2).findViewById(R.id.item_answer_ll_agree).performClick();
        // Voting while logged out opens the login screen instead.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        logIn("13800000003");
        QADetailActivity mine = detailFromTab(1);
        answerRow(mine, 2).findViewById(R.id.item_answer_ll_agree).performClick();
        waitFor(() -> "赞同(1)".equals(text(answerRow(mine, 2), R.id.item_answer_tv_agree_num)));
        // After one agree, a disagree is refused. Its count stays at 1, so the refusal changed
        // nothing.
        answerRow(mine, 2).findViewById(R.id.item_answer_ll_denied).performClick();
        assertEquals(mine.getString(R.string.tip_item_answer_opt), toastText());
        assertEquals("反对(1)", text(answerRow(mine, 2), R.id.item_answer_tv_denied_num));
        // the server kept the vote: a second one from another screen is refused
        QADetailActivity again = detailFromTab(1);
        waitFor(() -> "赞同(1)".equals(text(answerRow(again, 2), R.id.item_answer_tv_agree_num)));
        answerRow(again, 2).findViewById(R.id.item_answer_ll_agree).performClick();
        assertEquals(mine.getString(R.string.tip_item_answer_opt), toastText());
    }

    @Test
    public void favouriteAQuestionThenItIsAmongMyFavouritesUntilUnfavourited() {
        logIn("13800000007");
        QADetailActivity detail = detailFromTab(1);
        // The label toggles between the unfavourited and favourited text.
        assertEquals("收藏", text(detail, R.id.detail_opt_tv_fav));
        click(detail, R.id.detail_opt_fav_ll);
        waitFor(() -> "已收藏".equals(text(detail, R.id.detail_opt_tv_fav)));
        PersonFavsActivity favs = launch(PersonFavsActivity.class, null);
        ListView faved = ((MyQAPagerAdapter) ((ViewPager) favs.findViewById(R.id.favs_viewpager)).getAdapter())
                .getViewList().get(0).findViewById(R.id.common_xlist_listView);
        waitRows(faved, 1);
        assertEquals("草鱼烂鳃怎么治？", question(faved, 0).getTitle());
        nextStartedClear();
        // Row views use list positions, so the single favourite sits at position 1.
        row(faved, 1).findViewById(R.id.item_qa_ll_pics).performClick();
        assertEquals(GalleryActivity.class.getName(), nextStarted().getComponent().getClassName());
        row(faved, 1).findViewById(R.id.item_qa_img_user_avator).performClick();
        assertEquals("1", nextStarted().getStringExtra("userId"));

        QADetailActivity again = detailFromTab(1);
        // Wait for the favourited state to load before tapping, or the tap could favourite again.
        waitFor(() -> "已收藏".equals(text(again, R.id.detail_opt_tv_fav)));
        click(again, R.id.detail_opt_fav_ll);
        waitFor(() -> "收藏".equals(text(again, R.id.detail_opt_tv_fav)));
        favs = launch(PersonFavsActivity.class, null);
        ListView none = ((MyQAPagerAdapter) ((ViewPager) favs.findViewById(R.id.favs_viewpager)).getAdapter())
                .getViewList().get(0).findViewById(R.id.common_xlist_listView);
        // Unfavouriting empties the list, so the wait is for zero rows.
        waitRows(none, 0);
    }

    @Test
    public void shareAQuestion() {
        QADetailActivity detail = detailFromTab(1);
        click(detail, R.id.detail_opt_share_ll);
        // The share click opens an item list, and item 1 picks the platform. OnekeyShare keeps the
        // last share in static fields.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Wechat", OnekeyShare.lastSharedPlatform);
        assertEquals("草鱼烂鳃怎么治？", OnekeyShare.lastShared.getText());
        assertEquals("http://www.aquafarm.example/orange/images/q1a.png", OnekeyShare.lastShared.getImageUrl());
    }

    @Test
    public void viewAQuestionsAndAnAnswersPictures() {
        MainTabActivity main = startMain();
        XListView list = currentTab(main).findViewById(R.id.tab_qa_nav_listView);
        waitRows(list, 10);
        row(list, 1).findViewById(R.id.item_qa_ll_pics).performClick();
        GalleryActivity gallery = open(GalleryActivity.class);
        // The first question has two pictures, so the gallery opens on page 1 of 2.
        assertEquals(2, ((ViewPager) gallery.findViewById(R.id.image_gallery_svp_pager)).getAdapter().getCount());
        assertEquals("1/2", text(gallery, R.id.image_gallery_ptv_page));

        QADetailActivity detail = detailFromTab(1);
        // The second answer carries one picture.
        answerRow(detail, 2).findViewById(R.id.item_answer_ll_pics).performClick();
        gallery = open(GalleryActivity.class);
        assertEquals("1/1", text(gallery, R.id.image_gallery_ptv_page));
    }

    @Test
    public void saveTheTypedTextAsAPrescriptionAndInsertASavedOneInAChat() {
        logIn("13800000001");
        click(detailFromTab(2), R.id.detail_opt_reply_ll);
        ChatActivity chat = open(ChatActivity.class);
        click(chat, R.id.chat_opt_save_m_btn);
        // Saving a prescription from the chat with an empty field is refused.
        assertEquals("请输入处方信息", toastText());
        type(chat, R.id.chat_opt_msg_et, "亚硝酸盐高时先换水再用解毒剂");
        click(chat, R.id.chat_opt_save_m_btn);
        waitFor(() -> "保存处方成功".equals(toastText()));

        click(chat, R.id.chat_opt_use_m_btn);
        Intent started = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The picker is started for a result; launching PersonMedActivity with that intent's
        // extras puts it in picking mode.
        PersonMedActivity meds = launch(PersonMedActivity.class, started.getExtras());
        ListView list = meds.findViewById(R.id.tab_person_med_listView);
        // Three entries: the two already stored plus the one just saved.
        waitRows(list, 3);
        row(list, 1).findViewById(R.id.item_med_ll_used).performClick();
        // Returns the picked entry to the chat, which then fills its message field with that
        // entry's content.
        answer(chat, started, meds);
        assertEquals("三黄散拌饲投喂，每千克饲料10克，连用5天", text(chat, R.id.chat_opt_msg_et));
    }
}
