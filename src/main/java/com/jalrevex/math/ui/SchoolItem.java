package com.jalrevex.math.ui;

/**
 * <tt>SchoolItem</tt> represents a selectable item which is showing in
 * {@link SchoolItemFragment}.
 */
public class SchoolItem {

    /** The name of item. */
    public final String name;

    /** The Hanyu Pinyin of this item. */
    public final String pinyin;

    /**
     * Constructs a school item.
     * @param name The name of item.
     * @param pinyin The hanyu pinyin of name.
     */
    public SchoolItem(String name, String pinyin) {
        this.name = name;
        this.pinyin = pinyin;
    }

    /**
     * Equality and the hash use pinyin only. Two schools with the same pinyin but different names
     * are equal.
     */
    @Override
    public boolean equals(Object o) {
        boolean result;
        if (this == o) {
            result = true;
        } else if (!(o instanceof SchoolItem)) {
            result = false;
        } else {
            SchoolItem i = (SchoolItem) o;
            result = pinyin.equals(i.pinyin);
        }
        return result;
    }

    @Override
    public int hashCode() {
        return pinyin.hashCode();
    }

    @Override
    public String toString() {
        return name + " " + pinyin;
    }
}
