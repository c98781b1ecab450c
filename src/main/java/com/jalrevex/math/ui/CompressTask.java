/*
 * Writes a cropped bitmap to a JPEG file on a background thread and reports the outcome to its
 * CropFragment. On success the host receives the path through onCompressed; on failure only the
 * host's cropping flag is cleared, so another crop can start. Failure toasts are posted to the
 * main looper.
 */
package com.jalrevex.math.ui;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.zyt.common.content.BaseAsyncTask;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Compresses the cropped photo of a {@link CropFragment} into its JPEG file off the main thread,
 * then hands the path back; a failure is told to the user.
 */
class CompressTask extends BaseAsyncTask<Void, Void, Boolean> {

    final CropFragment host;
    private final Bitmap bitmap;
    private final String path;

    CompressTask(CropFragment host, Bitmap bitmap, String path) {
        this.host = host;
        this.bitmap = bitmap;
        this.path = path;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // The toasts have to be shown on the UI thread, while doInBackground runs off it.
        Handler main = new Handler(Looper.getMainLooper());
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // Quality 90; a false result from compress posts a failure toast and falls through to
            // return false.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return true;
            }
            main.post(new CompressFailedToast(this));
        } catch (FileNotFoundException e) {
            main.post(new FileNotFoundToast(this));
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // A failing close posts the same toast as a failed compress.
                    main.post(new CompressFailedToast(this));
                }
            }
        }
        return false;
    }

    @Override
    protected void onResult(Boolean done) {
        super.onResult(done);
        if (done) {
            host.onCompressed(path);
        } else {
            // On failure no path is passed back; clearing the flag is the only effect.
            host.cropping = false;
        }
    }
}
