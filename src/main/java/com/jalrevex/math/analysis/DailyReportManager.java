/*
 * Keeps one day's usage report in memory and in a file named by the current yyyy-MM-dd date under
 * the crash directory, and sends the previous day's file to the server. The record objects form a
 * chain, each built around the one before it, with baseRecord first and storageRecord last; file
 * reads and writes go through storageRecord as recordSink. Callers fetch a record through a
 * getter, which marks the report dirty, change it, and then call scheduleSave, which posts a
 * ReportSaveTask after 50 ms to write the whole report as one line of JSON.
 */
package com.jalrevex.math.analysis;

import com.android.volley.Request;
import com.jalrevex.math.analysis.record.BaseRecord;
import com.jalrevex.math.analysis.record.CrashRecord;
import com.jalrevex.math.analysis.record.DeviceRecord;
import com.jalrevex.math.analysis.record.NetworkRecord;
import com.jalrevex.math.analysis.record.PageRecord;
import com.jalrevex.math.analysis.record.RecordSink;
import com.jalrevex.math.analysis.record.SessionRecord;
import com.jalrevex.math.analysis.record.StorageRecord;
import com.jalrevex.math.analysis.record.UserRecord;
import com.jalrevex.math.api.ApiClient;
import com.jalrevex.math.util.FileUtils;
import com.zyt.common.content.HandlerUtils;
import com.zyt.common.log.InternalLoger;
import com.zyt.common.util.CompareUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyReportManager {
    public static boolean debugLog = true;

    static volatile DailyReportManager instance;
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    /**
     * Set by every record getter and cleared at the start of saveReport; scheduleSave does nothing
     * while it is false.
     */
    private boolean dirty = false;

    private final BaseRecord baseRecord = new BaseRecord(null);
    private final DeviceRecord deviceRecord = new DeviceRecord(baseRecord);
    private final SessionRecord sessionRecord = new SessionRecord(deviceRecord);
    private final PageRecord pageRecord = new PageRecord(sessionRecord);
    private final CrashRecord crashRecord = new CrashRecord(pageRecord);
    private final UserRecord userRecord = new UserRecord(crashRecord);
    private final NetworkRecord networkRecord = new NetworkRecord(userRecord);
    private final StorageRecord storageRecord = new StorageRecord(networkRecord);
    private final RecordSink recordSink = storageRecord;

    private File reportFile;
    /**
     * Non-null while a save task is posted but has not yet run; ReportSaveTask resets it, which
     * lets the next scheduleSave post again.
     */
    Runnable pendingSave;

    private DailyReportManager() {
    }

    public static DailyReportManager getInstance() {
        if (instance == null) {
            synchronized (DailyReportManager.class) {
                if (instance == null) {
                    // Published only once initReport has run, so no thread sees a half-made manager.
                    DailyReportManager manager = new DailyReportManager();
                    // A failed initReport is swallowed, so the manager is still published,
                    // possibly without its stored file loaded.
                    try {
                        manager.initReport();
                    } catch (Exception e) {
                    }
                    instance = manager;
                }
            }
        }

        return instance;
    }

    /**
     * Returns null when the file does not exist, the parsed object when its first line is valid
     * JSON, or an object holding only an error entry with the exception message when reading or
     * parsing fails. Only the first line is read, which matches saveReport writing compact JSON
     * with no line breaks.
     */
    public static JSONObject readReportFile(File file) throws JSONException {
        BufferedReader reader = null;
        JSONObject root = null;
        if (file.exists()) {
            try {
                reader = new BufferedReader(new FileReader(file));
                String content = reader.readLine();
                root = new JSONObject(content);
            } catch (Exception e) {
                root = new JSONObject();
                root.put("error", e.getMessage());
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        return root;
    }

    public static void sendYesterdayReport() {
        // 86,400,000 ms is one day; the int product stays below the int limit of about 2.1
        // billion, so it does not overflow before widening to long. A result of zero or less means
        // the clock reads within a day of the epoch.
        long yesterday = System.currentTimeMillis() - 24 * 3600 * 1000;
        if (yesterday <= 0) {
            InternalLoger.warn("DailyReport", "System time changed, discard this report.");
            return;
        }

        String dateStr = DATE_FORMAT.format(yesterday);
        final File reportFile = new File(FileUtils.getCrashDir(), dateStr + ".report");
        if (!reportFile.exists()) {
            InternalLoger.warn("DailyReport", "Report file lost, maybe del by user or sent before.");
            return;
        }

        // Reads the field directly instead of calling getInstance, so sending never creates a
        // manager or binds it to today's file.
        final DailyReportManager manager = instance;
        boolean isShowingReport = false;
        // The manager still points at yesterday's file when the process has run past midnight
        // since initReport; saving first writes its in-memory state into the file before it is
        // read and sent.
        if (manager != null && manager.reportFile != null
                && CompareUtils.equals(manager.reportFile.getAbsolutePath(), reportFile.getAbsolutePath())) {
            isShowingReport = true;
            InternalLoger.info("DailyReport", "Same file as being shown.");
            try {
                manager.saveReport();
            } catch (Exception ignored) {
            }
        }

        // The callback gets both the file and whether it was the one the live manager is bound to.
        ReportSendCallback callback = new ReportSendCallback(isShowingReport, reportFile);

        try {
            JSONObject root = readReportFile(reportFile);
            Request request = ApiClient.getInstance().reportEvent(root, callback);
            ApiClient.getInstance().getRequestQueue().add(request);
        } catch (Exception ignored) {
        }
    }

    public JSONObject collect(JSONObject root) throws JSONException {
        baseRecord.writeTo(root);
        return root;
    }

    /**
     * Binds the manager to today's file, loads any stored records through recordSink, then stamps
     * baseRecord with the date string; when the file is missing, readFrom receives null.
     */
    void initReport() throws JSONException {
        String dateStr = DATE_FORMAT.format(new Date());
        reportFile = new File(FileUtils.getCrashDir(), dateStr + ".report");
        JSONObject root = readReportFile(reportFile);
        recordSink.readFrom(root);
        baseRecord.setDate(dateStr);
    }

    public BaseRecord getBaseRecord() {
        dirty = true;
        return baseRecord;
    }

    public DeviceRecord getDeviceRecord() {
        dirty = true;
        return deviceRecord;
    }

    public SessionRecord getSessionRecord() {
        dirty = true;
        return sessionRecord;
    }

    public PageRecord getPageRecord() {
        dirty = true;
        return pageRecord;
    }

    public NetworkRecord getNetworkRecord() {
        dirty = true;
        return networkRecord;
    }

    public CrashRecord getCrashRecord() {
        dirty = true;
        return crashRecord;
    }

    public UserRecord getUserRecord() {
        dirty = true;
        return userRecord;
    }

    public StorageRecord getStorageRecord() {
        dirty = true;
        return storageRecord;
    }

    public void scheduleSave() {
        if (dirty && pendingSave == null) {
            pendingSave = new ReportSaveTask(this);
            HandlerUtils.postDelayed(pendingSave, 50);
        }
    }

    /**
     * dirty is cleared before writing, so a change made after this point marks the report again;
     * FileWriter truncates, so the whole file is replaced rather than appended to.
     */
    void saveReport() throws IOException, JSONException {
        dirty = false;
        JSONObject root = new JSONObject();
        recordSink.writeTo(root);
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(reportFile));
            writer.write(root.toString());
        } finally {
            // flush runs inside try so close still runs if flush throws.
            if (writer != null) {
                try {
                    writer.flush();
                } finally {
                    writer.close();
                }
            }
        }
        // Indented by 4 only for the log; the file keeps the compact single-line form.
        if (debugLog) {
            InternalLoger.debug("DailyReport", root.toString(4));
        }
    }

    /**
     * Falls back to Object's default string if collecting the records throws.
     */
    public String toString() {
        String result;
        JSONObject root = new JSONObject();
        try {
            collect(root);
            result = root.toString();
        } catch (JSONException e) {
            result = super.toString();
        }

        return result;
    }
}
