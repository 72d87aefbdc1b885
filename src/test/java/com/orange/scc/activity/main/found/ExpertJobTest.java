/*
 * Tests the expert flows of the found tab end to end. These are applying through the category,
 * domain and area pickers, the pending and rejected states, an approved expert's question list and
 * profile edit, and browsing and consulting experts. They also test the pickers' limits on their
 * own. Each picker is launched from the intent the form started, and its result is handed back
 * with answer. Accounts passed to logIn stand for users the server holds in different expert
 * states. nextStartedClear comes before a click whose started screen is checked, so nextStarted
 * returns only that screen.
 */
package com.orange.scc.activity.main.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.orange.scc.JobTestBase;
import com.orange.scc.R;
import com.orange.scc.activity.common.LoginActivity;
import com.orange.scc.activity.main.ask.AskNavActivity;
import com.orange.scc.activity.main.person.PersonDetailActivity;
import com.orange.scc.entity.DomainItem;
import com.orange.scc.entity.ExpertEntity;
import com.orange.scc.entity.QuestionEntity;
import com.orange.stub.server.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ExpertJobTest extends JobTestBase {

    @Test
    public void applyAsAnExpertThroughThePickersThenTheFoundTabShowsItUnderReview() {
        logIn("13800000007");
        FoundNavActivity found = launch(FoundNavActivity.class, null);
        click(found, R.id.found_add_experter_ll);
        AddExpertActivity form = open(AddExpertActivity.class);
        // The name is cleared first so the form's checks can be walked in order: name, category,
        // domain, area, then photos.
        type(form, R.id.add_expert_name_et, "");
        commitSays(form, "请输入姓名");
        type(form, R.id.add_expert_name_et, "孙小渔");
        commitSays(form, "请选择专家类型");

        click(form, R.id.add_expert_category_htv);
        Intent pick = nextStarted();
        ExpertCategoryActivity cats = launch(ExpertCategoryActivity.class, pick.getExtras());
        ListView catList = cats.findViewById(R.id.expert_category_listView);
        waitFor(() -> catList.getAdapter() != null);
        // Category row 1 is 病害防治专家, which is what the form shows after the answer.
        catList.performItemClick(null, 1, 1);
        answer(form, pick, cats);
        assertEquals("病害防治专家", text(form, R.id.add_expert_category_htv));
        commitSays(form, "请选择擅长领域");

        click(form, R.id.add_expert_domain_htv);
        pick = nextStarted();
        ExpertDomainActivity domains = launch(ExpertDomainActivity.class, pick.getExtras());
        ListView domainList = domains.findViewById(R.id.expert_domain_listView);
        waitFor(() -> domainList.getAdapter() != null);
        // Group 0 opens a child dialog, and its child 0 is 草鱼. The header's right button confirms
        // the choice and sets the picker's result.
        domainList.performItemClick(null, 0, 0);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simplelist_list)).performItemClick(null, 0, 0);
        click(domains, R.id.newheaderbar_rightBtn);
        answer(form, pick, domains);
        assertEquals("草鱼", text(form, R.id.add_expert_domain_htv));
        commitSays(form, "请选择擅长地区");

        click(form, R.id.add_expert_area_htv);
        pick = nextStarted();
        ExpertAreaActivity areas = launch(ExpertAreaActivity.class, pick.getExtras());
        ListView areaList = areas.findViewById(R.id.expert_area_listView);
        // Rows are tapped in the order 10, 9, 8, and the form shows them in that same order:
        // 浙江省;江苏省;上海市.
        for (int row : new int[] {10, 9, 8}) {
            areaList.performItemClick(null, row, row);
        }
        click(areas, R.id.newheaderbar_rightBtn);
        answer(form, pick, areas);
        assertEquals("浙江省;江苏省;上海市", text(form, R.id.add_expert_area_htv));
        commitSays(form, "请至少添加正反2张证件照片");

        // a picture the camera left no file for is dropped
        takePicture(form, R.id.add_expert_mgd_pics, 10000);
        // Zero loaded photos confirms the picture from takePicture was not kept.
        photosLoaded(form, R.id.add_expert_mgd_pics, 0);
        pickPhotos(form, R.id.add_expert_mgd_pics, 1);
        // One photo is not enough. A second pick makes two, and the submit then succeeds.
        commitSays(form, "请至少添加正反2张证件照片");
        pickPhotos(form, R.id.add_expert_mgd_pics, 1);
        commitAndClose(form, "提交专家申请成功");

        found = launch(FoundNavActivity.class, null);
        TextView state = found.findViewById(R.id.found_add_expert_state_tv);
        // The state label is shown only once the found tab has loaded the user's application.
        waitFor(() -> state.getVisibility() == View.VISIBLE);
        assertEquals("审核中", state.getText().toString());
        nextStartedClear();
        click(found, R.id.found_add_experter_ll);
        // The entry click passes the user's ExpertEntity under "expert".
        ExpertEntity mine = (ExpertEntity) nextStarted().getExtras().getSerializable("expert");
        // the areas are kept as the screens that show an expert split them
        assertEquals("浙江省,江苏省,上海市", mine.getAreas());
        // The two verification images are kept as one comma-joined string of http URLs.
        assertEquals(2, mine.getVerifyImgs().split(",").length);
        assertTrue(mine.getVerifyImgs().startsWith("http://"));
    }

    /** The found tab's expert entry, opened as the logged-in user: the screen it starts. */
    private static Intent openMyExpertEntry() {
        // Each call launches a fresh found tab, so the entry reflects the account logged in at
        // that moment.
        FoundNavActivity found = launch(FoundNavActivity.class, null);
        nextStartedClear();
        click(found, R.id.found_add_experter_ll);
        return nextStarted();
    }

    @Test
    public void askForAnUrgentReviewWhileUnderReviewAndReapplyAfterARejection() {
        logIn("13800000003");
        AddExpertActivity pending = launch(AddExpertActivity.class, openMyExpertEntry().getExtras());
        // Account 13800000003 has an application under review. The form opens read-only, and its
        // header button offers an urgent review.
        assertEquals("审核中，请耐心等待", text(pending, R.id.add_expert_state_tv));
        assertFalse(pending.findViewById(R.id.add_expert_name_et).isEnabled());
        assertEquals("申请加急", text(pending, R.id.newheaderbar_rightBtn));
        commitAndClose(pending, "提交专家申请加急成功");

        logIn("13800000004");
        AddExpertActivity rejected = launch(AddExpertActivity.class, openMyExpertEntry().getExtras());
        // Account 13800000004 was rejected. The form shows the reason and offers to reapply.
        assertEquals("审核拒绝：资质证明材料不全，请补充证件照片", text(rejected, R.id.add_expert_state_tv));
        assertEquals("重新申请", text(rejected, R.id.newheaderbar_rightBtn));
        // The form reloads the two stored photos, so reapplying needs no new pictures.
        photosLoaded(rejected, R.id.add_expert_mgd_pics, 2);
        commitAndClose(rejected, "重新提交专家申请成功");
        TextView state = launch(FoundNavActivity.class, null).findViewById(R.id.found_add_expert_state_tv);
        // After reapplying, the found tab shows the application as under review again.
        waitFor(() -> "审核中".equals(state.getText().toString()));
    }

    @Test
    public void anApprovedExpertSeesTheQuestionsOfTheirDomainsAndEditsTheirProfile() {
        logIn("13800000005");
        TextView entry = launch(FoundNavActivity.class, null).findViewById(R.id.found_add_expert_tv);
        // For an approved expert, the entry text changes once the status has loaded. The test
        // waits for that before clicking.
        waitFor(() -> "我的专家问答".equals(entry.getText().toString()));
        Intent started = openMyExpertEntry();
        assertEquals(ExpertQuestionActivity.class.getName(), started.getComponent().getClassName());
        ExpertQuestionActivity questions = launch(ExpertQuestionActivity.class, started.getExtras());
        ListView list = questions.findViewById(R.id.expert_qa_listView);
        waitFor(() -> list.getAdapter() != null);
        int shown = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Only QuestionEntity rows are counted, which skips the header and any other row type.
            // Every question must be in one of the expert's two domains.
            if (list.getAdapter().getItem(i) instanceof QuestionEntity) {
                String domain = ((QuestionEntity) list.getAdapter().getItem(i)).getCategory();
                assertTrue(domain, domain.equals("南美白对虾") || domain.equals("中华绒螯蟹"));
                shown++;
            }
        }
        // At least one question must show, so the domain check above cannot pass on an empty list.
        assertTrue(shown > 0);
        nextStartedClear();
        row(list, 1).findViewById(R.id.item_qa_img_user_avator).performClick();
        Intent asker = nextStarted();
        assertEquals(PersonDetailActivity.class.getName(), asker.getComponent().getClassName());
        // Tapping the asker's avatar opens that asker's profile, keyed by the row's askerId.
        assertEquals(((QuestionEntity) list.getAdapter().getItem(1)).getAskerId(), asker.getStringExtra("userId"));

        // The header's right button opens the form in edit mode, with the expert's data as extras.
        click(questions, R.id.newheaderbar_rightBtn);
        Intent edit = nextStarted();
        AddExpertActivity form = launch(AddExpertActivity.class, edit.getExtras());
        assertEquals("修改专家资料", text(form, R.id.newheaderbar__title));
        // The existing two photos load, so the edit can be saved with only the QQ field changed.
        photosLoaded(form, R.id.add_expert_mgd_pics, 2);
        type(form, R.id.add_expert_qq_et, "20250606");
        commitAndClose(form, "修改专家资料成功");
        // The test checks only that this result code and the returned entity carry the saved QQ
        // and the state value shown.
        assertEquals(100, shadowOf(form).getResultCode());
        ExpertEntity saved = (ExpertEntity) shadowOf(form).getResultIntent().getSerializableExtra("result");
        assertEquals("20250606", saved.getQq());
        assertEquals("2", saved.getState());
        // The edited entity is handed back to the question screen as the reply to its request.
        answer(questions, edit, form);
    }

    @Test
    public void browseExpertsOpenOneAndConsultThem() {
        logIn("13800000001");
        FoundNavActivity found = launch(FoundNavActivity.class, null);
        click(found, R.id.found_search_expert_ll);
        ExpertListActivity experts = open(ExpertListActivity.class);
        ListView list = experts.findViewById(R.id.expert_list_lv);
        waitFor(() -> list.getAdapter() != null);
        // row 0 is the list's header; the newest approved expert comes first
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("陈水根", text(row, R.id.item_expert_account_tv));
        assertEquals("上海市", text(row, R.id.item_expert_areas1_tv));

        list.performItemClick(row, 1, 1);
        ExpertDetailActivity detail = open(ExpertDetailActivity.class);
        assertEquals("陈水根", text(detail, R.id.expert_info_name_tv));
        assertEquals("浙江省", text(detail, R.id.expert_info_areas0_tv));
        assertEquals("上海市", text(detail, R.id.expert_info_areas1_tv));
        // Domains are shown joined with ";", both here and on the ask form's picker field.
        assertEquals("南美白对虾;中华绒螯蟹", text(detail, R.id.expert_info_domains_tv));
        click(detail, R.id.expert_info_opt_ask_ll);
        Intent ask = nextStarted();
        assertEquals(AskNavActivity.class.getName(), ask.getComponent().getClassName());
        // The same expert id, "2", is passed as in the consulting test of the ask flow.
        assertEquals("2", ask.getStringExtra("expertId"));
    }

    @Test
    public void theExpertListLoadsOnAPullAfterItsFirstLoadFailed() {
        logIn("13800000001");
        // The first load fails while offline and shows the server-error toast. After
        // StubServer.start, a pull-down reloads the list.
        goOffline();
        ExpertListActivity experts = launch(ExpertListActivity.class, null);
        waitFor(() -> "服务器错误,请稍后再试".equals(toastText()));
        StubServer.start();
        ListView list = experts.findViewById(R.id.expert_list_lv);
        pullDown(list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("陈水根", text(row(list, 1), R.id.item_expert_account_tv));
    }

    @Test
    public void anExpertWithThreeAreasAndNoDomainsShowsAllAreasAndHidesTheDomainsRow() {
        // The entity is built locally with three areas and no domains, and it is passed as the
        // "detail" extra that the list normally supplies.
        ExpertEntity e = new ExpertEntity();
        e.setId("9");
        e.setAreas("浙江省,江苏省,上海市");
        Bundle extras = new Bundle();
        extras.putSerializable("detail", e);
        ExpertDetailActivity detail = launch(ExpertDetailActivity.class, extras);
        // A third area fills the third field, and with no domains the domains row is hidden.
        assertEquals("上海市", text(detail, R.id.expert_info_areas2_tv));
        assertEquals(View.GONE, detail.findViewById(R.id.expert_info_domains_ll).getVisibility());
        // consulting needs a login
        click(detail, R.id.expert_info_opt_ask_ll);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void thePickersRefuseRepeatsAndMoreThanFiveDomainsOrThreeAreas() {
        Bundle none = new Bundle();
        none.putSerializable("request", new DomainItem());
        ExpertDomainActivity domains = launch(ExpertDomainActivity.class, none);
        ListView groups = domains.findViewById(R.id.expert_domain_listView);
        waitFor(() -> groups.getAdapter() != null);
        int[][] picks = {{0, 0}, {0, 0}, {0, 1}, {0, 2}, {0, 3}, {1, 0}, {1, 1}};
        // The second pick repeats the first and is refused as already chosen. Picks three to six
        // make five distinct domains, so the seventh exceeds the limit.
        String[] says = {"", "已选择", "", "", "", "", "最多只能选择5个"};
        for (int i = 0; i < picks.length; i++) {
            // Resets toasts so each check sees only what this pick produced.
            ShadowToast.reset();
            groups.performItemClick(null, picks[i][0], 0);
            ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simplelist_list))
                    .performItemClick(null, picks[i][1], 0);
            assertEquals(says[i], toastText());
        }
        // a tap on a chosen domain removes it
        ViewGroup firstRow = (ViewGroup) ((ViewGroup) domains.findViewById(R.id.expert_domain_ll)).getChildAt(0);
        // Removing the first chosen domain, 草鱼, leaves four, with 鲫鱼 now first.
        firstRow.getChildAt(0).performClick();
        click(domains, R.id.newheaderbar_rightBtn);
        DomainItem result = (DomainItem) shadowOf(domains).getResultIntent().getSerializableExtra("result");
        // The test checks only that the domain picker returns this result code on confirm.
        assertEquals(200, shadowOf(domains).getResultCode());
        assertEquals(4, result.getChildren().size());
        assertEquals("鲫鱼", result.getChildren().get(0).getName());

        Bundle one = new Bundle();
        one.putString("request", "浙江省");
        ExpertAreaActivity areas = launch(ExpertAreaActivity.class, one);
        ListView provinces = areas.findViewById(R.id.expert_area_listView);
        // "浙江省" was passed as already chosen, so tapping row 10 again is refused.
        provinces.performItemClick(null, 10, 10);
        assertEquals("已选择", toastText());
        for (int row : new int[] {9, 8, 0}) {
            provinces.performItemClick(null, row, row);
        }
        // Rows 9 and 8 bring the count to three, so row 0 is refused.
        assertEquals("最多只能选择3个", toastText());
        click(areas, R.id.newheaderbar_rightBtn);
        assertEquals(300, shadowOf(areas).getResultCode());
        // The confirmed areas come back joined with ";", in the order chosen.
        assertEquals("浙江省;江苏省;上海市", shadowOf(areas).getResultIntent().getStringExtra("result"));
    }
}
