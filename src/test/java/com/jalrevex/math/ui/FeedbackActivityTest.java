/*
 * Drives FeedbackActivity under Robolectric against the feedback conversation that FeedbackAgent
 * and Conversation keep for the application. Each test opens the screen through open(), acts
 * through its buttons and the confirm dialog, and often opens a second screen to prove what was
 * kept, not just what the first screen shows. setUp writes the feedback_default_time preference
 * before every test, and tearDown destroys each controller that open() recorded, reopened screens
 * included.
 */
package com.jalrevex.math.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.homeworks.yscompany.R;

import com.jalrevex.math.JalrevexApplication;
import com.jalrevex.math.TestSupport;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Feedback: sending a message, the developer's reply and clearing the conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private final JalrevexApplication app = JalrevexApplication.getInstance();
    /**
     * Filled by open() in call order; a test that reopens the screen adds a second entry, and
     * tearDown destroys both.
     */
    private final List<ActivityController<FeedbackActivity>> controllers = new ArrayList<ActivityController<FeedbackActivity>>();

    /** As the main screen does before the drawer leads here. */
    @Before
    public void setUp() {
        // The current time as month-day hour:minute in Locale.CHINA; apply() writes to disk later,
        // but the in-memory preferences hold the value at once, so the screen built next reads it.
        app.getPreferences().edit().putString("feedback_default_time",
                new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(System.currentTimeMillis())).apply();
    }

    @After
    public void tearDown() {
        for (ActivityController<FeedbackActivity> controller : controllers) {
            controller.destroy();
        }
    }

    /**
     * setup() takes the activity through create, start and resume; the adapter is read only after
     * messages has been set.
     */
    private FeedbackActivity open() throws Exception {
        ActivityController<FeedbackActivity> controller = Robolectric.buildActivity(FeedbackActivity.class,
                new Intent(app, FeedbackActivity.class)).setup();
        controllers.add(controller);
        final FeedbackActivity feedback = controller.get();
        TestSupport.idleUntil(() -> feedback.messages != null); // the first sync
        return feedback;
    }

    /** The texts of the conversation's rows, as the list shows them. */
    private static List<String> rows(FeedbackActivity feedback) {
        // Each row is built anew through getView with no recycled view, so its text reflects the
        // adapter's data at that moment, in adapter order.
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < feedback.messageAdapter.getCount(); i++) {
            View row = feedback.messageAdapter.getView(i, null, feedback.messageList);
            rows.add(((TextView) row.findViewById(R.id.tv_message_content)).getText().toString());
        }
        return rows;
    }

    @Test
    public void sentMessageAndTheDevelopersReplyAreShown() throws Exception {
        final FeedbackActivity feedback = open();
        feedback.feedbackInput.setText("拍照搜不到题");
        feedback.findViewById(R.id.btn_commit).performClick();
        // The test takes the emptied input as the end of the send before it checks the toast and
        // the store.
        TestSupport.idleUntil(() -> feedback.feedbackInput.getText().length() == 0);
        assertEquals("反馈已发送成功，感谢支持！", ShadowToast.getTextOfLatestToast());
        assertEquals("拍照搜不到题", rows(feedback).get(0));
        assertEquals(Reply.TYPE_USER_REPLY, new FeedbackAgent(app).getDefaultConversation().getReplyList().get(0).getType());
        assertTrue(new FeedbackAgent(app).getUserInfo().getContact().containsKey("plain"));

        // The developer reply goes straight into the stored conversation; only a newly opened
        // screen is expected to show it, after the user's message at index 0.
        Conversation.addDevReply(app, "已收到，谢谢");
        FeedbackActivity reopened = open();
        assertEquals(2, reopened.messageAdapter.getCount());
        assertEquals("已收到，谢谢", rows(reopened).get(1));
        assertEquals(0, reopened.messageAdapter.getItemViewType(1));
        // The clear button is visible while there are messages; the clear test expects INVISIBLE
        // once the conversation is empty.
        assertEquals(View.VISIBLE, reopened.clearButton.getVisibility());
    }

    @Test
    public void clearRemovesTheConversationForGood() throws Exception {
        Conversation.addDevReply(app, "欢迎使用");
        FeedbackActivity feedback = open();
        assertEquals(1, feedback.messageAdapter.getCount());
        feedback.findViewById(R.id.btn_clear).performClick();
        // The latest dialog is the one the clear button opened; its positive button must carry the
        // delete label before it is pressed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView delete = (TextView) dialog.findViewById(R.id.tv_positive);
        assertEquals(app.getString(R.string.delete), delete.getText().toString());
        delete.performClick();
        // Deleting empties both the adapter and the list's header, and the reopened screen below
        // shows the same, so the removal is kept.
        assertEquals(0, feedback.messageAdapter.getCount());
        assertEquals(0, feedback.messageList.getHeaderViewsCount());

        FeedbackActivity reopened = open();
        assertEquals(0, reopened.messageAdapter.getCount());
        assertEquals(0, reopened.messageList.getHeaderViewsCount());
        assertEquals(View.INVISIBLE, reopened.clearButton.getVisibility());
    }

    @Test
    public void emptyMessageIsRefusedAndRemainKeepsTheConversation() throws Exception {
        FeedbackActivity feedback = open();
        // Only spaces counts as empty: the refusal toast shows and no reply reaches the stored
        // conversation.
        feedback.feedbackInput.setText("   ");
        feedback.findViewById(R.id.btn_commit).performClick();
        assertEquals("反馈内容不能为空！", ShadowToast.getTextOfLatestToast());
        assertTrue(new FeedbackAgent(app).getDefaultConversation().getReplyList().isEmpty());

        // only the welcome header is there: clear still asks, and "remain" keeps it
        feedback.findViewById(R.id.btn_clear).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView remain = (TextView) dialog.findViewById(R.id.tv_negative);
        assertEquals(app.getString(R.string.remain), remain.getText().toString());
        remain.performClick();
        // Remain dismisses the dialog, leaves the header in place and writes no Clearing_time key
        // to the com.jalrevex.math preferences file.
        assertFalse(dialog.isShowing());
        assertEquals(1, feedback.messageList.getHeaderViewsCount());
        assertFalse(app.getSharedPreferences("com.jalrevex.math", Context.MODE_PRIVATE).contains("Clearing_time"));
    }
}
