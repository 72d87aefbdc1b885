/*
 * Robolectric tests for push handling. They cover device binding at start and at login, whether a
 * delivered message becomes a notification or an in-app dialog, where tapping a notification
 * leads, and how the settings switch sets the no-disturb window. They use helpers inherited from
 * JobTestBase and the stub server's record of bound devices. Each test drives the main looper by
 * hand, so work posted by a delivery takes effect only after an idle call.
 */
package com.orange.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.orange.scc.JobTestBase;
import com.orange.scc.R;
import com.orange.scc.activity.app.AboutActivity;
import com.orange.scc.activity.main.qa.ChatActivity;
import com.orange.scc.activity.main.qa.QANavActivity;
import com.orange.scc.entity.AnswerEntity;
import com.orange.scc.entity.ChatMessage;
import com.orange.scc.entity.QAPushMsg;
import com.orange.scc.entity.QuestionEntity;
import com.orange.stub.server.PushMethods;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PushJobTest extends JobTestBase {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static List<Notification> notifications() {
        // Reads every notification the shadow NotificationManager has recorded so far in this
        // test.
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    private static Notification notification(String ticker) {
        for (Notification n : notifications()) {
            // Returns the first listed notification whose ticker matches. contentEquals throws if
            // a notification has no ticker text.
            if (ticker.contentEquals(n.tickerText)) {
                return n;
            }
        }
        // Throwing AssertionError fails the test with the missing ticker in the message.
        throw new AssertionError("no notification " + ticker);
    }

    /** What the push service delivers for a notice sent by sendSingleNotify: {title, description}. */
    private static String message(String title, String description) {
        // The description is itself a string, so a Q&A payload travels as JSON nested inside this
        // JSON as text.
        JsonObject m = new JsonObject();
        m.addProperty("title", title);
        m.addProperty("description", description);
        return m.toString();
    }

    @Test
    public void startingTheAppBindsTheDeviceAndLoggingInBindsItToTheUser() {
        startMain();
        // The stored-preference assertions below need the binding result already saved, so the
        // test waits for the flag to read "1".
        waitFor(() -> "1".equals(pref("key_user_push_flag")));
        List<JsonObject> users = PushMethods.pushUsers();
        // Exactly one record on the stub server, and its user and channel ids match what the app
        // stored.
        assertEquals(1, users.size());
        assertEquals(pref("key_user_push_user_id"), users.get(0).get("userId").getAsString());
        assertEquals(pref("key_user_push_channel_id"), users.get(0).get("channelId").getAsString());
        assertEquals("stand-in-api-key", users.get(0).get("deviceToken").getAsString());

        // the same device, bound again at login, now belongs to the user (sendSingleNotify finds it)
        logIn("13800000001");
        // Binding again at login updates the existing record instead of adding one, so the count
        // stays 1 and the channel id is unchanged.
        waitFor(() -> PushMethods.pushUsers().get(0).get("mobile").getAsString().equals("13800000001"));
        assertEquals(1, PushMethods.pushUsers().size());
        assertEquals(pref("key_user_push_channel_id"), PushMethods.pushUsers().get(0).get("channelId").getAsString());
    }

    @Test
    public void aMessageShowsAsANotificationOrAsADialogWhenTheAppIsInFront() throws Exception {
        startMain();
        // With no running task set on the shadow yet, a plain message becomes one notification
        // whose ticker is the title.
        PushManager.deliverMessage(app(), message("张三回答您的问题", "{}"), null);
        // Delivery posts work to the main looper; idling runs it before the assertions.
        ShadowLooper.idleMainLooper();
        assertEquals(1, notifications().size());
        assertEquals("张三回答您的问题", notifications().get(0).tickerText.toString());

        // a test message from the push console, while the app is in front: a dialog, no notification
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app(), QANavActivity.class);
        // Reporting a task whose top activity is one of the app's screens makes the app count as
        // in front.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        // Text with the debug prefix is not JSON. With the app in front, it produces a dialog
        // instead of a notification.
        PushManager.deliverMessage(app(), "orange_push_debug hello", null);
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog shows a fixed text, not the pushed "hello".
        assertEquals("水产村测试", ((TextView) dialog.findViewById(R.id.dialog_generic_htv_message)).getText().toString());
        // Still one notification, so the dialog path posts none.
        assertEquals(1, notifications().size());
        // button2 dismisses the dialog.
        dialog.findViewById(R.id.dialog_generic_btn_button2).performClick();
        assertFalse(dialog.isShowing());

        // viewing a test message, or tapping a notice that is no Q&A message, opens nothing
        PushManager.deliverMessage(app(), "orange_push_debug hello", null);
        ShadowLooper.idleMainLooper();
        Dialog view = ShadowDialog.getLatestDialog();
        // Clears the record of started activities, so the null check below sees only starts after
        // this point.
        nextStartedClear();
        // button1 also closes the dialog and, as the null check shows, starts no activity.
        view.findViewById(R.id.dialog_generic_btn_button1).performClick();
        assertFalse(view.isShowing());
        // The first notification's description was an empty JSON object, not a Q&A message, so
        // sending its intent starts nothing.
        notifications().get(0).contentIntent.send();
        ShadowLooper.idleMainLooper();
        assertNull(nextStarted());
    }

    @Test
    public void tappingAQaNotificationOpensTheChatOfItsQuestionAndAnswer() throws Exception {
        startMain();
        // as ChatActivity's sendSingleNotify sends it when user 2 answers question 1
        QuestionEntity question = new QuestionEntity();
        // The asker is user 1 and the answerer user 2, both on question and answer 1; the chat
        // screen later loads question 1.
        question.setId("1");
        question.setAskerId("1");
        question.setTitle("草鱼烂鳃怎么治？");
        AnswerEntity answer = new AnswerEntity();
        answer.setId("1");
        answer.setAnswerId("2");
        QAPushMsg qa = new QAPushMsg();
        qa.setQuestion(question);
        qa.setAnswer(answer);
        qa.setTypes("qa");
        // The first push says answer, yet its notification's intent later carries type reply. So
        // that extra is not copied from qaType.
        qa.setQaType("answer");
        PushManager.deliverMessage(app(), message("李四回答您的问题", new Gson().toJson(qa)), null);
        // Advances the main looper clock by a second while running due tasks, so the second push
        // arrives later.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // a newer push on the same answer; its notification does not change the older one's
        qa.setQaType("reply");
        PushManager.deliverMessage(app(), message("张渔民追问了您", new Gson().toJson(qa)), null);
        ShadowLooper.idleMainLooper();
        // Two entries: a second push on the same answer adds its own notification instead of
        // replacing the first.
        assertEquals(2, notifications().size());
        nextStartedClear();

        // Taps the older notification, showing that its intent kept its own extras after the newer
        // push.
        notification("李四回答您的问题").contentIntent.send();
        ShadowLooper.idleMainLooper();
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("qa", chat.getStringExtra("notify"));
        assertEquals("reply", chat.getStringExtra("type"));
        assertEquals("1", ((AnswerEntity) chat.getSerializableExtra("detailAnswer")).getId());
        // Launching with the intent's extras checks that the chat screen really loads the
        // question: its first list item carries the question title.
        ChatActivity screen = launch(ChatActivity.class, chat.getExtras());
        ListView list = screen.findViewById(R.id.qa_chat_listView);
        // Waits for the adapter to hold more than one item before reading the first.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        assertEquals("草鱼烂鳃怎么治？", ((ChatMessage) list.getAdapter().getItem(0)).getContent());

        // a message without content opens the Q&A list
        PushManager.deliverNotificationClick(app(), "水产村", "", null);
        // Runs the click handling posted to the main looper.
        ShadowLooper.idleMainLooper();
        // An empty description opens the Q&A list screen instead of a chat.
        assertEquals(QANavActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void thePushSwitchOfTheSettingsReachesTheNoDisturbMode() {
        // Push starts switched on, so opening the settings screen leaves the no-disturb window at
        // all zeros.
        setPref("key_push_toggle", "1");
        AboutActivity about = launch(AboutActivity.class, null);
        assertArrayEquals(new int[] { 0, 0, 0, 0 }, PushManager.getNoDisturbMode(app()));
        click(about, R.id.app_about_push_tgb);
        // The toggle stores "0" as soon as it is clicked.
        assertEquals("0", pref("key_push_toggle"));
        launch(AboutActivity.class, null);
        // After a fresh launch, the window runs from 0:00 to 23:59, covering the whole day.
        assertArrayEquals(new int[] { 0, 0, 23, 59 }, PushManager.getNoDisturbMode(app()));
    }
}
