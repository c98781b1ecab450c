/*
 * Drives SettingsActivity under Robolectric in four areas. The push checkbox's outcome arrives as
 * a MessageReceiver feedback and is kept under xg_push_switch in the app's preferences. The
 * picture-cache line shows the size of FileUtils.getCameraDir and deletes its files after a
 * confirm. The update check is fed by UmengUpdateAgent.setUpdateResponse, and share-board posts
 * are read back from the social service. Each test opens the screen through launch(), which stores
 * the controller so tearDown can destroy it.
 */
package com.jalrevex.math.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.homeworks.yscompany.R;

import com.jalrevex.math.JalrevexApplication;
import com.jalrevex.math.TestSupport;
import com.jalrevex.math.push.MessageReceiver;
import com.jalrevex.math.util.FileUtils;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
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

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * Settings: the push switch, clearing the picture cache, the update check and sharing.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private JalrevexApplication app;

    @Before
    public void setUp() {
        app = JalrevexApplication.getInstance();
        // Cleared before each test, so only the update test runs with a response set.
        UmengUpdateAgent.setUpdateResponse(null);
    }

    /** Destroyed after the test, so that it stops listening to the push receiver. */
    private ActivityController<SettingsActivity> controller;

    @After
    public void tearDown() {
        // Every test calls launch(), so controller is set when this runs.
        controller.destroy();
    }

    private SettingsActivity launch() {
        controller = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup();
        return controller.get();
    }

    private SharedPreferences prefs() {
        return app.getPreferences();
    }

    @Test
    public void pushSwitchTurnsPushOffAndOnThroughThePushService() throws Exception {
        SettingsActivity settings = launch();
        CheckBox box = (CheckBox) settings.findViewById(R.id.checkbox_push);
        // Push starts on: the box is checked before any xg_push_switch value is stored.
        assertTrue(box.isChecked());

        box.performClick();
        // The setting is written only after the push service answers. The default of true makes
        // the wait end once false is written.
        TestSupport.idleUntil(() -> !prefs().getBoolean("xg_push_switch", true));
        assertEquals(app.getString(R.string.close_success), ShadowToast.getTextOfLatestToast());

        box.performClick();
        // Here the default is false, so the wait ends only once true is written.
        TestSupport.idleUntil(() -> prefs().getBoolean("xg_push_switch", false));
        assertEquals(app.getString(R.string.open_success), ShadowToast.getTextOfLatestToast());
        assertTrue(box.isChecked());
    }

    @Test
    public void failedPushSwitchPutsTheBoxBackAndKeepsTheSetting() throws Exception {
        SettingsActivity settings = launch();
        CheckBox box = (CheckBox) settings.findViewById(R.id.checkbox_push);
        box.performClick();
        // the push service answers that unregistering failed
        new MessageReceiver().onReceive(app, new Intent(XGPushBaseReceiver.ACTION_FEEDBACK)
                .putExtra("operation", "unregister").putExtra("errorCode", 2));
        assertTrue(box.isChecked());
        // After the failure the box is back on and no setting is written at all.
        assertFalse(prefs().contains("xg_push_switch"));
        assertEquals(app.getString(R.string.close_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearCacheAsksThenEmptiesTheCameraDir() throws Exception {
        File photo = new File(FileUtils.getCameraDir(app), "photo.jpg");
        // 2048 bytes show as 2.0KB, with one decimal.
        Files.write(photo.toPath(), new byte[2048]);
        SettingsActivity settings = launch();
        final TextView size = (TextView) settings.findViewById(R.id.tv_clear_pic_cache);
        assertEquals("清除图片缓存(2.0KB)", size.getText().toString());

        settings.findViewById(R.id.btn_clear_pic_catch).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Here delete is tv_negative; tv_positive cancels, as the next test shows.
        TextView delete = (TextView) dialog.findViewById(R.id.tv_negative);
        assertEquals(app.getString(R.string.delete), delete.getText().toString());
        delete.performClick();
        // An emptied dir shows "(0KB)", without the decimal used for nonzero sizes.
        TestSupport.idleUntil(() -> size.getText().toString().endsWith("(0KB)"));
        assertFalse(photo.exists());
    }

    @Test
    public void clearCacheKeepsOnRemainAndSaysWhenThereIsNone() throws Exception {
        SettingsActivity settings = launch();
        settings.findViewById(R.id.btn_clear_pic_catch).performClick();
        // With nothing cached, a toast says so and no dialog opens.
        assertEquals("暂无缓存", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        File photo = new File(FileUtils.getCameraDir(app), "photo.jpg");
        // 3 << 20 is 3,145,728 bytes, shown as 3.0MB. The pause and resume make the screen read
        // the size again, since it was launched before the file existed.
        Files.write(photo.toPath(), new byte[3 << 20]);
        controller.pause().resume();
        assertEquals("清除图片缓存(3.0MB)",
                ((TextView) settings.findViewById(R.id.tv_clear_pic_cache)).getText().toString());
        settings.findViewById(R.id.btn_clear_pic_catch).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancelling closes the dialog and leaves the file in place.
        dialog.findViewById(R.id.tv_positive).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(photo.exists());
    }

    @Test
    public void updateCheckOffersANewerVersionOrSaysThereIsNone() throws Exception {
        UpdateResponse response = new UpdateResponse();
        // Version 2.1, higher than the app's 1.0, lights the badge at launch without opening a
        // dialog.
        response.version = "2.1";
        response.updateLog = "new keypad";
        UmengUpdateAgent.setUpdateResponse(response);
        SettingsActivity settings = launch();
        TestSupport.idleUntil(() -> settings.newVersionBadge.getVisibility() == View.VISIBLE);
        assertNull("the check at start shows no dialog", ShadowAlertDialog.getLatestAlertDialog());

        settings.findViewById(R.id.btn_check_app).performClick();
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // A manual check shows the update log as the dialog message.
        assertEquals("new keypad", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The same response object is changed in place, and the next check reads it. An equal
        // version gives the 没有更新 toast instead of a dialog.
        response.version = "1.0"; // the app's own version
        settings.findViewById(R.id.btn_check_app).performClick();
        TestSupport.idleUntil(() -> "没有更新".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void shareFromTheBoardIsPosted() throws Exception {
        SettingsActivity settings = launch();
        settings.findViewById(R.id.btn_share_app).performClick();
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        // Board items follow SHARE_MEDIA order, so WEIXIN's ordinal selects that item.
        shadowOf(board).clickOnItem(SHARE_MEDIA.WEIXIN.ordinal());
        TestSupport.idleUntil(() -> app.getString(R.string.share_success).equals(ShadowToast.getTextOfLatestToast()));
        SocializeEntity post = lastPost();
        assertEquals(SHARE_MEDIA.WEIXIN, post.platform);
        assertTrue(post.content.contains("http://www.app-server.example/html/share.html?from=android"));
        // Once the post is made, the board is no longer marked as showing.
        assertFalse(settings.shareBoardShowing);
    }

    static SocializeEntity lastPost() {
        // Posts are recorded by the social service under the "com.umeng.share" descriptor, and the
        // last one is the post just made. With no posts, get(-1) throws IndexOutOfBoundsException.
        List<SocializeEntity> posts = UMServiceFactory.getUMSocialService("com.umeng.share").getPosts();
        return posts.get(posts.size() - 1);
    }
}
