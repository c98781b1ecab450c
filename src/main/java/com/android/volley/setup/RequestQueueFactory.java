/*
 * Builds and starts a request queue from an HTTP stack and a disk cache, using the caller's
 * instances when given and defaults otherwise.
 */
package com.android.volley.setup;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Build;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public class RequestQueueFactory {

    public static RequestQueue newRequestQueue(Context context) {
        return newRequestQueue(context, null, null);
    }

    public static RequestQueue newRequestQueue(Context context, HttpStack customHttpStack, DiskBasedCache customDiskBasedCache) {
        // Fallback user agent when the package lookup fails; otherwise it becomes the package
        // name, a slash and the version code, so version code 12 gives packageName/12.
        String userAgent = "volley/0";
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            userAgent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        HttpStack stack;
        // The user agent is only used by the HttpClientStack branch; HurlStack, chosen from
        // Gingerbread on, is built without it.
        if (customHttpStack != null) {
            stack = customHttpStack;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            stack = new HurlStack();
        } else {
            stack = new HttpClientStack(AndroidHttpClient.newInstance(userAgent));
        }

        DiskBasedCache diskBasedCache;
        if (customDiskBasedCache != null) {
            diskBasedCache = customDiskBasedCache;
        } else {
            // The default cache lives in a folder named volley under the app's cache directory.
            File cacheDir = new File(context.getCacheDir(), "volley");
            diskBasedCache = new DiskBasedCache(cacheDir);
        }

        // The same cache is given to both the network and the queue.
        HttpNetwork network = new HttpNetwork(stack, diskBasedCache);
        RequestQueue queue = new RequestQueue(diskBasedCache, network);
        // The queue is started before it is returned, so callers can add requests at once.
        queue.start();

        return queue;
    }

}
