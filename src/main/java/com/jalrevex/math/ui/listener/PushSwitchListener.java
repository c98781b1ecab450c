package com.jalrevex.math.ui.listener;

/**
 * Told whether turning push on (isEnable) or off succeeded.
 */
public interface PushSwitchListener {
    void onPushSwitchResult(boolean isEnable, boolean isSuccess);
}
