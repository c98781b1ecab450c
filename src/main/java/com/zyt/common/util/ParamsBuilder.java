/*
 * Collects string key and value pairs fluently into one HashMap.
 */
package com.zyt.common.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds form parameters. Null values are left out.
 */
public class ParamsBuilder {

    private final Map<String, String> params = new HashMap<String, String>();

    public ParamsBuilder put(String key, String value) {
        // A null value is skipped, so it never overwrites an earlier value for that key.
        if (value != null) {
            params.put(key, value);
        }
        return this;
    }

    public Map<String, String> build() {
        return params;
    }
}
