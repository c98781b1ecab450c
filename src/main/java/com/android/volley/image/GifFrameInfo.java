package com.android.volley.image;

/**
 * The descriptor and graphic control values of the GIF frame being decoded.
 */
class GifFrameInfo {

    final GifDecoder decoder;
    int left, top, width, height;
    /** Packed byte of the image descriptor. */
    int packedFlags;
    /** Packed byte of the graphic control extension: disposal in bits 2-4, transparency in bit 0. */
    int controlFlags;
    int delayMillis;
    int transparentIndex;

    GifFrameInfo(GifDecoder decoder) {
        this.decoder = decoder;
    }

    boolean isInterlaced() {
        // Bit 6 of the image descriptor's packed byte (0x40) is the interlace flag.
        return (packedFlags & 0x40) != 0;
    }

    boolean hasTransparency() {
        return (controlFlags & 1) != 0;
    }

    /**
     * Runs after a frame was delivered: waits the frame's delay while it is shown, applies its
     * disposal to the decoder's pixels, keeps the result for a later "restore previous", and clears
     * the graphic control values.
     */
    void reset() {
        if (delayMillis > 0) {
            try {
                // The sleep runs on the decoder thread, so the frame's delay also paces decoding.
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                // The interrupt is restored so that the decoder loop's take() sees it and ends the
                // thread.
                Thread.currentThread().interrupt();
            }
        }

        final int[] pixels = decoder.pixels;
        final int[] savedPixels = decoder.savedPixels;
        // Only the overlap of the two arrays is copied or written, so arrays of different sizes do
        // not overrun.
        final int length = Math.min(pixels.length, savedPixels.length);
        // For example, control flags 0x09 give disposal 2 with transparency set.
        final int disposal = (controlFlags >> 2) & 7;
        if (disposal == 3) {
            // Restore-previous does not update savedPixels, so the same saved image remains for
            // the next frame.
            System.arraycopy(savedPixels, 0, pixels, 0, length);
        } else {
            if (disposal == 2) {
                // Restore the frame's area to the background. The offset of row 1 is the frame width.
                final int frameWidth = decoder.toPixelOffset(0, 1);
                // A frame with transparency clears to 0, which is fully transparent, instead of to
                // the background colour.
                final int color = hasTransparency() ? 0 : decoder.getBackgroundColor();
                // The right edge is clipped to the row width, so an oversized frame does not wrap
                // into the next row.
                final int right = Math.min(left + width, frameWidth);
                for (int y = top; y < top + height; y++) {
                    for (int x = left; x < right; x++) {
                        int offset = decoder.toPixelOffset(x, y);
                        if (offset < length) {
                            pixels[offset] = color;
                        }
                    }
                }
            }
            // The result after disposal becomes the image that a later restore-previous returns
            // to.
            System.arraycopy(pixels, 0, savedPixels, 0, length);
        }

        // Graphic control values apply only to the next frame, so they are cleared for the one
        // after.
        controlFlags = 0;
        delayMillis = 0;
        transparentIndex = 0;
    }
}
