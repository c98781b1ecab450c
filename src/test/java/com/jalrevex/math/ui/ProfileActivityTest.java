/*
 * Exercises ProfileActivity end to end against the server started by TestSupport.startServer.
 * Results are read back both from the user content provider and from the request and SMS lines in
 * StandInServer.log(). Login types a fresh random 139 number, asks for a code, takes the six-digit
 * code from the logged SMS line and submits it. Most tests then reach SchoolFragment and either
 * continue the first-run region, school and grade chain, or reopen the screen with the saved row
 * through restart(). Fragments are found by tag. Waits go through TestSupport.idleUntil with
 * conditions such as shown(tag) and settled(), because saves and page changes finish on later loop
 * turns; activity and number are set per test and shared by every helper.
 */
package com.jalrevex.math.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.homeworks.yscompany.R;

import com.jalrevex.math.TestSupport;
import com.jalrevex.math.content.UserTable;
import com.jalrevex.math.module.User;
import com.jalrevex.math.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * The account centre against the stand-in server: SMS login, the first-run region, school and
 * grade chain, sex, nickname and avatar edits, changing the bound phone and logging out; each
 * saved to the server (account/update) and to the user row, and shown again after a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    private Application app;
    private ProfileActivity activity;
    /**
     * Set per test by newNumber(), so lastAccountLog and sendCode can pick this test's lines out
     * of the log by phone.
     */
    private String number;

    @Before
    public void setUp() {
        TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        number = newNumber();
    }

    private static String newNumber() {
        // The random part is zero-padded to eight digits, always giving eleven. For example,
        // nextInt returning 4521 yields 13900004521; the seven-digit 1234567 in the refusal test
        // is rejected.
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    private Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The newest profile edit is stored and no save is still running: a person takes longer than this between edits. */
    private boolean settled() {
        // Both halves are needed. A FINISHED task alone could be an earlier save, and matching
        // fields alone could be read while the newest task still runs. userRow() must not be null
        // here, so settled() is only used after login has stored a row.
        User row = userRow();
        User sent = activity.submittedUser;
        return activity.updateTask != null && activity.updateTask.getStatus() == AsyncTask.Status.FINISHED
                && row.nickName.equals(sent.nickName) && row.gender.equals(sent.gender) && row.avatar.equals(sent.avatar);
    }

    private Callable<Boolean> shown(final String tag) {
        // A fragment counts as shown only when it is found by tag, resumed, and its view and every
        // ancestor are visible. A fragment kept in the back stack or still in a transition fails
        // the check.
        return () -> {
            Fragment f = fragment(tag);
            return f != null && f.isResumed() && f.getView() != null && f.getView().isShown();
        };
    }

    /** Asks for a code on the login page shown and returns the one the stand-in sent by SMS. */
    private String sendCode(final String phone) throws Exception {
        final LoginFragment login = (LoginFragment) fragment("LoginFragment");
        ((EditText) login.getView().findViewById(R.id.tel_view)).setText(phone);
        // Clicking the timer view asks the server to send a code to the typed phone by SMS.
        login.codeTimerView.performClick();
        final String[] code = new String[1];
        // The whole log is scanned on each turn and the last matching line wins, so a repeated
        // request to one phone yields the newest code. The code is the line's final six
        // characters.
        TestSupport.idleUntil(() -> {
            for (String line : StandInServer.log()) {
                if (line.startsWith("SMS to " + phone + ": ")) {
                    code[0] = line.substring(line.length() - 6);
                }
            }
            return code[0] != null;
        });
        return code[0];
    }

    private void enterCode(String code) {
        LoginFragment login = (LoginFragment) fragment("LoginFragment");
        ((EditText) login.getView().findViewById(R.id.verification_code)).setText(code);
        login.getView().findViewById(R.id.login).performClick();
    }

    /** A new user logs in from the account centre opened without a user; the school page follows. */
    private void login() throws Exception {
        // Launched without args-user-info, the screen opens on LoginFragment.
        activity = TestSupport.launch(new Intent(app, ProfileActivity.class));
        enterCode(sendCode(number));
        TestSupport.idleUntil(shown("SchoolFragment"));
    }

    private User userRow() {
        // The user is read from row "0" under UserTable.CONTENT_URI. The result is null when the
        // cursor is null or empty, which the logout and refused-login tests assert.
        Cursor c = app.getContentResolver().query(Uri.withAppendedPath(UserTable.CONTENT_URI, "0"),
                User.getProjection(), null, null, null);
        try {
            return c != null && c.moveToFirst() ? new User(c) : null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** Opens the account centre again as the drawer does, with the user row read back. */
    private void restart() throws Exception {
        // The row read back goes in as args-user-info, so the screen opens on ProfileFragment;
        // every caller runs login() first, so the row exists.
        activity = TestSupport.launch(new Intent(app, ProfileActivity.class).putExtra("args-user-info", userRow()));
        TestSupport.idleUntil(shown("ProfileFragment"));
    }

    private List<String> profileTexts() {
        return TestSupport.texts(fragment("ProfileFragment").getView());
    }

    /**
     * Keeps the last matching line, the newest account body logged for this phone.
     */
    private String lastAccountLog(String phone) {
        String last = null;
        for (String line : StandInServer.log()) {
            if (line.startsWith("account " + phone + ": ")) {
                last = line;
            }
        }
        return last;
    }

    private static void clickItem(final ListView list, final int position) throws Exception {
        // performItemClick needs the position to exist, so the helper waits for the adapter to
        // hold at least position + 1 items and for the list to be on screen. The view argument is
        // passed as null.
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > position
                && list.isShown());
        list.performItemClick(null, position, position);
    }

    /** Waits until the region list shows these names. */
    private static void listed(final ListView list, final String names) throws Exception {
        TestSupport.idleUntil(() -> {
            List<Object> shown = new ArrayList<Object>();
            // Items are compared through their toString values. For example, a two-city adapter
            // gives "[广州市, 深圳市]", and an adapter still null gives "[]".
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                shown.add(list.getAdapter().getItem(i));
            }
            return shown.toString().equals(names);
        });
    }

    private static String masked(String phone) {
        // Keeps the first three and last four digits, so 13900004521 becomes 139****4521, the form
        // the profile lists.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    @Test
    public void smsLoginSavesTheUserAndTheDrawerSeesIt() throws Exception {
        login();
        User saved = userRow();
        assertEquals(number, saved.phoneNumber);
        assertFalse(saved.account.isEmpty());

        // Building MainActivity loads the stored user into its drawer. Item 0 starts
        // ProfileActivity carrying that user, and the started intent is then launched for real.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final DrawerFragment drawer = main.drawerFragment;
        TestSupport.idleUntil(() -> drawer.user != null);
        ListView items = (ListView) drawer.getView().findViewById(R.id.drawer_list);
        items.performItemClick(null, 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(number, ((User) open.getParcelableExtra("args-user-info")).phoneNumber);
        activity = TestSupport.launch(open);
        assertTrue(profileTexts().contains(masked(number)));
    }

    @Test
    public void firstRunPicksRegionSchoolAndGradeAndTheyStay() throws Exception {
        login();
        SchoolFragment school = (SchoolFragment) fragment("SchoolFragment");
        school.getView().findViewById(R.id.location).performClick();
        // The location picker fragment is tagged "LocationManager", not after its class.
        TestSupport.idleUntil(shown("LocationManager"));
        LocationFragment location = (LocationFragment) fragment("LocationManager");
        ListView provinces = (ListView) location.provinceItem.getView().findViewById(R.id.content);
        ListView cities = (ListView) location.cityItem.getView().findViewById(R.id.content);
        ListView districts = (ListView) location.districtItem.getView().findViewById(R.id.content);
        clickItem(provinces, 1); // 广东省
        listed(cities, "[广州市, 深圳市]");
        // another province, and another city, in the same visit list their own cities and districts
        location.getView().findViewById(R.id.province).performClick();
        clickItem(provinces, 2); // 江苏省
        listed(cities, "[南京市, 苏州市]");
        location.getView().findViewById(R.id.province).performClick();
        clickItem(provinces, 1);
        listed(cities, "[广州市, 深圳市]");
        clickItem(cities, 1);    // 深圳市
        listed(districts, "[南山区]");
        location.getView().findViewById(R.id.city).performClick();
        clickItem(cities, 0);    // 广州市
        listed(districts, "[天河区, 越秀区]");
        clickItem(districts, 0); // 天河区
        TestSupport.idleUntil(shown("SchoolFragment"));
        ListView schools = (ListView) school.primaryFragment.getView().findViewById(R.id.list);
        clickItem(schools, 1); // the row after the section letter
        TestSupport.idleUntil(shown("GradeFragment"));
        clickItem((ListView) fragment("GradeFragment").getView().findViewById(R.id.list), 1); // 初中
        // Picking a grade saves the user, then finishes with RESULT_OK. Waiting on the stored
        // grade ensures the save ran before the checks.
        TestSupport.idleUntil(() -> "初中".equals(userRow().grade));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String account = lastAccountLog(number);
        // The newest account body must carry every choice, including areaCode 440106 for the
        // district. Passing the body as the message shows it whole on a failure.
        for (String value : new String[]{"\"province\":\"广东省\"", "\"city\":\"广州市\"", "\"district\":\"天河区\"",
                "\"areaCode\":\"440106\"", "\"school\":\"天河区华阳小学\"", "\"grade\":\"初中\""}) {
            assertTrue(account, account.contains(value));
        }

        restart();
        List<String> texts = profileTexts();
        // After a restart, the saved school and grade appear among the profile texts.
        assertTrue(texts.toString(), texts.contains("天河区华阳小学") && texts.contains("初中"));

        // the school picker opens on the grade's tab: a school without pinyin is listed under '#',
        // and the primary tab checks the school chosen
        fragment("ProfileFragment").getView().findViewById(R.id.school).performClick();
        TestSupport.idleUntil(shown("SchoolFragment"));
        SchoolFragment picker = (SchoolFragment) fragment("SchoolFragment");
        ListView juniors = (ListView) picker.juniorFragment.getView().findViewById(R.id.list);
        // Section rows read as a space and a letter. School rows read as the name, then the
        // pinyin, or "#" when there is none.
        listed(juniors, "[ #, 天河区体育中学 #,  T, 天河区天河中学 Tianhe]");
        picker.getView().findViewById(R.id.primary).performClick();
        ListView primaries = (ListView) picker.primaryFragment.getView().findViewById(R.id.list);
        listed(primaries, "[ H, 天河区华阳小学 Huayang]");
        // Position 1 is the saved school, right after the " H" section row at 0.
        assertEquals(1, primaries.getCheckedItemPosition());
    }

    /** Recreated (as on a rotation) while the region picker is open, the screen keeps running. */
    @Test
    public void screenRecreatedWithTheRegionPickerOpenKeepsRunning() throws Exception {
        // A complete user, so the screen opens straight on ProfileFragment with no login and no
        // server round trip first.
        User user = new User("", number, "广东省", "广州市", "天河区", "天河区华阳小学", "初中", "student", "小明", "1",
                number, "", "", "440106");
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(app, ProfileActivity.class).putExtra("args-user-info", user)).setup();
        activity = controller.get();
        TestSupport.idleUntil(shown("ProfileFragment"));
        fragment("ProfileFragment").getView().findViewById(R.id.school).performClick();
        TestSupport.idleUntil(shown("SchoolFragment"));
        fragment("SchoolFragment").getView().findViewById(R.id.location).performClick();
        TestSupport.idleUntil(shown("LocationManager"));
        // the restored province tab asks for the provinces again, and their answer finds it
        controller.recreate();
        activity = controller.get();
        // About a second of wall clock is idled so any late answers to the restored tabs are
        // handled. The test passes if nothing throws and SchoolFragment is shown again.
        final long later = System.currentTimeMillis() + 1000;
        TestSupport.idleUntil(() -> System.currentTimeMillis() > later);
        TestSupport.idleUntil(shown("SchoolFragment"));
    }

    @Test
    public void sexNicknameAndAvatarAreSavedAndShownAfterRestart() throws Exception {
        login();
        restart();
        final ProfileFragment profile = (ProfileFragment) fragment("ProfileFragment");

        profile.getView().findViewById(R.id.sex).performClick();
        // The first choice in the sex dialog is stored as gender "2".
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_first).performClick(); // 男
        // Each edit waits for settled() before the next one starts, so two saves never run at
        // once.
        TestSupport.idleUntil(() -> "2".equals(userRow().gender) && settled());

        profile.getView().findViewById(R.id.nick_name).performClick();
        Dialog nick = profile.dialog;
        assertTrue(((TextView) nick.findViewById(R.id.title)).getText().toString().startsWith(app.getString(R.string.modify)));
        ((EditText) nick.findViewById(R.id.edit_text)).setText("一二三四五六七八九");
        nick.findViewById(R.id.tv_positive).performClick();
        assertEquals("字数过多", ShadowToast.getTextOfLatestToast());
        assertTrue(nick.isShowing());
        ((EditText) nick.findViewById(R.id.edit_text)).setText("小明");
        nick.findViewById(R.id.tv_positive).performClick();
        assertFalse(nick.isShowing());
        TestSupport.idleUntil(() -> "小明".equals(userRow().nickName) && settled());

        profile.getView().findViewById(R.id.avatar).performClick();
        profile.popupWindow.getContentView().findViewById(R.id.from_galary).performClick();
        // The gallery request is answered by hand with a file URI for picked.jpg in the cache dir.
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        File picked = new File(FileUtils.getCacheDir(), "picked.jpg");
        Files.write(picked.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        TestSupport.idleUntil(shown("AvatarFragment"));
        fragment("AvatarFragment").getView().findViewById(R.id.btn_use).performClick();
        // Using the picture uploads it, and the stored avatar becomes a URL under the upload
        // service's files path.
        TestSupport.idleUntil(() -> {
            String avatar = userRow().avatar;
            return avatar != null && avatar.startsWith("http://ocr.upload-service.example/upload/files/");
        });
        TestSupport.idleUntil(shown("ProfileFragment"));
        String url = userRow().avatar;
        String account = lastAccountLog(number);
        // The last account body holds all three edits together, so each save sends the whole
        // profile, not just the changed field.
        assertTrue(account, account.contains("\"avatar\":\"" + url + "\"") && account.contains("\"userNickName\":\"小明\"")
                && account.contains("\"gender\":\"2\""));
        // the account, with the phone number and the profile, goes over TLS
        assertTrue(StandInServer.log().contains("POST https://www.homework-app.example/account/update"));

        restart();
        List<String> texts = profileTexts();
        // After a restart the nickname and the male label are shown.
        assertTrue(texts.toString(), texts.contains("小明") && texts.contains(app.getString(R.string.male)));
    }

    @Test
    public void changingTheBoundPhoneMovesTheAccount() throws Exception {
        login();
        restart();
        fragment("ProfileFragment").getView().findViewById(R.id.change_binding_number).performClick();
        TestSupport.idleUntil(shown("LoginFragment"));
        LoginFragment change = (LoginFragment) fragment("LoginFragment");
        ((EditText) change.getView().findViewById(R.id.tel_view)).setText(number);
        // Entering the already bound number is refused with mobile_change_check_tips before any
        // code is sent.
        change.codeTimerView.performClick();
        assertEquals(app.getString(R.string.mobile_change_check_tips), ShadowToast.getTextOfLatestToast());

        final String newNumber = newNumber();
        // The code sent to a second random number completes the change, and the stored phone moves
        // to it.
        enterCode(sendCode(newNumber));
        TestSupport.idleUntil(() -> newNumber.equals(userRow().phoneNumber));
        // shown(...).call() reuses the Callable inside a larger condition. LoginFragment must also
        // be gone, not merely hidden.
        TestSupport.idleUntil(() -> shown("ProfileFragment").call() && fragment("LoginFragment") == null);
        assertTrue(profileTexts().contains(masked(newNumber)));
    }

    @Test
    public void logoutConfirmClearsTheUser() throws Exception {
        login();
        restart();
        View logout = fragment("ProfileFragment").getView().findViewById(R.id.logout);
        logout.performClick();
        // On this dialog tv_positive cancels and tv_negative confirms, the reverse of the message
        // list's clear dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick(); // 取消
        TestSupport.idleUntil(shown("ProfileFragment"));
        assertNotNull(userRow());

        logout.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        TextView ok = (TextView) confirm.findViewById(R.id.tv_negative);
        assertEquals(app.getString(R.string.btn_ok), ok.getText().toString());
        ok.performClick();
        TestSupport.idleUntil(shown("LoginFragment"));
        // Confirming deletes the user row, so userRow() returns null and the screen shows login
        // again.
        assertNull(userRow());
    }

    @Test
    public void leavingTheSchoolPickerWithoutASchoolAsksFirst() throws Exception {
        login();
        // Pressing back on SchoolFragment with no school chosen asks please_choose_school instead
        // of leaving.
        activity.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.please_choose_school),
                ((TextView) ask.findViewById(R.id.message)).getText().toString());
        ask.findViewById(R.id.tv_negative).performClick(); // 确定: stay and choose
        TestSupport.idleUntil(shown("SchoolFragment"));
        assertNull(fragment("GradeFragment"));

        activity.onBackPressed();
        // Backing out of the question moves on to GradeFragment. One back-stack entry and an
        // unfinished activity show it happened once.
        ShadowDialog.getLatestDialog().onBackPressed(); // answers as 下次再选, once
        TestSupport.idleUntil(shown("GradeFragment"));
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loginRefusesABadNumberAndAWrongCode() throws Exception {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With GPS enabled, opening the login screen registers a location listener right away.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(app, ProfileActivity.class)).setup();
        activity = controller.get();
        assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty()); // waits for a fix
        LoginFragment login = (LoginFragment) fragment("LoginFragment");
        ((EditText) login.getView().findViewById(R.id.tel_view)).setText("1234567");
        login.codeTimerView.performClick();
        // Seven digits are refused with mobile_check_tips and no code is requested.
        assertEquals(app.getString(R.string.mobile_check_tips), ShadowToast.getTextOfLatestToast());
        // Enter in the code field logs in once
        int toasts = ShadowToast.shownToastCount();
        View codeField = login.getView().findViewById(R.id.verification_code);
        // Both the down and up events are sent. The toast count rising by exactly one shows only
        // one of them triggers a login attempt.
        codeField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        codeField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());

        String code = sendCode(number);
        // Any code but the real one: 111111 in the case where the sent code is 000000.
        enterCode(code.equals("000000") ? "111111" : "000000");
        TestSupport.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(userRow());
        assertNotNull(fragment("LoginFragment"));
        assertNull(fragment("SchoolFragment"));
        // leaving before any fix came stops waiting for one
        controller.pause().stop().destroy();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }
}
