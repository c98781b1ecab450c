package com.jalrevex.math.ui;

import com.zyt.common.content.HandlerUtils;

/**
 * Runs tasks on the main thread, from whichever thread they are handed in.
 */
class TaskExecutor {

    static void execute(Runnable task) {
        // A zero delay still posts, so even on the main thread the task runs later, not inline.
        HandlerUtils.postDelayed(task, 0);
    }

    static void executeDelayed(Runnable task, long delayMillis) {
        HandlerUtils.postDelayed(task, delayMillis);
    }
}
