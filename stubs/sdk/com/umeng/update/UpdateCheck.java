// Part of the Umeng update SDK stand-in: one update check, run on the main thread.
package com.umeng.update;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Compares the server's version with the app's own and tells the listener.
 */
class UpdateCheck implements Runnable {

    final Context context;
    final UmengUpdateListener listener;
    final UpdateResponse response;

    UpdateCheck(Context context, UmengUpdateListener listener, UpdateResponse response) {
        this.context = context;
        this.listener = listener;
        this.response = response;
    }

    @Override
    public void run() {
        boolean newer = response != null && compare(response.version, appVersion()) > 0;
        if (newer && UmengUpdateAgent.autoPopup) {
            UmengUpdateAgent.showUpdateDialog(context, response);
        }
        if (listener != null) {
            // Only 0 or 1 here, unlike the Umeng SDK, which also reports 2 without wifi and 3 on
            // timeout.
            listener.onUpdateReturned(newer ? 0 : 1, newer ? response : null);
        }
    }

    private String appVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Compares dotted versions number by number; a missing version is the oldest.
     */
    static int compare(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        String[] partsA = a.split("\\.");
        String[] partsB = b.split("\\.");
        for (int i = 0; i < Math.max(partsA.length, partsB.length); i++) {
            int numberA = i < partsA.length ? number(partsA[i]) : 0;
            int numberB = i < partsB.length ? number(partsB[i]) : 0;
            if (numberA != numberB) {
                return numberA < numberB ? -1 : 1;
            }
        }
        return 0;
    }

    private static int number(String part) {
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
