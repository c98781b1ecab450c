/*
 * Collects every ImageContainer waiting on one underlying request, so a single fetch serves them;
 * bitmapHolder and error hold its outcome.
 */
package com.android.volley.image;

import com.zyt.common.util.ListUtils;

import java.util.LinkedList;

class ImageRequestBatch {
    BitmapHolder bitmapHolder;
    com.android.volley.VolleyError error;
    final ImageLoader imageLoader;
    final LinkedList<ImageContainer> containers;
    final com.android.volley.Request request;

    ImageRequestBatch(ImageLoader loader, com.android.volley.Request request, ImageContainer container) {
        imageLoader = loader;
        containers = ListUtils.newLinkedList();
        this.request = request;
        containers.add(container);
    }

    void addContainer(ImageContainer container) {
        containers.add(container);
    }

    /**
     * Returns true once the list is empty, after cancelling the shared request, so the caller
     * drops the batch from its map.
     */
    boolean removeContainer(ImageContainer container) {
        containers.remove(container);
        if (containers.size() == 0) {
            request.cancel();
            return true;
        } else {
            return false;
        }
    }
}
