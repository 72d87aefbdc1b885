/*
 * Robolectric tests drive the personal-centre screens end to end: logging out, editing the profile
 * and avatar, choosing followed domains, prescriptions, favourites and other users' profiles. Each
 * test logs in as a fixed account, launches or opens an activity, clicks and types through the
 * base-class helpers, and uses waitFor to block until asynchronous server replies reach the views.
 * Checks read view text, shared preferences and the intents a click started. Several tests then
 * wipe preferences with SPUtils.cleanAll and log in again, so the values must come back from the
 * server rather than from the screen's own writes. goOffline and StubServer.start bracket the
 * checks of saves that fail.
 */
package com.orange.scc.activity.main.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.orange.android.base.BaseDialog;
import com.orange.android.view.dialog.SimpleListDialog;
import com.orange.common.tools.SPUtils;
import com.orange.scc.JobTestBase;
import com.orange.scc.R;
import com.orange.scc.activity.main.MainTabActivity;
import com.orange.scc.activity.main.found.ShopDetailActivity;
import com.orange.scc.activity.main.home.HomeNavActivity;
import com.orange.scc.activity.main.news.NewsDetailActivity;
import com.orange.scc.activity.main.person.views.FavArticleView;
import com.orange.scc.activity.main.person.views.FavQuestionView;
import com.orange.scc.activity.main.qa.QADetailActivity;
import com.orange.scc.entity.ArticleEntity;
import com.orange.scc.entity.MedEntity;
import com.orange.scc.entity.QuestionEntity;
import com.orange.stub.server.StubServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;

public class PersonCentreJobTest extends JobTestBase {

    /**
     * The header bar's right button, from the library's resources. It serves as save on the
     * profile and domain screens and as add on the prescription list.
     */
    private static final int RIGHT = com.orange.libaray.R.id.newheaderbar_rightBtn;

    @Test
    public void logOutClearsTheUserAndShowsTheHomeTab() {
        MainTabActivity main = startMain();
        logIn("13800000001");
        // mTabHost is read through the class, so it is shared state across screens and tests.
        // Index 4 is the tab whose screen holds the logout row.
        MainTabActivity.mTabHost.setCurrentTab(4);
        Activity person = currentTab(main);
        // The logout row shows only for a logged-in user, so this also proves logIn took effect.
        assertEquals(View.VISIBLE, person.findViewById(R.id.person_logout_ll).getVisibility());

        click(person, R.id.person_logout_ll);
        // The logout click only opens a confirmation dialog; its first button confirms.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BaseDialog);
        dialog.findViewById(com.orange.libaray.R.id.dialog_generic_btn_button1).performClick();
        // Logout runs asynchronously, so wait until the login flag reads "0" before checking the
        // emptied id and name keys.
        waitFor(() -> "0".equals(pref("key_is_login")));
        assertEquals("", pref("key_user_id"));
        assertEquals("", pref("key_user_name"));
        // After logout the host switches itself back to tab 0, the home screen.
        assertEquals(0, MainTabActivity.mTabHost.getCurrentTab());
        assertTrue(currentTab(main) instanceof HomeNavActivity);
    }

    @Test
    public void thePersonTabShowsMyQaCounts() {
        logIn("13800000002");
        PersonNavActivity person = launch(PersonNavActivity.class, null);
        // The counts row becomes visible only once the server reply is bound, so the text checks
        // below read loaded values, not layout defaults.
        waitFor(() -> person.findViewById(R.id.person_count_ll).getVisibility() == View.VISIBLE);
        assertEquals("李建国", text(person, R.id.person_info_name_tv));
        assertEquals("0", text(person, R.id.person_question_count_tv));
        assertEquals("4", text(person, R.id.person_answer_count_tv));
        assertEquals("2", text(person, R.id.person_agree_count_tv));
    }

    @Test
    public void editMyProfileAndTheServerKeepsIt() {
        logIn("13800000001");
        PersonInfoDetailActivity info = launch(PersonInfoDetailActivity.class, null);
        // The current name is shown as the field's hint, not its text.
        assertEquals("张渔民", ((TextView) info.findViewById(R.id.person_info_detail_account_et)).getHint().toString());
        assertEquals("草鱼;南美白对虾", text(info, R.id.person_info_detail_domain_htv));

        // This field takes the mobile number despite its id. Seven digits fail the phone-format
        // check, so save stops at a toast and sends nothing.
        type(info, R.id.person_info_detail_name_tv, "1380000");
        click(info, RIGHT);
        assertEquals("手机号码格式错误,请确认", toastText());
        // An eleven-digit number passes, so the next refusal comes from the malformed email.
        type(info, R.id.person_info_detail_name_tv, "13911112222");
        type(info, R.id.person_info_detail_email_et, "zhang@");
        click(info, RIGHT);
        assertEquals("邮箱格式错误,请确认", toastText());

        type(info, R.id.person_info_detail_email_et, "zhang@fish.example");
        type(info, R.id.person_info_detail_account_et, "张老三");
        type(info, R.id.person_info_detail_qq_et, "12345678");
        // a save that does not reach the server keeps the screen and what was typed
        goOffline();
        // With the server down, the save reports the generic server-error tip.
        commitSays(info, info.getString(R.string.tip_error_server));
        // A failed save must keep the screen open so the typed values survive for the retry below.
        assertFalse(info.isFinishing());
        StubServer.start();
        // The same screen, with the same fields, now saves and closes.
        commitAndClose(info, "完善个人信息成功");
        // A successful save also writes the new name into local preferences.
        assertEquals("张老三", pref("key_user_t_name"));

        // Wiping preferences and logging in again means every value below comes from the login
        // reply, proving the server stored each field.
        SPUtils.cleanAll(RuntimeEnvironment.getApplication());
        logIn("13800000001");
        assertEquals("张老三", pref("key_user_t_name"));
        assertEquals("13911112222", pref("key_user_mobile"));
        assertEquals("zhang@fish.example", pref("key_user_email"));
        assertEquals("12345678", pref("key_user_qq"));
    }

    @Test
    public void changeMyAvatarFromTheAlbum() throws Exception {
        logIn("13800000001");
        PersonInfoDetailActivity info = launch(PersonInfoDetailActivity.class, null);
        click(info, R.id.person_info_detail_cimg);
        // Chooses the album entry and delivers a picked image. The upload then starts on its own,
        // before any save.
        pickFromAlbum(info, 1);
        waitFor(() -> "上传成功".equals(toastText()));
        String avatar = pref("key_user_avatar");
        // The URL is passed as the failure message, so a wrong path shows in the test output.
        assertTrue(avatar, avatar.contains("/orange/upload/avator/"));

        // A real HTTP GET shows the uploaded file is served and is not empty.
        HttpURLConnection get = (HttpURLConnection) new URL(avatar).openConnection();
        assertEquals(200, get.getResponseCode());
        assertTrue(get.getInputStream().readAllBytes().length > 0);

        // saving the profile sends it on; the server gives it back at the next login
        click(info, RIGHT);
        // Saving closes the screen; wait for that before wiping preferences, or the save could
        // still be in flight.
        waitFor(info::isFinishing);
        SPUtils.cleanAll(RuntimeEnvironment.getApplication());
        logIn("13800000001");
        assertEquals(avatar, pref("key_user_avatar"));
    }

    @Test
    public void aCameraPhotoThatFailsToUploadIsNotSavedAsMyAvatar() throws Exception {
        logIn("13800000001");
        // Remember the avatar before any change; the test ends by checking it is unchanged.
        String avatar = pref("key_user_avatar");
        PersonInfoDetailActivity info = launch(PersonInfoDetailActivity.class, null);
        click(info, R.id.person_info_detail_cimg);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_camera).performClick();
        // The camera intent recorded by the shadow names, in EXTRA_OUTPUT, the file where the
        // photo is expected.
        Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a real 8×8 PNG at that path, so the screen finds an image to upload.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(photo.getPath()));
        // Going offline before the result is delivered makes the upload of that photo fail.
        goOffline();
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        // A pause and resume pair mimics coming back from the camera app, which covered the
        // screen.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(info);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(info);
        settle();
        assertEquals(info.getString(R.string.tip_error_server), toastText());
        StubServer.start();
        commitAndClose(info, "完善个人信息成功");
        // The failed upload never replaced the stored avatar, even after a later successful
        // profile save.
        assertEquals(avatar, pref("key_user_avatar"));
    }

    @Test
    public void questionsInMyFollowedDomainsPageOnAfterAReturn() {
        // The five labels are written straight into preferences; this screen reads them from
        // there.
        setPref("key_user_label", "草鱼;南美白对虾;鲫鱼;鲈鱼;罗氏沼虾"); // 14 questions
        // Built through a controller rather than launched, so the test can pause and resume it
        // later.
        ActivityController<PersonDomainQAActivity> c = Robolectric.buildActivity(PersonDomainQAActivity.class).setup();
        ListView list = c.get().findViewById(R.id.tab_person_domain_qa_listView);
        // the list's header and footer are rows too
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 12);
        // The footer loads the next page: the 4 remaining questions, giving 14 + 2 = 16 rows.
        footer(list).performClick();
        waitFor(() -> list.getAdapter().getCount() == 16);
        // Leaving and coming back reloads only the first page, so the count drops back to 12.
        c.pause().resume();
        waitFor(() -> list.getAdapter().getCount() == 12);
        // The footer content is visible again, so a further page can still load after the return.
        assertEquals(View.VISIBLE, footer(list).findViewById(com.orange.libaray.R.id.xlistview_footer_content).getVisibility());
    }

    @Test
    public void chooseAtMostFiveFollowedDomains() {
        logIn("13800000007");
        PersonDomainActivity domains = launch(PersonDomainActivity.class, null);
        ListView list = domains.findViewById(R.id.expert_domain_listView);
        waitFor(() -> list.getAdapter() != null);
        pick(list, 0, 0); // 鱼类 › 草鱼
        // Tapping a child already chosen is refused with a toast instead of adding a duplicate.
        pick(list, 0, 0);
        assertEquals("已选择", toastText());
        pick(list, 0, 1); // 鲫鱼
        pick(list, 0, 2); // 鲈鱼
        pick(list, 1, 0); // 南美白对虾
        pick(list, 1, 1); // 罗氏沼虾
        // Five are already chosen, so this sixth one is refused.
        pick(list, 1, 2); // 中华绒螯蟹
        assertEquals("最多只能选择5个", toastText());

        // a tap on a chosen one removes it: 鲫鱼, the second chip of the first row
        ViewGroup chips = domains.findViewById(R.id.expert_domain_ll);
        ((ViewGroup) chips.getChildAt(0)).getChildAt(1).performClick();
        // Saves the four remaining choices, which are posted before the screen closes.
        click(domains, RIGHT);
        waitFor(domains::isFinishing);
        // The labels are joined with ';' in the order they were chosen, with the removed one left
        // out.
        assertEquals("草鱼;鲈鱼;南美白对虾;罗氏沼虾", pref("key_user_label"));

        // A fresh login reads the labels back from the server.
        SPUtils.cleanAll(RuntimeEnvironment.getApplication());
        logIn("13800000007");
        assertEquals("草鱼;鲈鱼;南美白对虾;罗氏沼虾", pref("key_user_label"));
    }

    @Test
    public void questionsInMyFollowedDomains() {
        logIn("13800000007");
        PersonDomainQAActivity none = launch(PersonDomainQAActivity.class, null);
        // This account follows no domains, so the empty panel shows instead of a list.
        assertEquals(View.VISIBLE, none.findViewById(R.id.tab_person_domain_qa_no_domain_ll).getVisibility());
        // Drops intents started earlier, so nextStarted below returns the one from this click.
        nextStartedClear();
        click(none, R.id.tab_person_domain_qa_add_htv);
        assertEquals(PersonDomainActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Labels are set locally here, with no server save; the screen filters by whatever the
        // preference holds.
        setPref("key_user_label", "鲈鱼;中华鳖");
        PersonDomainQAActivity qa = launch(PersonDomainQAActivity.class, null);
        ListView list = qa.findViewById(R.id.tab_person_domain_qa_listView);
        waitFor(() -> list.getAdapter() != null);
        ListAdapter rows = list.getAdapter();
        // row 0 is the list's header, the last the footer
        assertEquals(4, rows.getCount() - 2);
        // Positions 1 to count-2 skip the header and footer, so only question rows are checked.
        for (int i = 1; i < rows.getCount() - 1; i++) {
            String category = ((QuestionEntity) rows.getItem(i)).getCategory();
            assertTrue(category, category.equals("鲈鱼") || category.equals("中华鳖"));
        }
        nextStartedClear();
        // The avatar on the first question row opens that question's asker, passed as "userId".
        row(list, 1).findViewById(R.id.item_qa_img_user_avator).performClick();
        assertEquals(((QuestionEntity) rows.getItem(1)).getAskerId(), nextStarted().getStringExtra("userId"));
        // List position 1 is the first question, because of the header at 0.
        list.performItemClick(null, 1, 1);
        Intent detail = nextStarted();
        assertEquals(QADetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(((QuestionEntity) rows.getItem(1)).getId(), ((QuestionEntity) detail.getSerializableExtra("detail")).getId());
    }

    @Test
    public void myPrescriptionsListAddEditDelete() {
        logIn("13800000001");
        PersonMedActivity meds = launch(PersonMedActivity.class, null);
        ListView list = meds.findViewById(R.id.tab_person_med_listView);
        waitFor(() -> list.getAdapter() != null);
        // This account starts with two prescriptions, and this list has no header or footer.
        assertEquals(2, list.getAdapter().getCount());

        nextStartedClear();
        click(meds, RIGHT);
        PersonMedAddActivity add = open(PersonMedAddActivity.class);
        // Saving with empty content is refused with a toast and stays on the screen.
        click(add, RIGHT);
        assertEquals("请输入处方信息", toastText());
        type(add, R.id.tab_person_med_add_content_et, "二氧化氯全池泼洒，每亩米水深150克");
        // Saves the typed content and waits for the screen to close on the success toast.
        commitAndClose(add, "保存处方成功");

        meds = launch(PersonMedActivity.class, null);
        ListView list2 = meds.findViewById(R.id.tab_person_med_listView);
        // The new prescription comes back from the server as the third entry, at index 2.
        waitFor(() -> list2.getAdapter() != null && list2.getAdapter().getCount() == 3);

        nextStartedClear();
        row(list2, 2).findViewById(R.id.item_med_ll_update).performClick();
        // The update link starts the editor with the entry in its extras. The test launches the
        // editor itself with those extras.
        Bundle edit = nextStarted().getExtras();
        add = launch(PersonMedAddActivity.class, edit);
        assertEquals("二氧化氯全池泼洒，每亩米水深150克", text(add, R.id.tab_person_med_add_content_et));
        type(add, R.id.tab_person_med_add_content_et, "二氧化氯全池泼洒，每亩米水深200克");
        click(add, RIGHT);
        waitFor(add::isFinishing);

        PersonMedActivity meds3 = launch(PersonMedActivity.class, null);
        ListView list3 = meds3.findViewById(R.id.tab_person_med_listView);
        waitFor(() -> list3.getAdapter() != null);
        // Still three entries, so the edit replaced the entry instead of adding one.
        assertEquals(3, list3.getAdapter().getCount());
        assertEquals("二氧化氯全池泼洒，每亩米水深200克", ((MedEntity) list3.getAdapter().getItem(2)).getContent());

        // Deleting index 0 leaves the other original entry at the top.
        row(list3, 0).findViewById(R.id.item_med_ll_delete).performClick();
        waitFor(() -> list3.getAdapter().getCount() == 2);
        assertEquals("三黄散拌饲投喂，每千克饲料10克，连用5天", ((MedEntity) list3.getAdapter().getItem(0)).getContent());
    }

    @Test
    public void myFavouriteQuestionsAndArticles() {
        logIn("13800000001");
        PersonFavsActivity favs = launch(PersonFavsActivity.class, null);
        // Both lists are reached through static instance fields that the favourites screen fills,
        // so it must be launched first.
        ListView questions = FavQuestionView.instance.getView().findViewById(R.id.common_xlist_listView);
        ListView articles = FavArticleView.instance.getView().findViewById(R.id.common_xlist_listView);
        waitFor(() -> questions.getAdapter() != null && articles.getAdapter() != null);
        // row 0 of each list is its header, the last its footer
        assertEquals(3, questions.getAdapter().getCount());
        assertEquals("河蟹蜕壳不遂怎么办", ((QuestionEntity) questions.getAdapter().getItem(1)).getTitle());
        assertEquals(3, articles.getAdapter().getCount());
        assertEquals("草鱼高温季节投喂要点", ((ArticleEntity) articles.getAdapter().getItem(1)).getTitle());

        click(favs, R.id.tv_fav_art);
        // The articles label switches the pager to its second page, index 1.
        assertEquals(1, ((android.support.v4.view.ViewPager) favs.findViewById(R.id.favs_viewpager)).getCurrentItem());
        nextStartedClear();
        articles.performItemClick(null, 1, 1);
        Intent article = nextStarted();
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("12", ((ArticleEntity) article.getSerializableExtra("article")).getId());
        // The questions list still handles clicks while its page is off screen.
        questions.performItemClick(null, 1, 1);
        Intent question = nextStarted();
        assertEquals(QADetailActivity.class.getName(), question.getComponent().getClassName());
        assertEquals("5", ((QuestionEntity) question.getSerializableExtra("detail")).getId());
    }

    @Test
    public void viewAnotherUsersProfile() {
        // One bundle is reused; each launch copies the userId it holds at that moment.
        Bundle user = new Bundle();
        user.putString("userId", "2");
        PersonDetailActivity detail = launch(PersonDetailActivity.class, user);
        // Wait for both the counts row and the shop row, so every check below reads loaded data.
        waitFor(() -> detail.findViewById(R.id.person_count_ll).getVisibility() == View.VISIBLE
                && detail.findViewById(R.id.person_detail_shop_ll).getVisibility() == View.VISIBLE);
        assertEquals("李建国", text(detail, R.id.person_detail_name_tv));
        // This user is both expert and shop owner, so the role text joins both titles.
        assertEquals("专家&店主", text(detail, R.id.person_detail_user_role_tv));
        assertEquals("浙江省湖州市", text(detail, R.id.person_detail_address_tv));
        assertEquals("病害防治专家", text(detail, R.id.person_detail_expert_category_tv));
        assertEquals("4", text(detail, R.id.person_answer_count_tv));
        assertEquals("建国渔药店", text(detail, R.id.person_detail_shop_name_tv));
        nextStartedClear();
        click(detail, R.id.person_detail_shop_name_ll);
        assertEquals(ShopDetailActivity.class.getName(), nextStarted().getComponent().getClassName());

        // This user has no role, no expert details and no shop, so those rows are hidden.
        user.putString("userId", "7");
        PersonDetailActivity plain = launch(PersonDetailActivity.class, user);
        waitFor(() -> "孙小渔".equals(text(plain, R.id.person_detail_name_tv)));
        assertEquals(View.GONE, plain.findViewById(R.id.person_detail_user_role_tv).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.person_detail_expert_ll).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.person_detail_shop_ll).getVisibility());

        // An empty id fails at once: the error toast and finish happen without any wait.
        user.putString("userId", "");
        PersonDetailActivity none = launch(PersonDetailActivity.class, user);
        assertEquals("获取用户信息失败!", toastText());
        assertTrue(none.isFinishing());
    }

    /** Taps category `row` of the domain list, then its child `child` in the dialog that opens. */
    private static void pick(ListView categories, int row, int child) {
        // Position and id are both the row index, as for the other item clicks in this class.
        categories.performItemClick(null, row, row);
        // The category click opens a list dialog of that category's children; the latest dialog is
        // that one.
        SimpleListDialog dialog = (SimpleListDialog) ShadowDialog.getLatestDialog();
        ListView children = dialog.findViewById(com.orange.libaray.R.id.dialog_simplelist_list);
        children.performItemClick(null, child, child);
    }
}
