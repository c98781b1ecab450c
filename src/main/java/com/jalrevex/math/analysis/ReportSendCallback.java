package com.jalrevex.math.analysis;

import com.android.volley.ResponseCallbackAdapter;

import java.io.File;

import org.json.JSONObject;

/**
 * Deletes a report file once the server has taken it (code 1); otherwise the file stays.
 */
class ReportSendCallback extends ResponseCallbackAdapter<JSONObject> {

    final boolean isShowingReport;
    final File reportFile;

    ReportSendCallback(boolean isShowingReport, File reportFile) {
        this.isShowingReport = isShowingReport;
        this.reportFile = reportFile;
    }

    @Override
    public void onResponse(JSONObject response) {
        // Any reply but code 1, including one with no code (optInt gives 0), keeps the file for a
        // later send.
        if (response.optInt("code") != 1) {
            return;
        }
        reportFile.delete();
        // The manager still held the sent day's report: the next getInstance starts today's.
        if (isShowingReport) {
            DailyReportManager.instance = null;
        }
    }
}
