package com.jalrevex.math.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * View that draws a bitmap through a matrix, fitted and centred when first shown; subclasses draw
 * their mask over it.
 */
public abstract class ImageMaskView extends View {

    Bitmap bitmap;
    final Matrix imageMatrix = new Matrix();
    /** The bitmap's rect in view coordinates. */
    final RectF imageBounds = new RectF();
    /** Scale of the bitmap on screen. */
    float currentScale = 1f;
    /** True while the image is zoomed beyond the view. */
    boolean zooming;
    float maxZoom = 3f;
    private final Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public ImageMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Emptied bounds make the next updateImageBounds fit and centre the new bitmap again.
        imageBounds.setEmpty();
        // Posted, not run now; updateImageBounds returns early while the view has no size.
        post(new MaskRefreshRunnable(this));
    }

    /**
     * Maps a rect in view coordinates to bitmap coordinates.
     */
    public RectF mapToBitmap(RectF viewRect) {
        Matrix inverse = new Matrix();
        imageMatrix.invert(inverse);
        RectF r = new RectF();
        inverse.mapRect(r, viewRect);
        return r;
    }

    /**
     * When the bounds are empty the image is fitted into the view and centred; then the bounds
     * are the bitmap's rect mapped through the matrix.
     */
    protected void updateImageBounds() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (imageBounds.isEmpty()) {
            // The smaller ratio keeps the whole bitmap in view: a 2000x1000 bitmap in a 1080x1920
            // view scales by 0.54 to 1080x540 and is shifted down (1920 - 540) / 2 = 690.
            float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
            imageMatrix.setScale(scale, scale);
            imageMatrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2,
                    (getHeight() - bitmap.getHeight() * scale) / 2);
            currentScale = scale;
        }
        // The bounds are remapped from the matrix on every call, so they follow any zoom or pan
        // applied to it.
        imageBounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        imageMatrix.mapRect(imageBounds);
    }

    protected void drawImage(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, imageMatrix, imagePaint);
        }
    }

    void refresh() {
        updateImageBounds();
        invalidate();
    }

    void invalidateRegion(float left, float top, float right, float bottom) {
        // Left and top are floored and right and bottom rounded up, so the integer region covers
        // the float rect: 10.4 to 20.2 becomes 10 to 21.
        invalidate((int) left, (int) top, (int) Math.ceil(right), (int) Math.ceil(bottom));
    }
}
