// Part of the Umeng social SDK stand-in: the share board, a plain list of the platforms.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

/**
 * Shows the board when run, and posts to the platform picked on it.
 */
class ShareBoard implements Runnable, DialogInterface.OnClickListener {

    final UMSocialService service;
    final Activity activity;
    final SnsPostListener listener;

    ShareBoard(UMSocialService service, Activity activity, SnsPostListener listener) {
        this.service = service;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void run() {
        SHARE_MEDIA[] platforms = SHARE_MEDIA.values();
        String[] names = new String[platforms.length];
        for (int i = 0; i < platforms.length; i++) {
            names[i] = platforms[i].name();
        }
        service.dismissShareBoard();
        service.board = new AlertDialog.Builder(activity).setItems(names, this).show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        service.board = null;
        service.postShare(activity, SHARE_MEDIA.values()[which], listener);
    }
}
