package com.jalrevex.math;

import android.content.Context;

import com.jalrevex.math.analysis.DailyReportManager;

/**
 * Notes each start of the app in the day's report: the launch and the device.
 */
public class AppStatsManager {

    /**
     * The instance is created when the class loads.
     */
    private static final AppStatsManager instance = new AppStatsManager();

    public static AppStatsManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        DailyReportManager manager = DailyReportManager.getInstance();
        // The device is taken from the application instance; the context argument is not used.
        manager.getDeviceRecord().setDevice(JalrevexApplication.getInstance());
        manager.getSessionRecord().recordLaunch();
        // The save is scheduled after both records are set, so it includes them.
        manager.scheduleSave();
    }
}
