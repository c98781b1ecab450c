// Stand-in for the Tencent XG push SDK's XGPushManager (no registry serves this API): it answers
// as the push service would, by broadcasts to the app's XGPushBaseReceiver, and sendTextMessage
// stands for the push server.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;

/**
 * Registers the device for push messages and reports the result to the app's receiver.
 */
public class XGPushManager {

    static boolean registered;

    /**
     * Registers and broadcasts success (XGPushBaseReceiver.onRegisterResult).
     */
    public static void registerPush(Context context) {
        registered = true;
        feedback(context, XGPushBaseReceiver.OPERATION_REGISTER);
    }

    /**
     * Unregisters and broadcasts success (XGPushBaseReceiver.onUnregisterResult).
     */
    public static void unregisterPush(Context context) {
        registered = false;
        feedback(context, XGPushBaseReceiver.OPERATION_UNREGISTER);
    }

    /**
     * The push server's side: broadcasts a text message to the app's receiver
     * (XGPushBaseReceiver.onTextMessage). Returns false, and sends nothing, while unregistered.
     */
    public static boolean sendTextMessage(Context context, String title, String content) {
        if (!registered) {
            return false;
        }
        context.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE)
                .setPackage(context.getPackageName())
                .putExtra("title", title).putExtra("content", content));
        return true;
    }

    private static void feedback(Context context, String operation) {
        context.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK)
                .setPackage(context.getPackageName())
                .putExtra("operation", operation).putExtra("errorCode", XGPushBaseReceiver.SUCCESS));
    }
}
