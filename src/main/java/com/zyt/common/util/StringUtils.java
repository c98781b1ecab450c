package com.zyt.common.util;

/**
 * Null-safe string checks.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(CharSequence s) {
        // Whitespace alone is blank but not empty: "  " is blank, not empty.
        return s == null || s.toString().trim().length() == 0;
    }

    public static boolean equals(String a, String b) {
        // Two nulls are equal.
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Returns def when value is null or empty.
     */
    public static String orDefault(String value, String def) {
        return isEmpty(value) ? def : value;
    }

    /**
     * Picks whenEmpty for a null or empty string, otherwise otherwise.
     */
    public static int ifEmpty(CharSequence s, int whenEmpty, int otherwise) {
        return isEmpty(s) ? whenEmpty : otherwise;
    }
}
