package com.zyt.common.log;

/**
 * Log tag helpers.
 */
public class LogUtils {

    private static final int MAX_TAG_LENGTH = 23;

    /**
     * Cuts the name to the 23 characters that logcat accepts as a tag.
     */
    public static String makeTag(String name) {
        // A 30-character name keeps its first 23 characters.
        return name.length() > MAX_TAG_LENGTH ? name.substring(0, MAX_TAG_LENGTH) : name;
    }
}
