/*
 * Process-wide singleton that starts a new UploadTask for each upload after cancelling the
 * previous one. It remembers the last path and type for retryUpload and arms a timeout runnable on
 * its TaskHandler, which UploadTask removes when a result arrives. The listener is held weakly, so
 * a screen can reattach through deliverResult and receive a result that finished while it was
 * away.
 */
package com.jalrevex.math.util;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

public class UploadManager {

    private static UploadManager instance;

    /**
     * Weak, so holding the listener here does not keep it from being collected; getListener then
     * returns null.
     */
    private WeakReference listenerRef;

    private String lastPath;

    int uploadType;

    com.zyt.common.content.TaskHandler handler = new com.zyt.common.content.TaskHandler();

    UploadTask task;

    Runnable timeoutRunnable;

    private UploadManager() {

    }

    public static UploadManager getInstance() {
        if (instance == null) {
            synchronized (UploadManager.class) {
                if (instance == null) {
                    instance = new UploadManager();
                }
            }
        }

        return instance;
    }

    /**
     * Clears only when the given listener is the one registered, so a newer listener set by
     * deliverResult is not dropped.
     */
    public void removeListener(UploadListener listener) {
        if (listenerRef != null) {
            if (listener == listenerRef.get()) {
                listenerRef.clear();
            }
        }
    }

    /**
     * 上传一个文件
     *
     * @param path 文件路径
     * @param type 上传类型
     */
    public void startUpload(String path, int type) {
        if (task != null) {
            task.cancel(true);
        }
        task = new UploadTask(this);
        // Set before the task starts: its upload picks the file host by this type.
        uploadType = type;
        switch (type) {
            case 1://非题目上传
                task.start(new String[]{path, "&non_ques=true"});
                break;
            case 2://头像上传
                task.start(new String[]{path, "&is_avatar=true"});
                break;

            default:
                task.start(new String[]{path, ""});
        }
        lastPath = path;
        // Any pending timeout from the previous upload is removed before a new one is armed for
        // NetworkUtils.getTimeoutMs, 9000 ms on Wi-Fi.
        handler.removeCallbacks(timeoutRunnable);
        timeoutRunnable = new UploadTimeoutRunnable(this);
        handler.postDelayed(timeoutRunnable, NetworkUtils.getTimeoutMs());
    }

    /**
     * 目前任务的状态，如果完成，将结果给listener
     *
     * @param listener 结果监听者
     * @return 是否已完成
     */
    public boolean deliverResult(UploadListener listener, String path) {
        // The listener is registered first, so even when this returns false it still gets the
        // result from UploadTask.deliverResult later, if it is still reachable.
        boolean finished = false;
        listenerRef = new WeakReference(listener);
        if (task != null) {
            if (task.isCancelled()) {
                finished = true;
                listener.onFailed("canceled");
            } else if (isResultFor(path)) {
                handler.post(new CachedResultRunnable(this, task.result, listener));
                finished = true;
            }
        }
        return finished;
    }

    public boolean isResultFor(String path) {
        if (task != null && task.getStatus() == AsyncTask.Status.FINISHED) {
            // A finished task only counts for the path it was started with, so an older result is
            // not handed to a screen showing another file.
            return path.equals(lastPath);
        } else {
            return false;
        }
    }


    public UploadListener getListener() {
        return listenerRef != null ? (UploadListener) listenerRef.get() : null;
    }

    public boolean retryUpload() {
        boolean restart = false;

        // Reuses the last path and type; returns false if no upload has been started.
        if (!TextUtils.isEmpty(lastPath)) {
            startUpload(lastPath, uploadType);
            restart = true;
        }

        return restart;
    }
}
