package com.zyt.common.content;

/**
 * Holds the application's content callback.
 */
public class ContentManager {

    /**
     * The application's side of the content layer.
     */
    public interface Callback {
    }

    /**
     * Only stored here; a later call replaces the earlier callback.
     */
    private static Callback callback;

    public static void setCallback(Callback cb) {
        callback = cb;
    }
}
