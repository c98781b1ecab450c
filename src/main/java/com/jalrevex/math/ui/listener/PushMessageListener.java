package com.jalrevex.math.ui.listener;

import com.jalrevex.math.push.PushMessage;

/**
 * Told of each push message as it arrives, on the main thread.
 */
public interface PushMessageListener {
    void onPushMessage(PushMessage message);
}
