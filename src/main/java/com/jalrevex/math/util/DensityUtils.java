package com.jalrevex.math.util;

import android.content.Context;

/**
 * Converts between density-independent and real pixels.
 */
public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds to nearest: 3dp at density 1.5 is 4.5, which gives
        // 5px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
