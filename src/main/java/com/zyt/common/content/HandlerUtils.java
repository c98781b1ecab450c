package com.zyt.common.content;

/**
 * Posts tasks to the main thread through one shared handler.
 */
public class HandlerUtils {

    /**
     * One handler for all callers, not tied to any screen; nothing here removes posted tasks.
     */
    private static final TaskHandler HANDLER = new TaskHandler();

    public static void postDelayed(Runnable task, long delayMillis) {
        HANDLER.postDelayed(task, delayMillis);
    }
}
