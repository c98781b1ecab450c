/*
 * Float vector length; hypot(3, 4) sums squares to 25 and returns 5.
 */
package com.zyt.common.util;

/**
 * Float math helpers.
 */
public class MathUtils {

    public static float hypot(float x, float y) {
        return (float) Math.sqrt(x * x + y * y);
    }
}
