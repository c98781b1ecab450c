package com.jalrevex.math.ui;

/**
 * Host contract of TextBookFragment.
 */
public interface LocationCallback2 {

    /**
     * The grade chosen so far.
     */
    String getSignature();
}
