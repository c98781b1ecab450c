package com.android.volley.image;

import com.zyt.common.pool.ByteArrayPool;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Buffered, seekable reading of a GIF file. read() returns -1 at the end of the file.
 */
class GifStreamReader {

    private final RandomAccessFile file;
    private final ByteArrayPool pool;
    private byte[] buffer;
    /** File position of buffer[0]. */
    private long bufferStart;
    private int bufferLength;
    private int bufferPos;

    GifStreamReader(String path, ByteArrayPool pool) throws IOException {
        this.file = new RandomAccessFile(path, "r");
        this.pool = pool;
        // Reads use buffer.length, not 4096, so a larger pooled array is used in full.
        this.buffer = pool.acquire(4096);
    }

    boolean readHeader() throws IOException {
        // Only the signature is checked, not the version. Afterwards the pointer sits at offset 3.
        return read() == 'G' && read() == 'I' && read() == 'F';
    }

    int read() throws IOException {
        if (bufferPos >= bufferLength) {
            // The file is repositioned at the logical pointer, which can differ from the file's
            // own after a seek.
            long position = getFilePointer();
            file.seek(position);
            bufferStart = position;
            bufferPos = 0;
            // At the end of the file, read returns -1, which is stored as 0. The next call tries
            // the file again.
            bufferLength = Math.max(0, file.read(buffer, 0, buffer.length));
            if (bufferLength == 0) {
                return -1;
            }
        }
        return buffer[bufferPos++] & 0xff;
    }

    /**
     * Reads an unsigned little-endian 16-bit value.
     */
    int readShort() throws IOException {
        // Bytes come low first. For example, 0x2C then 0x01 give 300.
        return read() | (read() << 8);
    }

    /**
     * Reads a table of 2^(sizeBits + 1) RGB entries as opaque ARGB colours.
     */
    void readColorTable(int[] colors, int sizeBits) throws IOException {
        // The colors array must hold this many entries. For example, sizeBits 7 means 256 entries.
        final int count = 2 << sizeBits;
        for (int i = 0; i < count; i++) {
            int r = read();
            int g = read();
            int b = read();
            colors[i] = 0xff000000 | (r << 16) | (g << 8) | b;
        }
    }

    void skipBytes(int count) throws IOException {
        if (count > 0) {
            // The skip is lazy: the file is touched only on the next read, even past the end.
            seek(getFilePointer() + count);
        }
    }

    /**
     * Skips data sub-blocks up to and including the zero-length terminator.
     */
    void skipBlocks() throws IOException {
        int size;
        // The loop also stops on -1, so a truncated file ends the skip instead of looping.
        while ((size = read()) > 0) {
            skipBytes(size);
        }
    }

    /**
     * Reads size bytes and tells whether they spell the text.
     */
    boolean matches(int size, String text) throws IOException {
        // A negative size reads nothing and matches only empty text.
        StringBuilder builder = new StringBuilder(Math.max(size, 0));
        for (int i = 0; i < size; i++) {
            builder.append((char) read());
        }
        return text.contentEquals(builder);
    }

    long getFilePointer() {
        // This is the logical position, which includes unread bytes left in the buffer.
        return bufferStart + bufferPos;
    }

    void seek(long position) {
        // A position inside the buffer, or just at its end, keeps the data. Any other position
        // makes the next read refill from the file.
        if (position >= bufferStart && position <= bufferStart + bufferLength) {
            bufferPos = (int) (position - bufferStart);
        } else {
            bufferStart = position;
            bufferPos = 0;
            bufferLength = 0;
        }
    }

    void close() throws IOException {
        file.close();
        // The buffer is set to null, so a second close does not give it back to the pool twice.
        if (buffer != null) {
            pool.release(buffer);
            buffer = null;
        }
    }
}
