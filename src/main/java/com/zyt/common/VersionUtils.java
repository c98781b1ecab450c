/*
 * Static checks of whether the running platform's API level is at least a given release, each
 * comparing Build.VERSION.SDK_INT with a Build.VERSION_CODES constant so callers can guard newer
 * platform APIs.
 */
package com.zyt.common;

import android.os.Build;

/**
 * Checks of the platform version the app runs on.
 */
public class VersionUtils {

    public static boolean hasFroyo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasHoneycombMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
