package com.jalrevex.math.analysis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The target of the daily 01:30 alarm (JalrevexApplication): sends yesterday's report.
 */
public class DailyReportReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The context and intent are not used; the report manager works on its own.
        DailyReportManager.sendYesterdayReport();
    }
}
