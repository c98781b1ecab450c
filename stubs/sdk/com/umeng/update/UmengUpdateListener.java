// Stand-in for the Umeng update SDK's listener (no registry serves this API).
package com.umeng.update;

/**
 * Told of an update check's result on the main thread: 0 an update, 1 none (2 no wifi, 3 timeout).
 */
public interface UmengUpdateListener {
    void onUpdateReturned(int status, UpdateResponse response);
}
