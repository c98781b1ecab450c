/*
 * Tests the report files that DailyReportManager keeps in FileUtils' crash directory. Each file is
 * named from DATE_FORMAT of a day plus ".report". One test checks that each start, rerun through
 * AppStatsManager.init after the static instance is cleared, writes the day's file or raises its
 * launch count. Another checks that the daily 01:30 alarm sends yesterday's file to StandInServer
 * and deletes it. A third checks that DailyReportReceiver and ReportSendCallback neither send nor
 * delete when there is no file or the reply is an error. Files are read back with readReportFile,
 * and sent reports are counted from the server's log.
 */
package com.jalrevex.math.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.jalrevex.math.AppStatsManager;
import com.jalrevex.math.JalrevexApplication;
import com.jalrevex.math.TestSupport;
import com.jalrevex.math.util.FileUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import standin.StandInServer;

/**
 * The daily report: the day's JSON written by the record chain, and yesterday's sent by the alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyReportTest {

    private final JalrevexApplication app = JalrevexApplication.getInstance();
    private File today;

    @Before
    public void setUp() {
        TestSupport.startServer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the start's own save
        // Today's file is removed only after the idle above, so each test counts launches from
        // zero.
        today = new File(FileUtils.getCrashDir(), DailyReportManager.DATE_FORMAT.format(new Date()) + ".report");
        today.delete();
    }

    /** The app's start in a new process (the manager is a static, which outlives Robolectric's fresh app). */
    private void start() {
        DailyReportManager.instance = null;
        AppStatsManager.getInstance().init(app);
    }

    private static int launches(File report) throws Exception {
        JSONObject root = DailyReportManager.readReportFile(report);
        // A missing or unreadable file, where readReportFile gives null, counts as 0 launches, and
        // optInt also gives 0 when "launch" is absent. A file without "session" throws, and
        // idleUntil passes that exception on.
        return root == null ? 0 : root.getJSONObject("session").optInt("launch");
    }

    private static long reportsSent() {
        // The log is shared across tests, so callers compare counts taken before and after rather
        // than absolute values.
        return StandInServer.log().stream().filter(line -> line.startsWith("report: ")).count();
    }

    @Test
    public void startWritesTheDaysReportAndARestartAddsToIt() throws Exception {
        start();
        TestSupport.idleUntil(() -> launches(today) == 1);
        JSONObject device = DailyReportManager.readReportFile(today).getJSONObject("device");
        assertEquals(app.getDeviceIdentifier(), device.getString("device_id"));
        assertEquals(DailyReportManager.DATE_FORMAT.format(new Date()),
                DailyReportManager.readReportFile(today).getJSONObject("base").getString("date"));

        start();
        TestSupport.idleUntil(() -> launches(today) == 2);
    }

    @Test
    public void alarmSendsYesterdaysReportAndDeletesIt() throws Exception {
        start();
        TestSupport.idleUntil(() -> today.exists());
        // Yesterday is now minus 86,400,000 ms, formatted the same way as today. Renaming today's
        // file to that name gives the alarm a report from the day before to send.
        final File yesterday = new File(FileUtils.getCrashDir(),
                DailyReportManager.DATE_FORMAT.format(System.currentTimeMillis() - 24 * 3600 * 1000L) + ".report");
        assertTrue(today.renameTo(yesterday));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // This is the alarm scheduled by start(). It must fire at 01:30 local time and repeat
        // every AlarmManager.INTERVAL_DAY.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals("01:30", String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

        long sent = reportsSent();
        alarms.fireAlarm(alarm);
        // Once the file is gone, exactly one more "report: " line must be in the log, along with
        // the POST to the report endpoint.
        TestSupport.idleUntil(() -> !yesterday.exists());
        assertEquals(sent + 1, reportsSent());
        assertTrue(StandInServer.log().contains("POST https://www.homework-app.example/app/report"));
    }

    @Test
    public void nothingIsSentWithoutYesterdaysFileAndAnErrorReplyKeepsIt() throws Exception {
        long sent = reportsSent();
        // The receiver is called directly with a null intent. This test wrote no file for
        // yesterday, so after the sleep and idle the count of sent reports must be unchanged.
        new DailyReportReceiver().onReceive(app, null);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sent, reportsSent());

        // The file gets a fixed past date and "{}" as content. The callback is built for it with
        // false as its first argument.
        File report = new File(FileUtils.getCrashDir(), "2020-01-01.report");
        FileWriter writer = new FileWriter(report);
        writer.write("{}");
        writer.close();
        ReportSendCallback callback = new ReportSendCallback(false, report);
        // Neither a reply with code -1 nor a Volley error may delete the file.
        callback.onResponse(new JSONObject("{\"code\":-1,\"msg\":\"报告格式错误\"}"));
        callback.onErrorResponse(new VolleyError("timeout"));
        assertTrue(report.exists());
    }
}
