/*
 * Runs one posted save for a DailyReportManager, logging instead of throwing on failure, then
 * clears pendingSave so scheduleSave can post again.
 */
package com.jalrevex.math.analysis;

import com.zyt.common.log.InternalLoger;

class ReportSaveTask implements Runnable {
    final DailyReportManager owner;

    ReportSaveTask(DailyReportManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            owner.saveReport();
        } catch (Exception e) {
            InternalLoger.warn("DailyReport", "Exception happens when save report.");
        }
        owner.pendingSave = null;
    }
}
