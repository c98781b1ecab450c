package com.jalrevex.math.ui;

/**
 * Host contract of GradeFragment.
 */
public interface GradeCallback {

    /**
     * The grade chosen so far.
     */
    String getGrade();

    /**
     * Stores the picked grade, one entry of the grades array.
     */
    void setGrade(String grade);

    void showProfile(boolean animated);

    /**
     * Ends the first-run chain.
     */
    void finishWithResult();
}
