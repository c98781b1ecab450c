/*
 * Null-safe equality: two nulls are equal, otherwise a.equals(b) decides.
 */
package com.zyt.common.util;

/**
 * Null-safe equality.
 */
public class CompareUtils {

    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
