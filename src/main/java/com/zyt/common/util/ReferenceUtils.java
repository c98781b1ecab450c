/*
 * Wraps a value in a SoftReference, which the collector may clear when memory runs low.
 */
package com.zyt.common.util;

import java.lang.ref.SoftReference;

/**
 * Reference factory.
 */
public class ReferenceUtils {

    public static <T> SoftReference<T> newSoftReference(T value) {
        return new SoftReference<T>(value);
    }
}
