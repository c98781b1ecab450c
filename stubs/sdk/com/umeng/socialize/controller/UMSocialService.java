// Stand-in for the Umeng social SDK's share service (no registry serves this API): its board lists
// the app's four platforms, and a post keeps what was shared and reports success (200); nothing
// leaves the device.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares the content set on it to a platform picked on its board or given by the caller.
 */
public class UMSocialService {

    String shareContent;
    Dialog board;
    private final List<SocializeEntity> posts = new ArrayList<SocializeEntity>();

    UMSocialService() {
    }

    public void setShareContent(String content) {
        shareContent = content;
    }

    public void openShare(Activity activity, boolean isDirectShare) {
        openShare(activity, (SnsPostListener) null);
    }

    /**
     * Shows the board of platforms on the main thread; picking one posts to it.
     */
    public void openShare(Activity activity, SnsPostListener listener) {
        activity.runOnUiThread(new ShareBoard(this, activity, listener));
    }

    /**
     * Posts the content later on the main thread: onStart, then onComplete with 200.
     */
    public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
        new Handler(Looper.getMainLooper()).post(new PostRunnable(this, platform, listener));
    }

    public void dismissShareBoard() {
        if (board != null) {
            board.dismiss();
            board = null;
        }
    }

    /**
     * The posts made so far, oldest first.
     */
    public synchronized List<SocializeEntity> getPosts() {
        return new ArrayList<SocializeEntity>(posts);
    }

    synchronized SocializeEntity keep(SHARE_MEDIA platform) {
        SocializeEntity entity = new SocializeEntity(platform, shareContent);
        posts.add(entity);
        return entity;
    }
}
