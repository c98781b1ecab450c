/*
 * Tests MainActivity's drawer, back handling, update offer and feedback dot. reset() runs before
 * and after every test, and each test builds its own screen with startMain(). Drawer rows are read
 * through entry() and dot(), main looper time is moved with idleFor(), and settle() adds draws so
 * the drawer's slide can finish. MESSAGE, FEEDBACK and SETTINGS are drawer positions 4, 5 and 6,
 * the indexes of MathReportActivity, FeedbackActivity and SettingsActivity in the first test's
 * screens array.
 */
package com.jalrevex.math.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.homeworks.yscompany.R;

import com.jalrevex.math.JalrevexApplication;
import com.jalrevex.math.TestSupport;
import com.jalrevex.math.content.UserTable;
import com.jalrevex.math.module.User;
import com.jalrevex.math.push.PushManager;
import com.jalrevex.math.widget.ListDialogFragment;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.fb.model.Conversation;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The main screen: the drawer's entries and dots, leaving by double back, the update offer and the
 * feedback reply dot.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final int MESSAGE = 4, FEEDBACK = 5, SETTINGS = 6;

    private SharedPreferences prefs;

    /**
     * The user row with id 0; deleting it leaves the drawer with no user.
     */
    private static final Uri USER = Uri.withAppendedPath(UserTable.CONTENT_URI, "0");

    /** The database and the update stand-in outlive a test: start and end with no user, no message, no update. */
    @Before
    @After
    public void reset() {
        TestSupport.startServer();
        // Null clears any response an earlier test set.
        UmengUpdateAgent.setUpdateResponse(null);
        JalrevexApplication app = JalrevexApplication.getInstance();
        prefs = app.getPreferences();
        app.getContentResolver().delete(USER, null, null);
        // Clears what PushManager holds so the message dot starts out off.
        PushManager.getInstance(app).clearAll();
    }

    private static ActivityController<MainActivity> startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The drawer entry at the position as the list shows it. */
    private static View entry(MainActivity main, int position) {
        ListView list = (ListView) main.findViewById(R.id.drawer_list);
        // A view built from the adapter with no recycled view, so it reflects the adapter's data
        // even if the list has not laid out that row.
        return list.getAdapter().getView(position, null, list);
    }

    private static boolean dot(MainActivity main, int position) {
        // Only VISIBLE counts as a dot; INVISIBLE and GONE both read as none.
        return entry(main, position).findViewById(R.id.item_new).getVisibility() == View.VISIBLE;
    }

    private static void idleFor(long millis) {
        // Advances the main looper's clock by millis and runs the tasks falling due, so delays in
        // the screen pass without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the drawer's slide run: it moves when the screen is drawn, which Robolectric does only when asked. */
    private static void settle(MainActivity main) {
        View root = main.getWindow().getDecorView();
        // Five rounds of 300 ms of looper time, each followed by a draw into a bitmap the size of
        // the decor view: 1.5 s in all for the slide.
        for (int i = 0; i < 5; i++) {
            idleFor(300);
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    private static UpdateResponse update(String version) {
        UpdateResponse response = new UpdateResponse();
        response.version = version;
        response.updateLog = "新版本";
        return response;
    }

    @Test
    public void drawerEntriesAndHomeButtonsOpenTheirScreens() throws Exception {
        MainActivity main = startMain().get();
        main.findViewById(R.id.btn_drawer).performClick();
        settle(main);
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        // The header is read only after the drawer's user task has finished; with no user its
        // first text is click_login.
        TestSupport.idleUntil(() -> main.drawerFragment.userTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
        assertEquals(main.getString(R.string.click_login), TestSupport.texts(entry(main, 0)).get(0));

        // Indexed by drawer position, so position i must start screens[i]; each is then launched
        // to check it does not finish at once.
        Class<?>[] screens = {ProfileActivity.class, CompositionSearchActivity.class, HistoryActivity.class,
                FavoriteActivity.class, MathReportActivity.class, FeedbackActivity.class, SettingsActivity.class,
                InviteWechatActivity.class};
        ListView list = (ListView) main.findViewById(R.id.drawer_list);
        for (int i = 0; i < screens.length; i++) {
            list.performItemClick(entry(main, i), i, i);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            Activity screen = TestSupport.launch(next);
            assertFalse(screens[i].getSimpleName(), screen.isFinishing());
            if (i == 0) {
                // no user yet: the profile screen asks to log in
                assertTrue(((FragmentActivity) screen).getSupportFragmentManager()
                        .findFragmentByTag("LoginFragment") != null);
            }
        }

        // The input button sends isShowMathKeypad true, as InputActivityTest.open() does.
        main.findViewById(R.id.btn_camera).performClick();
        assertEquals(CameraActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btn_input).performClick();
        Intent input = shadowOf(main).getNextStartedActivity();
        assertEquals(InputActivity.class.getName(), input.getComponent().getClassName());
        assertTrue(input.getBooleanExtra("isShowMathKeypad", false));
    }

    @Test
    public void drawerHeaderFollowsStoredUser() throws Exception {
        MainActivity main = startMain().get();
        User user = new User("http://www.homework-app.example/img/sample.png", "13800000000", "北京", "北京", "海淀区",
                "", "初一", "student", "小明", "1", "13800000000", "", "", "");
        main.getContentResolver().insert(UserTable.CONTENT_URI, user.toContentValues());
        // Inserting the row updates the header without rebuilding the screen, so the test waits
        // for the name to appear.
        TestSupport.idleUntil(() -> TestSupport.texts(entry(main, 0)).contains("小明"));
        // the avatar photo is shown in colour, not as an alpha mask
        ImageView avatar = (ImageView) entry(main, 0).findViewById(R.id.avatar);
        // Waits until the avatar holds a bitmap 16 pixels wide, the loaded photo, before checking
        // its config.
        TestSupport.idleUntil(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 16);
        assertNotEquals(Bitmap.Config.ALPHA_8, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getConfig());
        main.getContentResolver().delete(USER, null, null);
        TestSupport.idleUntil(() -> TestSupport.texts(entry(main, 0)).contains(main.getString(R.string.click_login)));
    }

    @Test
    public void drawerDotsShowNewMessagesAndFirstRunFeedback() throws Exception {
        ActivityController<MainActivity> controller = startMain();
        MainActivity main = controller.get();
        idleFor(100);
        // With no feedback preference written in this test, the feedback dot is on after 100 ms
        // while the message and settings dots are off.
        assertTrue(dot(main, FEEDBACK));
        assertFalse(dot(main, MESSAGE));
        assertFalse(dot(main, SETTINGS));

        assertTrue(XGPushManager.sendTextMessage(main, "每日报告", "你昨天搜了3道题"));
        TestSupport.idleUntil(() -> dot(main, MESSAGE));

        // reading the messages puts the dot out when the main screen is back
        ListView list = (ListView) main.findViewById(R.id.drawer_list);
        // The main screen is paused, MathReportActivity runs its whole lifecycle, and only once
        // the main screen resumes is the dot expected to be out.
        list.performItemClick(entry(main, MESSAGE), MESSAGE, MESSAGE);
        controller.pause();
        Robolectric.buildActivity(MathReportActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().pause().stop().destroy();
        controller.resume();
        assertFalse(dot(main, MESSAGE));

        // once the main screen is gone, a message no longer reaches it
        controller.pause().stop().destroy();
        // After destroy, a message sent to the application context must leave the destroyed
        // screen's dot off.
        XGPushManager.sendTextMessage(JalrevexApplication.getInstance(), "每日报告", "你今天搜了1道题");
        idleFor(100);
        assertFalse(dot(main, MESSAGE));
    }

    /** A list dialog shows its own title and list. */
    @Test
    public void listDialogShowsItsTitleAndList() {
        MainActivity main = startMain().get();
        // The idle after show lets the dialog fragment take effect before the latest dialog is
        // read.
        ListDialogFragment.newInstance("选择年级", new ArrayList<String>(Arrays.asList("小学", "初中", "高中")), 1)
                .show(main.getSupportFragmentManager(), "grades");
        idleFor(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = (TextView) dialog.findViewById(R.id.title);
        assertEquals("选择年级", title.getText().toString());
        assertTrue(title.isShown());
        assertEquals(3, ((ListView) dialog.findViewById(R.id.list_view)).getAdapter().getCount());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        MainActivity main = startMain().get();
        main.onBackPressed();
        assertEquals(main.getString(R.string.exit_confirm_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // 1900 ms after the first press is inside the two-second window, so the second press
        // finishes the screen.
        idleFor(1900);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backAfterTwoSecondsAsksAgainAndOpenDrawerClosesFirst() {
        MainActivity main = startMain().get();
        main.onBackPressed();
        // 2100 ms is past the window: the second press shows the toast again, two in all, and the
        // screen stays.
        idleFor(2100);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());

        // Another 2100 ms so the next press would count as a first one; with the drawer open it
        // only closes the drawer, and no third toast appears.
        idleFor(2100);
        DrawerLayout layout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.btn_drawer).performClick();
        settle(main);
        assertTrue(layout.isDrawerOpen(Gravity.START));
        main.onBackPressed();
        settle(main);
        assertFalse(layout.isDrawerOpen(Gravity.START));
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void newerVersionLightsUpdateDotAndOffersIt() throws Exception {
        UmengUpdateAgent.setUpdateResponse(update("2.0.1"));
        MainActivity main = startMain().get();
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("2.0.1", shadowOf(dialog).getTitle().toString());
        assertTrue(dot(main, SETTINGS));
        // A check that ran stores its time in umeng_update_time.
        assertTrue(prefs.getLong("umeng_update_time", 0) > 0);
    }

    @Test
    public void updateOfferedOnlyForListedChannelOnceADay() throws Exception {
        // not newer than the app's own version: no dot
        UmengUpdateAgent.setUpdateResponse(update("1.0"));
        MainActivity same = startMain().get();
        idleFor(300);
        assertFalse(dot(same, SETTINGS));
        // 0 is the default, so no check time was recorded for a version that is not newer.
        assertEquals(0, prefs.getLong("umeng_update_time", 0));

        // checked an hour ago: the dot, but no new check and no offer
        long hourAgo = System.currentTimeMillis() - 3600000L;
        // 3,600,000 ms is one hour; commit() writes synchronously so the screen built next reads
        // it.
        prefs.edit().putLong("umeng_update_time", hourAgo).commit();
        UmengUpdateAgent.setUpdateResponse(update("2.0.1"));
        MainActivity recent = startMain().get();
        idleFor(300);
        // A real sleep between two idles gives work off the main looper time to report back before
        // the dot is read.
        Thread.sleep(300);
        idleFor(300);
        assertTrue(dot(recent, SETTINGS));
        // The stored time is unchanged, so no new check ran within the day.
        assertEquals(hourAgo, prefs.getLong("umeng_update_time", 0));

        // a version the server lists only for other channels: checked, dot put out, no offer
        prefs.edit().remove("umeng_update_time").commit();
        // With the time removed a fresh check may run; the test waits until one is recorded.
        UmengUpdateAgent.setUpdateResponse(update("2.1.0"));
        MainActivity other = startMain().get();
        TestSupport.idleUntil(() -> prefs.getLong("umeng_update_time", 0) > 0);
        idleFor(300);
        assertFalse(dot(other, SETTINGS));
        // No alert dialog has been shown anywhere in this test.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void developerReplyLightsFeedbackDot() throws Exception {
        // A stored default time and feedback_new false make the feedback dot start out off, unlike
        // the first-run case.
        prefs.edit().putString("feedback_default_time", "01-01 08:00").putBoolean("feedback_new", false).commit();
        ActivityController<MainActivity> controller = startMain();
        MainActivity main = controller.get();
        idleFor(300);
        assertFalse(dot(main, FEEDBACK));

        Conversation.addDevReply(main, "谢谢反馈，已修复");
        // Pause and resume lets the screen look at the conversation again, which now holds a
        // developer reply; the dot lights and feedback_new becomes true.
        controller.pause().resume();
        TestSupport.idleUntil(() -> dot(main, FEEDBACK));
        assertTrue(prefs.getBoolean("feedback_new", false));
    }
}
