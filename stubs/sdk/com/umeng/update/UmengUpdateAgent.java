// Stand-in for the Umeng update SDK's UmengUpdateAgent (no registry serves this API): the newest
// version stands in the agent's own setting (setUpdateResponse, for the update server), and a
// check compares it with the app's own version.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Checks for a newer version of the app and shows it.
 */
public class UmengUpdateAgent {

    static boolean autoPopup = true;
    static UmengUpdateListener listener;
    static UpdateResponse serverResponse;

    public static void setUpdateAutoPopup(boolean popup) {
        autoPopup = popup;
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    /**
     * The update server's side: the newest version, or null for none.
     */
    public static void setUpdateResponse(UpdateResponse response) {
        serverResponse = response;
    }

    /**
     * Answers the listener later on the main thread: 0 with the server's response when it is
     * newer than the app's own version, else 1.
     */
    public static void forceUpdate(Context context) {
        new Handler(Looper.getMainLooper()).post(new UpdateCheck(context, listener, serverResponse));
    }

    public static void showUpdateDialog(Context context, UpdateResponse response) {
        new AlertDialog.Builder(context).setTitle(response.version).setMessage(response.updateLog)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
