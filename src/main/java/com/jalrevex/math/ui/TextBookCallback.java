package com.jalrevex.math.ui;

/**
 * Host contract of TextBookFragment.
 */
public interface TextBookCallback {

    /**
     * The grade chosen so far.
     */
    String getGrade();
}
