package com.android.volley.image;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.zyt.common.content.DecodeObserver;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A background thread that decodes the submitted GIF tasks one after another. Frames and errors
 * are delivered on the main thread through the observer.
 */
public abstract class AsyncGifDecoder extends Thread implements ImageDecoder {

    /** The kind of source that frames and errors are reported for: the cached file. */
    static final int SOURCE_FILE = 2;

    private final DecodeObserver observer;
    /**
     * The queue is unbounded, so submit never blocks the caller.
     */
    private final BlockingQueue<GifDecodeTask> tasks = new LinkedBlockingQueue<GifDecodeTask>();

    protected AsyncGifDecoder(DecodeObserver observer) {
        super("GifDecoder");
        // As a daemon, this thread does not keep the JVM alive when other threads end.
        setDaemon(true);
        this.observer = observer;
    }

    /**
     * Tasks are decoded strictly in submission order, one at a time.
     */
    public void submit(GifDecodeTask task) {
        tasks.add(task);
    }

    /**
     * Removes a task that has not started; a running task stops on its cancelled flag.
     */
    public void cancel(GifDecodeTask task) {
        tasks.remove(task);
    }

    @Override
    public void run() {
        while (true) {
            GifDecodeTask task;
            try {
                // An interrupt, including one re-set during a frame delay, ends this thread.
                task = tasks.take();
            } catch (InterruptedException e) {
                return;
            }
            // This catches a task that was taken off the queue after its flag was set but before
            // it could be removed.
            if (task.cancelled) {
                continue;
            }
            try {
                // Decoding runs on this thread. Frames reach the main thread only through the
                // observer.
                decode(task, task.url);
            } catch (IOException | RuntimeException e) {
                // A file cut short is read to its end as -1s, which can fail outside IO (a bitmap
                // of size -1); it is reported like an IO error rather than ending this thread.
                observer.post(new DeliverErrorRunnable(this, task, SOURCE_FILE, new VolleyError(e)));
            }
        }
    }

    /**
     * Decodes the GIF file of the task, calling notifyFrameDecoded for each frame.
     */
    protected abstract void decode(GifDecodeTask task, String path) throws IOException;

    /**
     * Delivers a copy of the frame, since the decoder draws the next frame into the same bitmap.
     *
     * @param totalFrameCount The number of frames, or -1 while the first pass runs
     * @param frameIndex The index of the frame
     */
    protected void notifyFrameDecoded(GifDecodeTask task, int totalFrameCount, int frameIndex, Bitmap frame) {
        // No copy is made for a cancelled task. DeliverFrameRunnable checks the flag again,
        // because cancel may come after posting.
        if (!task.cancelled) {
            observer.post(new DeliverFrameRunnable(task, frameIndex, frame.copy(frame.getConfig(), false)));
        }
    }

    /**
     * Called on the decoder's thread when a task stopped because it was cancelled.
     */
    protected void onCancelled(GifDecodeTask task) {
    }
}
