/*
 * Delivers each finished image batch the loader collected to the listeners of its containers, a
 * bitmap on success or the batch error otherwise, and then empties the collection.
 */
package com.android.volley.image;

class BatchDeliveryRunnable implements Runnable {

    final ImageLoader imageLoader;

    BatchDeliveryRunnable(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    @Override
    public void run() {
        // batchedResponses is a raw map, so each value is cast back to the batch type the loader
        // stored in it.
        for (Object element : imageLoader.batchedResponses.values()) {
            ImageRequestBatch batchResponse = (ImageRequestBatch) element;
            for (ImageContainer container : batchResponse.containers) {
                // Skip containers whose listener was cleared.
                if (container.listener == null) {
                    continue;
                }

                if (batchResponse.error == null) {
                    container.bitmap = batchResponse.bitmapHolder;
                    container.listener.onResponse(container, false);
                } else {
                    container.listener.onErrorResponse(batchResponse.error);
                }
            }
        }
        // Clearing the map and nulling the runnable field together lets the loader's next
        // batchResponse call post a fresh delivery.
        imageLoader.batchedResponses.clear();
        imageLoader.batchRunnable = null;
    }
}
