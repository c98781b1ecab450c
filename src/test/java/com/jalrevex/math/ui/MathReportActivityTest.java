/*
 * Drives MathReportActivity under Robolectric, with messages fed in through
 * XGPushManager.sendTextMessage and read back from the shared PushManager. The first test checks
 * that a received message becomes the top row with its HH:mm time, and that a second one arriving
 * while the screen is open goes above it. It then checks that pausing marks everything read, and
 * that the clear dialog empties the list, the button and the store. The second test covers the
 * empty list, the cap of twenty newest-first rows, and rows for stored messages with a null or
 * other-form time. Each test starts with push.clearAll() so messages stored earlier cannot shift
 * the counts.
 */
package com.jalrevex.math.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.homeworks.yscompany.R;

import com.jalrevex.math.JalrevexApplication;
import com.jalrevex.math.TestSupport;
import com.jalrevex.math.push.PushManager;
import com.jalrevex.math.push.PushMessage;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The message list: pushed messages stored, counted unread, listed, marked read and cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class MathReportActivityTest {

    /**
     * The running application, used as the context for PushManager, the intents and string
     * lookups.
     */
    private final JalrevexApplication app = JalrevexApplication.getInstance();

    /** The title, content and time of each row, as the list shows them. */
    private static List<String> rows(MathReportActivity report) {
        // The ListView only serves as the parent argument to getView. Rows are built from the
        // adapter for every position, so rows outside the visible area are included too.
        ListView list = (ListView) report.findViewById(R.id.lv_math_report);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < report.reportAdapter.getCount(); i++) {
            // TestSupport.texts collects the texts of one row view. Its list's toString gives the
            // "[title, content, time]" form the assertions compare.
            rows.add(TestSupport.texts(report.reportAdapter.getView(i, null, list)).toString());
        }
        return rows;
    }

    @Test
    public void pushedMessagesAreListedMarkedReadAndCleared() throws Exception {
        final PushManager push = PushManager.getInstance(app);
        push.clearAll();
        // sendTextMessage returns true once the message is accepted, but it reaches PushManager
        // later, so the test idles until the unread count is 1.
        assertTrue(XGPushManager.sendTextMessage(app, "本周报告", "本周拍题12道"));
        TestSupport.idleUntil(() -> push.getUnreadCount() == 1);

        ActivityController<MathReportActivity> controller = Robolectric.buildActivity(MathReportActivity.class,
                new Intent(app, MathReportActivity.class)).setup();
        final MathReportActivity report = controller.get();
        // The expected time is built from the current clock in the same HH:mm form. For example, a
        // message received at 09:05 lists as "[本周报告, 本周拍题12道, 09:05]".
        String now = new SimpleDateFormat("HH:mm", Locale.CHINA).format(System.currentTimeMillis());
        assertEquals("[本周报告, 本周拍题12道, " + now + "]", rows(report).get(0));
        // With at least one message the clear button is VISIBLE; the second test checks it is
        // INVISIBLE when empty.
        assertEquals(View.VISIBLE, report.clearButton.getVisibility());

        // one more while the list is open: it goes on top
        XGPushManager.sendTextMessage(app, "错题提醒", "有3道错题");
        // Waiting on the adapter count rather than the store proves the open screen refreshed
        // itself on the new push.
        TestSupport.idleUntil(() -> report.reportAdapter.getCount() == 2);
        assertTrue(rows(report).get(0).startsWith("[错题提醒"));

        // Pausing marks every message read but keeps them stored: unread drops to 0 while
        // getMessages(1, 20, "") still returns both.
        controller.pause();
        assertEquals(0, push.getUnreadCount());
        assertEquals(2, push.getMessages(1, 20, "").size());
        controller.resume();

        report.findViewById(R.id.btn_clear).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // In this dialog the delete label sits on tv_positive, whereas the settings cache dialog
        // puts it on tv_negative, so the label is checked before clicking.
        TextView delete = (TextView) dialog.findViewById(R.id.tv_positive);
        assertEquals(app.getString(R.string.delete), delete.getText().toString());
        delete.performClick();
        // One click clears the adapter, hides the button (INVISIBLE keeps its layout space, unlike
        // GONE) and empties the store.
        assertEquals(0, report.reportAdapter.getCount());
        assertEquals(View.INVISIBLE, report.clearButton.getVisibility());
        assertTrue(push.getMessages(1, 20, "").isEmpty());
        controller.destroy();
    }

    @Test
    public void emptyListAsksNothingAndAFullOneShowsTheNewestTwenty() throws Exception {
        final PushManager push = PushManager.getInstance(app);
        push.clearAll();
        ActivityController<MathReportActivity> empty = Robolectric.buildActivity(MathReportActivity.class,
                new Intent(app, MathReportActivity.class)).setup();
        // Opened on an empty store, the clear button starts INVISIBLE.
        assertEquals(View.INVISIBLE, empty.get().clearButton.getVisibility());
        empty.get().findViewById(R.id.btn_clear).performClick();
        // No dialog has been shown in this test, so a null latest dialog proves the click on an
        // empty list asked nothing.
        assertNull(ShadowDialog.getLatestDialog());
        empty.destroy();

        // Twenty-one messages, one more than the list shows. The oldest, 消息1, is left out, so row
        // 0 is 消息21 and row 19 is 消息2.
        for (int i = 1; i <= 21; i++) {
            XGPushManager.sendTextMessage(app, "消息" + i, "内容" + i);
        }
        TestSupport.idleUntil(() -> push.getUnreadCount() == 21);
        ActivityController<MathReportActivity> full = Robolectric.buildActivity(MathReportActivity.class,
                new Intent(app, MathReportActivity.class)).setup();
        assertEquals(20, full.get().reportAdapter.getCount());
        assertTrue(rows(full.get()).get(0).startsWith("[消息21, 内容21"));
        assertTrue(rows(full.get()).get(19).startsWith("[消息2, 内容2"));
        full.destroy();

        // a stored message whose time is missing, or in another form, is listed with no time
        push.clearAll();
        // save stores a message directly, without delivery. Neither "昨天" nor null is in the form
        // the list formats, so each row holds only title and content.
        push.save(new PushMessage("旧消息", "内容", "昨天"));
        push.save(new PushMessage("无时间", "内容", null));
        ActivityController<MathReportActivity> odd = Robolectric.buildActivity(MathReportActivity.class,
                new Intent(app, MathReportActivity.class)).setup();
        // 无时间, saved last, is listed first, matching the newest-first order.
        assertEquals("[[无时间, 内容], [旧消息, 内容]]", rows(odd.get()).toString());
        odd.destroy();
    }
}
