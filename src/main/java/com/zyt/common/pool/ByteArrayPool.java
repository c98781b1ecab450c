package com.zyt.common.pool;

/**
 * A pool of byte buffers, served by Volley's pool. An acquired buffer may be longer than asked.
 */
public class ByteArrayPool extends com.android.volley.toolbox.ByteArrayPool {

    /**
     * @param sizeLimit the most bytes the pool keeps
     */
    public ByteArrayPool(int sizeLimit) {
        super(sizeLimit);
    }

    public byte[] acquire(int minLength) {
        // Plain-named pass-throughs to Volley's getBuf and returnBuf.
        return getBuf(minLength);
    }

    public void release(byte[] buf) {
        returnBuf(buf);
    }
}
