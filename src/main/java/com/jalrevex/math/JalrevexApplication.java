/*
 * Sets up the app process once at start: onCreate stores the singleton, configures analytics,
 * optional push registration and the image loader, arms a daily alarm aimed at
 * DailyReportReceiver, and requests fresh tokens when the stored ones are missing or stale.
 * extractTemplates separately unpacks a bundled raw zip into a private app directory, and
 * getExtractedPath exposes where the file landed. The static instance stays null until onCreate
 * runs, so getInstance cannot be relied on before that.
 */
package com.jalrevex.math;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.homeworks.yscompany.R;

import com.android.volley.Request;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.jalrevex.math.analysis.DailyReportReceiver;
import com.jalrevex.math.api.ApiClient;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.socialize.utils.Log;
import com.umeng.update.UmengUpdateAgent;
import com.zyt.common.BaseApplication;
import com.zyt.common.content.ContentManager;
import com.zyt.common.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;

public class JalrevexApplication extends BaseApplication {
    private static JalrevexApplication instance;
    /**
     * Absolute path of the last file extractEntry wrote; stays null until an extraction gets past
     * closing its output stream.
     */
    private String extractedPath;

    public static JalrevexApplication getInstance() {
        return instance;
    }

    /**
     * Unpacks only the next entry of the stream, not the whole archive, into libsDir, using the
     * entry name as a relative path; if the stream has no further entry nothing is written and
     * extractedPath keeps its old value.
     */
    private void extractEntry(File libsDir, ZipInputStream zis) throws IOException {
        String entryName = null;
        File extractedFile;
        ZipEntry nextEntry = zis.getNextEntry();
        if (nextEntry != null) {
            entryName = nextEntry.getName();
            extractedFile = new File(libsDir, entryName);
            extractedFile.createNewFile();
            FileOutputStream fout = null;
            try {
                fout = new FileOutputStream(extractedFile);
                // Copies in 1024-byte chunks until read returns -1 at the end of the current
                // entry; a 2500-byte entry, for example, takes writes of 1024, 1024 and 452 bytes.
                byte[] buffer = new byte[1024];
                while (true) {
                    int count = zis.read(buffer);
                    if (count == -1) {
                        break;
                    }
                    fout.write(buffer, 0, count);
                    fout.flush();
                }
                // Closed here so the file is complete before its path is published; the finally
                // block closes again only to cover a write that threw.
                fout.close();
                if (!StringUtils.isEmpty(extractedFile.getAbsolutePath())) {
                    try {
                        extractedPath = extractedFile.getAbsolutePath();
                    } catch (Exception e) {
                    }
                }
            } finally {
                if (fout != null) {
                    try {
                        fout.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Arms a repeating wake-up broadcast every INTERVAL_DAY, starting at 01:30:00.000 local time
     * on the current date, so when the app starts after 01:30 that first trigger time already lies
     * in the past. Any failure is swallowed and startup continues without the alarm.
     */
    private void scheduleDailyAlarm() {
        try {
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 1);
            cal.set(Calendar.MINUTE, 30);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            // The explicit class sends the broadcast straight to DailyReportReceiver; with the
            // same intent, request code 0 and no flags, each start yields a matching
            // PendingIntent, so setRepeating replaces the earlier alarm instead of adding a second
            // one.
            Intent intent = new Intent("com.jalrevex.math.analysis.DailyReportReceiver.SEND_DAILY_REPORT_ALARM");
            intent.setClass(this, DailyReportReceiver.class);
            PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, 0);
            am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, pi);
        } catch (Exception e) {
        }
    }

    /**
     * Opens the bundled zip and extracts its first entry into the private libs directory, or into
     * lib if libs is unavailable; exceptions are printed, and the stream is closed on each path.
     */
    final void extractTemplates() {
        ZipInputStream zis = null;
        try {
            try {
                zis = new ZipInputStream(getResources().openRawResource(R.raw.result_xml_pdf_template));
                // getDir creates the directory when it is absent, so the lib branch only runs if
                // libs cannot be obtained.
                File filesLibsDir = getDir("libs", MODE_PRIVATE);
                File lib = getDir("lib", MODE_PRIVATE);
                if (filesLibsDir != null && filesLibsDir.exists()) {
                    extractEntry(filesLibsDir, zis);
                } else if (lib != null && lib.exists()) {
                    extractEntry(lib, zis);
                }
                if (zis != null) {
                    try {
                        zis.close();
                    } catch (IOException e) {
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (zis != null) {
                    try {
                        zis.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        } catch (Throwable th) {
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException e) {
                }
            }
            throw th;
        }
    }

    @Override
    protected String getAppPackage() {
        // Fixed package string handed to BaseApplication instead of one read from the running
        // context.
        return "com.jalrevex.math";
    }

    public String getExtractedPath() {
        return this.extractedPath;
    }

    public void onCreate() {
        super.onCreate();
        instance = this;
        AppStatsManager.getInstance().init(getApplicationContext());
        ContentManager.setCallback(new AppCallback(this));

        //umeng analytics
        AnalyticsConfig.setAppkey(getUmengAppKey());
        UmengUpdateAgent.setUpdateAutoPopup(false);
        Log.LOG = true;

        //check xg push switch
        SharedPreferences prefs = getPreferences();
        // Push registration defaults to on: a missing xg_push_switch preference reads as true, so
        // only an explicit false skips it.
        boolean enablePush = prefs.getBoolean("xg_push_switch", true);
        if (enablePush) {
            XGPushManager.registerPush(getApplicationContext());
        }

        // Keeps at most 60 disk cache files named by hash code and one size per image in memory;
        // LIFO makes the most recently queued image request load first.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .diskCacheFileCount(60).tasksProcessingOrder(QueueProcessingType.LIFO).build());

        scheduleDailyAlarm();

        String ocrToken = prefs.getString("token", "");
        String jyToken = prefs.getString("token", "");
        // A missing timestamp reads as 0, so on a fresh install the age test below is always true
        // and tokens are requested.
        long tokenUpdateTime = prefs.getLong("token_update_time", 0);
        long now = System.currentTimeMillis();
        // 432000000 ms is 5 × 24 × 3600 × 1000, so tokens are refreshed once they are strictly
        // older than five days.
        if (TextUtils.isEmpty(ocrToken) || TextUtils.isEmpty(jyToken) || (now - tokenUpdateTime) > 432000000) { //update per 5day
            TokenCallback ocrCallback = new TokenCallback(this, prefs);
            JyTokenCallback jyCallback = new JyTokenCallback(this, prefs);
            String deviceId = getDeviceIdentifier();
            // Both requests are built before either is queued, so a JSONException from either
            // builder leaves neither request sent.
            try {
                Request ocrRequest = ApiClient.getInstance().getOcrToken(deviceId, ocrCallback);
                Request jyRequest = ApiClient.getInstance().getJyToken(deviceId, jyCallback);
                ApiClient.getInstance().getRequestQueue().add(ocrRequest);
                ApiClient.getInstance().getRequestQueue().add(jyRequest);
            } catch (JSONException e) {
            }
        }
    }
}
