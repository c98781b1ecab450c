package com.jalrevex.math.widget;

/**
 * Told which letter of an IndexView is touched.
 */
public interface IndexBarCallback {

    /**
     * @param section  index of the letter in the bar
     * @param position list position of the letter's section, or -1 when the list has none
     * @param letter   the letter
     */
    void onIndexChanged(int section, int position, char letter);
}
