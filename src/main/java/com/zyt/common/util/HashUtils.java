package com.zyt.common.util;

import java.util.Arrays;

/**
 * Hash code of several values.
 */
public class HashUtils {

    public static int hash(Object... values) {
        // Order matters, and a null value hashes as 0.
        return Arrays.hashCode(values);
    }
}
