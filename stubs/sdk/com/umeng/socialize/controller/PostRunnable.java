// Part of the Umeng social SDK stand-in: one post, run on the main thread.
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

/**
 * Keeps what is shared to the platform and reports success (200) to the listener.
 */
class PostRunnable implements Runnable {

    final UMSocialService service;
    final SHARE_MEDIA platform;
    final SnsPostListener listener;

    PostRunnable(UMSocialService service, SHARE_MEDIA platform, SnsPostListener listener) {
        this.service = service;
        this.platform = platform;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.onStart();
        }
        SocializeEntity entity = service.keep(platform);
        if (listener != null) {
            listener.onComplete(platform, 200, entity);
        }
    }
}
