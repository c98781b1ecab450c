package com.zyt.common.log;

import android.util.Log;

/**
 * Logcat with printf-style messages; the message is formatted only when arguments are given.
 */
public class Logger {

    public static void debug(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public static void error(String tag, String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    private static String format(String format, Object... args) {
        // Without arguments the message goes out as is, so a literal % in it can't break
        // formatting.
        return args == null || args.length == 0 ? format : String.format(format, args);
    }
}
