/*
 * Static wrappers that pass a tag and message straight to android.util.Log at debug, info or warn
 * level.
 */
package com.zyt.common.log;

import android.util.Log;

/**
 * The library's own log, written to logcat.
 */
public class InternalLoger {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
