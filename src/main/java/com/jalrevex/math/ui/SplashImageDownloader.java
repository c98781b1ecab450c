/*
 * Downloads the splash image in the background. doInBackground streams the URL in params[0] into a
 * .tmp file beside splash.jpg, then renames it onto splash.jpg only after the copy finished.
 * onResult records params[1] as splash_version only when that rename succeeded. SplashActivity
 * uses the image on its next start.
 */
package com.jalrevex.math.ui;

import android.content.Context;

import com.jalrevex.math.JalrevexApplication;
import com.jalrevex.math.util.FileUtils;
import com.zyt.common.content.BaseAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a newer splash image for the next start. Params: image URL, version. The version is
 * stored once the image is in place.
 */
class SplashImageDownloader extends BaseAsyncTask<String, Void, Boolean> {

    private String version;

    static File getImageFile() {
        return new File(FileUtils.getCacheDir(), "splash.jpg");
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Kept in a field because onResult receives only the Boolean.
        version = params[1];
        File target = getImageFile();
        File temp = new File(target.getPath() + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            // Any status other than 200 ends the task before a file is written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            // The rename's result becomes the task's result, so a failed rename leaves the stored
            // version unchanged.
            return temp.renameTo(target);
        } catch (IOException e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onResult(Boolean done) {
        super.onResult(done);
        // params[1] must be a decimal integer string for parseInt.
        if (done) {
            JalrevexApplication.getInstance().getSharedPreferences("com.jalrevex.math", Context.MODE_PRIVATE)
                    .edit().putInt("splash_version", Integer.parseInt(version)).apply();
        }
    }
}
