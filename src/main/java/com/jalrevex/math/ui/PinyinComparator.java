package com.jalrevex.math.ui;

import java.util.Comparator;

/**
 * <tt>PinyinComparator</tt> compares two <tt>SchoolItem</tt> by the initial letter of <em>Hanyu Pinyin</em>.
 */
class PinyinComparator implements Comparator {

    final SchoolItemFragment fragment;

    /**
     * Constructs a pinyin comparator.
     * @param fragment which contains school items.
     */
    PinyinComparator(SchoolItemFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Compares two <tt>SchoolItem</tt>s by the upper-cased initial letters of their pinyin code.
     * @param left A <tt>SchoolItem</tt> for compare.
     * @param right A <tt>SchoolItem</tt> for compare.
     * @return a negative value, zero or a positive value as the initial of <tt>left</tt>
     *         is less than, equal to or greater than the initial of <tt>right</tt>.
     */
    public int compareInitials(SchoolItem left, SchoolItem right) {
        // An empty pinyin would make substring throw here; SchoolItemFragment gives such a school '#'.
        char leftChar = left.pinyin.substring(0, 1).toUpperCase().charAt(0);
        char rightChar = right.pinyin.substring(0, 1).toUpperCase().charAt(0);
        // Upper-casing makes 'a' and 'A' sort as equal. The difference of the two chars gives the
        // sign.
        return leftChar - rightChar;
    }

    @Override
    public int compare(Object left, Object right) {
        return compareInitials((SchoolItem) left, (SchoolItem) right);
    }
}
