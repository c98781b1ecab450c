/*
 * Static factory for an empty HashMap whose key and value types are inferred.
 */
package com.zyt.common.util;

import java.util.HashMap;

/**
 * Map factory.
 */
public class MapUtils {

    public static <K, V> HashMap<K, V> newMap() {
        return new HashMap<K, V>();
    }
}
