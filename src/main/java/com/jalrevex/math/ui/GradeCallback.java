package com.jalrevex.math.ui;

/**
 * Host contract of GradeFragment.
 */
public interface GradeCallback {

    /**
     * The grade chosen so far.
     */
    String getSignature();

    void setStageName(String grade);

    void showSuccess(boolean animated);

    /**
     * Ends the first-run chain.
     */
    void showError();
}
