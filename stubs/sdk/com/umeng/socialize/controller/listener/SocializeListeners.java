// Stand-in for the Umeng social SDK's listener holder (no registry serves this API).
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

/**
 * Listeners of the share service.
 */
public class SocializeListeners {

    /**
     * Told on the main thread when a post starts and when it ends; code 200 is success.
     */
    public interface SnsPostListener {
        void onStart();

        void onComplete(SHARE_MEDIA platform, int code, SocializeEntity entity);
    }
}
