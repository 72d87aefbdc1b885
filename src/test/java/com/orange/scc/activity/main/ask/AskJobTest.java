/*
 * Covers asking a question: alone from the ask tab, and addressed to one expert from the expert
 * screens. A logged-in user fills the ask form. The form's validation messages are checked in
 * field order, and the category comes from DomainSelectActivity through pickDomain. The question
 * is then checked where others see it: the question list and its detail screen, or the addressed
 * expert's own question list. Screens are launched one at a time, and a picker's result reaches
 * the form through answer.
 */
package com.orange.scc.activity.main.ask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.orange.scc.JobTestBase;
import com.orange.scc.R;
import com.orange.scc.activity.main.MainTabActivity;
import com.orange.scc.activity.main.found.ExpertDetailActivity;
import com.orange.scc.activity.main.found.ExpertListActivity;
import com.orange.scc.activity.main.found.ExpertQuestionActivity;
import com.orange.scc.activity.main.found.FoundNavActivity;
import com.orange.scc.activity.main.qa.QADetailActivity;
import com.orange.scc.entity.ExpertEntity;
import com.orange.scc.entity.QuestionEntity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AskJobTest extends JobTestBase {

    /** Picks a domain through DomainSelectActivity: the group at `group`, then its child at `child`. */
    private static void pickDomain(AskNavActivity ask, int group, int child) {
        click(ask, R.id.ask_domain_htv);
        // The domain click starts the picker for a result. The recorded intent is kept so that
        // answer can deliver the picker's result as the reply to that request.
        Intent started = shadowOf(ask).getNextStartedActivityForResult().intent;
        // The picker is launched separately, with no extras, because Robolectric only records
        // started activities and does not run them.
        DomainSelectActivity select = launch(DomainSelectActivity.class, null);
        ListView domains = select.findViewById(R.id.expert_domain_listView);
        waitFor(() -> domains.getAdapter() != null);
        // Tapping a group opens a dialog that lists its children, and the child tap there makes
        // the choice. Group 0, child 1 gives 鲫鱼 in the tests below.
        domains.performItemClick(null, group, group);
        ListView children = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simplelist_list);
        children.performItemClick(null, child, child);
        answer(ask, started, select);
    }

    @Test
    public void askAQuestionWithADomainAPhotoAndMyLocationThenItIsListedAndReadable() {
        // The location is set before the form opens, so the form shows this address in
        // ask_tv_location.
        locateAt(30.746, 120.159, "浙江省湖州市南浔区菱湖镇");
        logIn("13800000007");
        MainTabActivity main = startMain();
        nextStartedClear();
        // With a user logged in, the ask tab leads to the ask form rather than the login screen.
        main.getTabWidget().getChildTabViewAt(2).performClick();
        AskNavActivity ask = open(AskNavActivity.class);
        assertEquals("浙江省湖州市南浔区菱湖镇", text(ask, R.id.ask_tv_location));
        // Validation checks the title first and the category second, so each commitSays reveals
        // the next field still missing.
        commitSays(ask, "请输入问题标题");
        type(ask, R.id.ask_et_title, "鲫鱼身上长白毛");
        type(ask, R.id.ask_et_desc, "鱼体表有棉絮状白毛，怎么处理？");
        commitSays(ask, "请选择问题分类");
        pickDomain(ask, 0, 1);
        assertEquals("鲫鱼", text(ask, R.id.ask_domain_htv));
        // One photo is attached. It shows up later as picNum 1 and as an upload path in pics.
        pickPhotos(ask, R.id.ask_mgd_pics, 1);
        commitSays(ask, "提问成功");
        assertTrue(ask.isFinishing());

        // A fresh main screen reloads the list. The new question is the newest, so it sits at row
        // 1 below the header.
        ListView list = currentTab(startMain()).findViewById(R.id.tab_qa_nav_listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        QuestionEntity mine = (QuestionEntity) list.getAdapter().getItem(1);
        assertEquals("鲫鱼身上长白毛", mine.getTitle());
        // The asker's name comes from the server's profile for account 13800000007, not from
        // anything typed here.
        assertEquals("孙小渔", mine.getAsker());
        assertEquals(1, mine.getPicNum());
        assertTrue(mine.getPics().contains("/orange/upload/ask/"));
        list.performItemClick(null, 1, 1);
        ListView detail = open(QADetailActivity.class).findViewById(R.id.qa_detail_listView);
        waitFor(() -> detail.getAdapter() != null);
        // Row 0 of the detail list is the question itself, which holds its description, category
        // and location.
        View q = detail.getAdapter().getView(0, null, detail);
        assertEquals("鱼体表有棉絮状白毛，怎么处理？", text(q, R.id.qa_detail_tv_desc));
        assertEquals("鲫鱼", text(q, R.id.qa_detail_tv_cate));
        assertEquals("浙江省湖州市南浔区菱湖镇", text(q, R.id.qa_detail_tv_location));
    }

    @Test
    public void consultingAnExpertSendsTheQuestionToThatExpert() {
        logIn("13800000007");
        ListView experts = launch(ExpertListActivity.class, null).findViewById(R.id.expert_list_lv);
        waitFor(() -> experts.getAdapter() != null && experts.getAdapter().getCount() > 2);
        // Row 1 is the first expert below the header, and the intent it starts carries that
        // ExpertEntity under "detail".
        experts.performItemClick(null, 1, 1);
        Intent started = nextStarted();
        assertEquals("陈水根", ((ExpertEntity) started.getSerializableExtra("detail")).getAccount());
        // The detail screen gets those extras, and its ask button starts the ask form with the
        // expert's id under "expertId".
        click(launch(ExpertDetailActivity.class, started.getExtras()), R.id.expert_info_opt_ask_ll);
        started = nextStarted();
        assertEquals("2", started.getStringExtra("expertId"));
        AskNavActivity ask = launch(AskNavActivity.class, started.getExtras());
        // Only a title and a domain are given, with no description or photo, and the commit still
        // succeeds.
        type(ask, R.id.ask_et_title, "鲫鱼鳞片竖起");
        pickDomain(ask, 0, 1);
        commitSays(ask, "提问成功");

        // 鲫鱼 is none of his domains, yet the expert finds it among his questions
        logIn("13800000005");
        // Account 13800000005 is an approved expert, so the found tab's expert entry leads to
        // ExpertQuestionActivity.
        FoundNavActivity found = launch(FoundNavActivity.class, null);
        nextStartedClear();
        click(found, R.id.found_add_experter_ll);
        ListView list = open(ExpertQuestionActivity.class).findViewById(R.id.expert_qa_listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        assertEquals("鲫鱼鳞片竖起", ((QuestionEntity) list.getAdapter().getItem(1)).getTitle());
    }
}
