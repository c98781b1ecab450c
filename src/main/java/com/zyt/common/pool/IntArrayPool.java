package com.zyt.common.pool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A pool of int buffers. An acquired buffer may be longer than asked and is zeroed; the pool
 * keeps at most sizeLimit elements and drops the oldest buffers first.
 */
public class IntArrayPool {

    private final List<int[]> buffers = new ArrayList<int[]>();
    private final int sizeLimit;
    private int currentSize;

    public IntArrayPool(int sizeLimit) {
        this.sizeLimit = sizeLimit;
    }

    public synchronized int[] acquire(int minLength) {
        // First fit, not best fit: a large buffer may serve a small request.
        for (int i = 0; i < buffers.size(); i++) {
            int[] buf = buffers.get(i);
            if (buf.length >= minLength) {
                buffers.remove(i);
                currentSize -= buf.length;
                // Zeroed because the previous user's values are still in it.
                Arrays.fill(buf, 0);
                return buf;
            }
        }
        // A new buffer counts against the limit only once released.
        return new int[minLength];
    }

    public synchronized void release(int[] buf) {
        // A buffer longer than the whole limit is never kept.
        if (buf == null || buf.length > sizeLimit) {
            return;
        }
        buffers.add(buf);
        currentSize += buf.length;
        // Oldest first: with limit 100 holding 60 then 30, adding 40 drops the 60.
        while (currentSize > sizeLimit) {
            currentSize -= buffers.remove(0).length;
        }
    }
}
