/*
 * Static factory for an empty SparseArray mapping int keys to values.
 */
package com.zyt.common.util;

import android.util.SparseArray;

/**
 * SparseArray factory.
 */
public class SparseArrayUtils {

    public static <T> SparseArray<T> newSparseArray() {
        return new SparseArray<T>();
    }
}
