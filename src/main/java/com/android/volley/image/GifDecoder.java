/*
 * Decodes an animated GIF file frame by frame for AsyncGifDecoder and hands each finished frame to
 * notifyFrameDecoded, replaying the frames as the loop count asks. decode reads the header and
 * global color table, takes pixel and index buffers from the pools, then walks the blocks: graphic
 * control extensions fill the shared frameInfo, and each image descriptor runs
 * readFrameDescriptor, which LZW-decodes the pixels in decodeImageData, paints them through
 * drawRow into pixels and copies pixels into frameBitmap. The interlace counters, frameInfo and
 * buffers are mutable fields used in that order, and release returns the buffers when decode ends.
 */
package com.android.volley.image;

import android.graphics.Bitmap;

import com.zyt.common.content.DecodeObserver;
import com.zyt.common.pool.ByteArrayPool;
import com.zyt.common.pool.IntArrayPool;

import java.io.IOException;

public class GifDecoder extends AsyncGifDecoder {
	/**
	 * Buffers acquired in decode come from these pools and are handed back in release.
	 */
	private final IntArrayPool intArrayPool = new IntArrayPool(8012);
	private final ByteArrayPool byteArrayPool = new ByteArrayPool(8012);
    /**
     * Holds one decoded LZW string in reverse order; decodeImageData pushes it here and pops one
     * color index per pixel.
     */
    private final byte[] pixelStack = new byte[4097];
    /**
     * LZW dictionary: entry n is the string of entry prefix[n] followed by byte suffix[n]; 4096 is
     * the limit of GIF's 12-bit codes.
     */
    private final byte[] suffix = new byte[4096];
    private final short[] prefix = new short[4096];
    private final int[] globalColorTable;
    /**
     * Backing storage for a frame's local table; localColorTable points either here or at
     * globalColorTable for the current frame.
     */
    private final int[] localColors;
    private int[] localColorTable;
    /**
     * The composed screen, frameWidth * frameHeight colors in row-major order; nothing in this
     * class clears it between frames, so each frame paints over what earlier frames left.
     */
    int[] pixels;
    int[] savedPixels;
    /**
     * Index buffer for one decoded row, sized to the whole screen; readFrameDescriptor rejects
     * frames wider than it.
     */
    private byte[] blockBuffer;

    // Gif header info.
    private int packedFlags;
    private Bitmap frameBitmap;
    private int frameWidth;
    private int frameHeight;
    /**
     * Frames seen in the current pass; reset to 0 each time decode rewinds.
     */
    private int frameCount;
    /**
     * Stays -1 during the first pass and then holds the frame count of one pass, so the observer
     * only learns the total after the first loop.
     */
    private int totalFrameCount;
    private int backgroundIndex;

    // Temp state for decoding
    private GifStreamReader reader;
    /**
     * Per-frame state: readGraphicControl and readFrameDescriptor fill it and readFrameDescriptor
     * resets it after each frame, so a control block only affects the frame after it.
     */
    private final GifFrameInfo frameInfo;

    // Temp state for interlaced
    private int interlacePass;
    private int interlaceStep;
    private int interlaceRow;
    private GifDecodeTask currentTask;

    public GifDecoder(DecodeObserver observer) {
        super(observer);
        globalColorTable = new int[256];
        localColors = new int[256];
        frameInfo = new GifFrameInfo(this);
    }

    /**
     * For example flags 0xF7 give true and 0x07 give false.
     */
    static boolean hasColorTable(int packedFlags) {
        return (packedFlags & 0x80) != 0;
    }

    /**
     * Returns the 3-bit size field, not a count: flags 0xF7 give 7, a table of 2^(7+1) = 256
     * colors under the GIF rule.
     */
    static int getColorTableSize(int packedFlags) {
        return packedFlags & 7;
    }

    /**
     * Row-major offset: with frameWidth 10, (x 3, y 2) is 2 * 10 + 3 = 23.
     */
    int toPixelOffset(int x, int y) {
        return y * frameWidth + x;
    }

    /**
     * Runs from decode's finally block; each field is nulled after being handed back, so a second
     * call does nothing more with it.
     */
    void release() throws IOException {
        if (currentTask != null) {
        	currentTask.recycle();
        	currentTask = null;
        }
        if (reader != null) {
        	reader.close();
        	reader = null;
        }
        if (pixels != null) {
        	intArrayPool.release(pixels);
        	pixels = null;
        }
        if (savedPixels != null) {
        	intArrayPool.release(savedPixels);
        	savedPixels = null;
        }
        if (blockBuffer != null) {
        	byteArrayPool.release(blockBuffer);
        	blockBuffer = null;
        }
    }

    /**
     * When the frame is interlaced, y is ignored and the row comes from the pass counters. For a
     * frame 10 rows high the rows are drawn in the order 0, 8 (pass 1, step 8), 4 (pass 2), 2, 6
     * (pass 3, step 4), then 1, 3, 5, 7, 9 (pass 4, step 2).
     */
    void drawRow(int transparentColorIndex, byte[] row, int y, int width) {
        int lineNumber = y;
        if (frameInfo.isInterlaced()) {
            if (interlaceRow >= frameInfo.height) {
                interlacePass++;
                switch (interlacePass) {
                	case 2: {
                        interlaceRow = 4;
                        break;
                	}
                	case 3: {
                        interlaceRow = 2;
                        interlaceStep = 4;
                        break;
                	}
                	case 4: {
                        interlaceRow = 1;
                        interlaceStep = 2;
                	}
                }
            }
            lineNumber = interlaceRow;
            interlaceRow += interlaceStep;
        }
        final int left = frameInfo.left;
        final int top = lineNumber + frameInfo.top;
        // A row whose start lies outside the logical screen is skipped whole.
        if (top >= 0 && top < frameHeight && left >= 0 && left < frameWidth) {
            int offset = toPixelOffset(left, top);
            // Only the part of the row inside the logical screen is drawn
            final int drawWidth = Math.min(width, frameWidth - left);

            // Draw pixels into frame
            int color;
            // Indexes equal to the transparent index, and palette entries whose value is 0, are
            // not written, so the pixel left by earlier frames stays.
            for (int p = 0; p < drawWidth; p++) {
                int colorIndex = row[p] & 255;
                // Ignore the transparent color
                if (colorIndex != transparentColorIndex
                		&& localColorTable[colorIndex] != 0) {
                    color = localColorTable[colorIndex];
                    pixels[offset + p] = color;
                }
            }
        }
    }

    @Override
    protected void decode(GifDecodeTask task, String path) throws IOException {
        try {
        	int loopCount = 0;
        	int passes = 0;
            currentTask = task;
            reader = new GifStreamReader(path, byteArrayPool);
            if (!reader.readHeader()) {
                throw new IOException("Not a gif file.");
            }
            reader.skipBytes(3); // Skip the version number

            // Get gif basic information
            frameWidth = reader.readShort();
            frameHeight = reader.readShort();
            packedFlags = reader.read();
            backgroundIndex = reader.read();

            // Skip the pixel aspect ratio
            reader.read();

            // Only files with a global color table are decoded.
            if (!hasColorTable(packedFlags)) {
                throw new IOException("No Global Color Table");
            }
            reader.readColorTable(globalColorTable, getColorTableSize(packedFlags));

            // Initialize the temp buffers for decode the frames
            frameBitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.RGB_565);
            int size = frameWidth * frameHeight;
            savedPixels = intArrayPool.acquire(size);
            pixels = intArrayPool.acquire(size); // current pixeles
            blockBuffer = byteArrayPool.acquire(size);
            totalFrameCount = -1;
            frameCount = 0;
            // Position just after the header and global table, where the first frame's blocks
            // begin; each loop seeks back here.
            long mark = reader.getFilePointer();
            // Every continue goes back to read the next block; a break out of the switch falls
            // through to the end-of-pass code below.
            while (!currentTask.cancelled) {
                switch (reader.read()) {
                	case 0x21: { // Extension
                        switch (reader.read()) {
	                		case 0xf9: { // Graphic control extension
	                            readGraphicControl();
	                			continue;
	                		}
	                		case 0xff: { // Application extension
	                            loopCount = readNetscapeLoopCount();
	                			continue;
	                		}
                			default: { // Comment extension, or other extension
                            	reader.skipBlocks();
                            	continue;
                			}
                        }
                	}
                	case 0x2c: { // Image start
                        readFrameDescriptor();
                        frameCount++;
                		continue;
                	}
                	case 0x3b: { // Gif end
                		break;
                	}
                	// An unexpected byte stops decoding when at most one frame was seen; otherwise
                	// it is treated like the trailer and the frames are replayed.
                	default: {
                        if (frameCount <= 1) {
                            return;
                        }
                        break;
                	}
                }

                // End of the frames: loop back to the first one.
                if (totalFrameCount == -1) {
                    totalFrameCount = frameCount;
                }
                // A loop count of n plays the frames n more times (0: forever); rewinding reads it again.
                if (loopCount != 0 && ++passes > loopCount) {
                    return;
                }
                frameCount = 0;
                reader.seek(mark);
            }
        } finally {
        	// The cancelled flag is checked here as well as in the loop, and release runs on every
        	// exit, including a thrown IOException.
        	if (currentTask.cancelled) {
        		onCancelled(task);
        	}
            release();
        }
    }

    /**
     * GIF LZW decoding of one frame. With a minimum code size of 2: clear is 4, end is 5, new
     * entries start at 6 and codes start 3 bits wide with mask 7. Bytes are packed into last
     * low-bit first, each new byte shifted above the bits still unread. Each code pushes its
     * string onto pixelStack, and the loop pops one index per pixel until width * height pixels
     * are out, drawing each full row.
     */
    void decodeImageData() throws IOException {
    	int transparentColorIndex;
    	if (frameInfo.hasTransparency()) {
    		transparentColorIndex = frameInfo.transparentIndex;
        } else {
        	transparentColorIndex = -1;
        }
        interlaceStep = 8;
        interlacePass = 1;
    	interlaceRow = 0;

        int pixel = 0;
        int totalBits = 0;

        int last = 0, first = 0;
        int count = 0;
        int size = 0;
        int i, code, in, oldCode = -1;
        // 4096 disctionary entries.
        final int NULL_CODE = -1;
        final int MAX_CODES = 4096;
        final int totalPixels = frameInfo.width * frameInfo.height;
        int dataSize = reader.read();
        int clear = 1 << dataSize;
        final int end = clear + 1;
        int rasterRow = 0;
        int availableCodes = clear + 2;
        // Code size is one greater than the LZW minimum code size.
        int codeSize = dataSize + 1;
        int currentCodeSize = codeSize;
        int currentCodeMask = (1 << codeSize) - 1;
        // Buffer for the color indexes of one row.
        byte[] indexes = blockBuffer;

        // Initialize dictionary.
        for (i = 0; i < clear; i++) {
            prefix[i] = 0;  
            suffix[i] = (byte) i;
        }

        i = 0;
        while (i < totalPixels) {
            // count is the number of indexes still on the stack; a new code is read only when it
            // is empty.
            if (count == 0) {
                // Load bytes until there are enough bits for a code
                if (totalBits < currentCodeSize) {
                    // size is the number of bytes left in the current data sub-block; a length of
                    // 0 is the block terminator, and -1 records that it has been read.
                    if (size == 0) {
                        // Read the block size
                        size = reader.read();
                        if (size <= 0) {
                            size = -1;
                            break;
                        }
                    }
                    last += (reader.read() << totalBits);
                    totalBits += 8;
                    size--;
                    continue;
                }
                code = last & currentCodeMask;
                totalBits -= currentCodeSize;
                last >>= currentCodeSize;
                // Decoding stops at the end code or at a code beyond the next free entry.
                if (code > availableCodes || code == end) break;
                if (code == clear) {
                    // Reset dictionary.
                	currentCodeSize = codeSize;
                	currentCodeMask = (1 << currentCodeSize) - 1;
                    availableCodes = clear + 2;
                    oldCode = NULL_CODE;
                    continue;
                }
                // The first code after a clear is a single root index and adds no dictionary
                // entry.
                if (oldCode == NULL_CODE) {
                    pixelStack[count++] = suffix[code];
                    oldCode = code;
                    first = code;
                    continue;
                }
                in = code;
                // A code equal to the next free entry is not yet defined: its string is the
                // previous string followed by that string's own first byte.
                if (code == availableCodes) {
                    pixelStack[count++] = (byte) first;
                    code = oldCode;
                }
                // Follows prefix links back to a root code, pushing each suffix, so the stack ends
                // up holding the string in reverse.
                while (code > clear) {
                    pixelStack[count++] = suffix[code];
                    code = prefix[code];
                }
                first = suffix[code] & 0xff;
                // Add a new string to the disctionary.
                if (availableCodes >= MAX_CODES) {
                    break;
                }
                pixelStack[count++] = (byte) first;
                prefix[availableCodes] = (short) oldCode;
                suffix[availableCodes] = (byte) first;
                ++availableCodes;
                // The code width grows when the next free entry reaches a power of two: at width 3
                // with mask 7, reaching 8 gives width 4 and mask 7 + 8 = 15.
                if ((availableCodes & currentCodeMask) == 0
                		&& availableCodes < MAX_CODES) {
                    ++currentCodeSize;
                    currentCodeMask += availableCodes;
                }
                oldCode = in;
            }
            count--;
            // Pop a pixel from the stack
            indexes[pixel] = pixelStack[count];
            pixel++;
            i++;

            if (pixel == frameInfo.width) {
                drawRow(transparentColorIndex, indexes, rasterRow, pixel);
                pixel = 0;
                rasterRow++;
            }
        }
        // A frame that ran out of data is finished with index 0 for the rest of its last row.
        if (pixel != 0) {
            // Clear missing pixels
            for (i = pixel; i < frameInfo.width; i++) {
                indexes[i] = 0;
            }
            drawRow(transparentColorIndex, indexes, rasterRow, frameInfo.width);
        }

        // Leaves the reader at the next block: when the terminator was already read (size -1) no
        // more blocks are skipped, otherwise the rest of the sub-block and any later sub-blocks
        // are passed over.
        reader.skipBytes(size);
        if (size != -1) {
        	reader.skipBlocks();
        }
    }

    int getBackgroundColor() {
        return hasColorTable(packedFlags) && (backgroundIndex >= 0)
        		&& (backgroundIndex < globalColorTable.length) ? globalColorTable[backgroundIndex] : 0;
    }

    /**
     * The delay is stored in hundredths of a second and turned into milliseconds with a floor of
     * 10: a value of 5 gives 50 ms and 0 gives 10 ms. The last byte read is the block terminator.
     */
    void readGraphicControl() throws IOException {
        int size = reader.read();
        if (size != 4) {
            throw new IOException("The graphic control size should be 4.");
        }
        frameInfo.controlFlags = reader.read();
        frameInfo.delayMillis = reader.readShort() * 10;
        if (frameInfo.delayMillis < 10) {
        	frameInfo.delayMillis = 10;
        }
        frameInfo.transparentIndex = reader.read();
        reader.read();
    }

    /**
     * Any other application extension returns 0, which decode treats as looping forever, so it
     * replaces a loop count read earlier.
     */
    int readNetscapeLoopCount() throws IOException {
    	int loopCount = 0;
        int size = reader.read();
        // Only get the loop count.
        if (reader.matches(size, "NETSCAPE2.0")) {
            size = reader.read();
            reader.read();
            loopCount = reader.readShort();
            if (size - 3 > 0) {
                reader.skipBytes(size - 3);
            }
            // 0x00
            reader.read();
        } else {
        	// Skip raw data
            reader.skipBlocks();
        }
        return loopCount;
    }

    /**
     * Picks the frame's local color table or else the global one, decodes the frame into pixels,
     * copies the whole screen into frameBitmap and notifies the observer before clearing
     * frameInfo.
     */
    void readFrameDescriptor() throws IOException {
    	frameInfo.left = reader.readShort();
    	frameInfo.top = reader.readShort();
    	frameInfo.width = reader.readShort();
    	frameInfo.height = reader.readShort();
    	frameInfo.packedFlags = reader.read();
        if (frameInfo.width < 0 || frameInfo.width > blockBuffer.length) {
            throw new IOException("Invalid frame width.");
        }
        localColorTable = null;
        if (hasColorTable(frameInfo.packedFlags)) {
        	reader.readColorTable(localColors, getColorTableSize(frameInfo.packedFlags));
        	// A size field of 0 is a table of two colours.
        	localColorTable = localColors;
        }
        if (localColorTable == null) {
            localColorTable = globalColorTable;
        }
        decodeImageData();
        frameBitmap.setPixels(pixels, 0, frameWidth, 0, 0, frameWidth, frameHeight);
        notifyFrameDecoded(currentTask, totalFrameCount, frameCount, frameBitmap);
        frameInfo.reset();
    }
}
