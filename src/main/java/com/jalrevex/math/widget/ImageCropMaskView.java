/*
 * Draws a resizable crop rectangle over the image shown by ImageMaskView, dimming the area outside
 * it and adding a white border and round corner handles. The touch listener set in the
 * constructor, a CropGestureListener, sees events before onTouchEvent. Single-finger moves then
 * reach dragCrop as deltas and change whichever handle or area activeHandle names, clamped to
 * imageBounds. Each change refreshes the eight handle points and four dim rectangles. On lift,
 * autoZoom picks a zoom factor from the crop's size and animates the image matrix toward it. The
 * crop is created lazily on the first onDraw, and updateImageBounds resets it and animates it
 * inside the image whenever the bounds change.
 */
package com.jalrevex.math.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zyt.common.util.ListUtils;

import java.util.List;

public class ImageCropMaskView extends ImageMaskView {

    // in pixels
    static int handleSize = 11;
    private static int touchSlop = 12;
    private static int handleStroke = 6;
    private static int borderWidth = 2;
    static int minCropHeight = 40;
    static int minCropWidth = 200;
    /**
     * After scaling, this holds height / 3 and serves as the vertical inset of the default crop
     * rect.
     */
    static int cropInset = 60;
    static long frameDelay = 50;
    static int extraPadding = 5;
    /**
     * The sizes above are static, so the first applyScale call scales them for every instance;
     * this flag stops any later view or layout pass from scaling them again.
     */
    private static boolean sizesScaled = false;

    /**
     * Corners are tested before edge handles, so where a corner zone overlaps an edge band, the
     * corner wins.
     */
    private static int[] handleOrder = new int[]{0, 2, 4, 6, 1, 3, 5, 7};

    private Paint handlePaint;
    private Paint maskPaint;
    private Paint dimPaint;
    private Paint borderPaint;
    private Paint gradientPaint;

    /**
     * Both lists are filled once with fixed-size slots (eight points, four rects) that the update
     * methods overwrite by index.
     */
    private final List handlePoints;
    private final List dimRects;

    /**
     * The crop is kept in view coordinates and stays null until the first onDraw.
     */
    RectF cropRect;

    private RectF gradientRect;

    /**
     * Starts at -1, and onTouchEvent resets it to -1 on every lift or cancel.
     */
    int activeHandle = -1;

    /**
     * These hold the previous event's coordinates, including the press, so each move yields the
     * delta since the last event.
     */
    float lastTouchX = 0;
    float lastTouchY = 0;

    /** Crop size when a two-finger resize starts. */
    float savedCropWidth;
    float savedCropHeight;

    private final CropRectAnimator cropAnimator = new CropRectAnimator(this);

    public ImageCropMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);

        handlePoints = ListUtils.newArrayList(8);
        for (int i = 0; i < 8; i++) {
            handlePoints.add(new PointF(0, 0));
        }

        dimRects = ListUtils.newArrayList(4);
        for (int i = 0; i < 4; i++) {
            dimRects.add(new RectF());
        }
        initTouchListener();
    }

    /**
     * Worked example: at height 960 the factor is 2, so handleSize becomes 22, touchSlop 24,
     * minCropHeight 80, minCropWidth 400 and the inset 320. Results are truncated to int. The paints
     * are rebuilt on every call, even after the sizes are fixed.
     */
    private void applyScale(float scale) {
        if (!sizesScaled) {
            handleSize = (int) (handleSize * scale);
            touchSlop = (int) (touchSlop * scale);
            handleStroke = (int) (handleStroke * scale);
            borderWidth = (int) (borderWidth * scale);
            minCropHeight = (int) (minCropHeight * scale);
            minCropWidth = (int) (minCropWidth * scale);
            extraPadding = (int) (extraPadding * scale);
            sizesScaled = true;
            // The inset comes from the current height rather than from scaling, and it is not
            // recomputed later because sizesScaled is now set.
            cropInset = getHeight() / 3;
        }
        initPaints();
    }

    /**
     * Computes the translation that goes with zooming by scale about the origin. The image's
     * on-screen rect and the crop are both scaled, then the image is centered in the view.
     */
    private void computeOffset(float scale, PointF offset) {
        Matrix matrix = new Matrix();
        matrix.set(imageMatrix);
        matrix.postScale(scale, scale);
        RectF tempDst = new RectF();
        tempDst.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(tempDst);
        RectF scaledCrop = new RectF();
        scaledCrop.set(cropRect.left * scale, cropRect.top * scale, cropRect.right * scale, cropRect.bottom * scale);

        if (tempDst.width() < getWidth()) {
            offset.x = (getWidth() - tempDst.width()) / 2 - tempDst.left;
        } else {
            offset.x = (getWidth() - tempDst.width()) / 2 - tempDst.left;
            scaledCrop.offset(offset.x, 0);
            // Example: with a view width of 480 and a scaled image 960 wide at left 0, the offset
            // is -240. A scaled crop left of 100 then sits at -140, so the offset grows by 140 to
            // -100, putting the crop flush with the view's left edge.
            if (scaledCrop.left < 0) {
                offset.x += (0 - scaledCrop.left);
            } else if (scaledCrop.right > getWidth()) {
                offset.x += (getWidth() - scaledCrop.right);
            }
        }

        if (tempDst.height() < getHeight()) {
            offset.y = (getHeight() - tempDst.height()) / 2 - tempDst.top;
        } else {
            offset.y = (getHeight() - tempDst.height()) / 2 - tempDst.top;
            scaledCrop.offset(0, offset.y);
            if (scaledCrop.top < 0) {
                offset.y += (0 - scaledCrop.top);
            } else if (scaledCrop.bottom > getHeight()) {
                offset.y += (getHeight() - scaledCrop.bottom);
            }
        }
    }

    /**
     * Index 0 is top-left and the indexes run clockwise, so even indexes are corners and odd
     * indexes are the midpoints of the top, right, bottom and left edges.
     */
    private void updateHandlePoint(int index) {
        float x = 0f;
        float y = 0f;
        switch (index) {
            case 0:
                x = cropRect.left;
                y = cropRect.top;
                break;

            case 1:
                x = cropRect.left + cropRect.width() / 2;
                y = cropRect.top;
                break;

            case 2:
                x = cropRect.right;
                y = cropRect.top;
                break;

            case 3:
                x = cropRect.right;
                y = cropRect.top + cropRect.height() / 2;
                break;

            case 4:
                x = cropRect.right;
                y = cropRect.bottom;
                break;

            case 5:
                x = cropRect.left + cropRect.width() / 2;
                y = cropRect.bottom;
                break;

            case 6:
                x = cropRect.left;
                y = cropRect.bottom;
                break;

            case 7:
                x = cropRect.left;
                y = cropRect.top + cropRect.height() / 2;
                break;
        }

        ((PointF) handlePoints.get(index)).set(x, y);
    }

    private void drawHandle(Canvas canvas, int index) {
        PointF handle = (PointF) handlePoints.get(index);
        canvas.drawCircle(handle.x, handle.y, handleSize, handlePaint);
    }

    // activeHandle: handle index, -1 inside the crop rect, -2 nothing hit
    boolean hitTest(int x, int y) {
        activeHandle = -2;
        for (int n : handleOrder) {
            if (hitHandle(x, y, n)) {
                activeHandle = n;
                return true;
            }
        }
        if (cropRect.contains(x, y)) {
            activeHandle = -1;
            return true;
        }

        return false;
    }

    /**
     * Corner zones reach from the corner into the crop by 2 * handleSize + touchSlop and outward
     * by touchSlop. Edge zones are bands along the whole edge, extending handleSize + touchSlop to
     * each side. With handleSize 11 and touchSlop 12, corner 0 at (100, 100) accepts x and y from
     * 88 to 134.
     */
    private boolean hitHandle(int x, int y, int index) {
        PointF p = (PointF) handlePoints.get(index);
        RectF r = new RectF();
        switch (index) {
            case 0:
                r.set(p.x - touchSlop, p.y - touchSlop, p.x + (2 * handleSize) + touchSlop,
                        p.y + (2 * handleSize) + touchSlop);
                break;

            case 1:
            case 5:
                r.set(cropRect.left, p.y - handleSize - touchSlop, cropRect.right, p.y + handleSize
                        + touchSlop);
                break;

            case 2:
                r.set(p.x - (2 * handleSize) - touchSlop, p.y - touchSlop, p.x + touchSlop, p.y
                        + (2 * handleSize) + touchSlop);
                break;

            case 3:
            case 7:
                r.set(p.x - handleSize - touchSlop, cropRect.top, p.x + handleSize + touchSlop,
                        cropRect.bottom);
                break;

            case 4:
                r.set(p.x - (2 * handleSize) - touchSlop, p.y - (2 * handleSize) - touchSlop, p.x
                        + touchSlop, p.y + touchSlop);
                break;

            case 6:
                r.set(p.x - touchSlop, p.y - (2 * handleSize) - touchSlop, p.x + (2 * handleSize)
                        + touchSlop, p.y + touchSlop);
                break;

        }
        return r.contains(x, y);
    }

    /**
     * The four rects form a pinwheel around the crop: top from the crop's left edge to the view's
     * right, right from the crop's top down, bottom from the view's left to the crop's right, left
     * from the top to the crop's bottom. Together they cover the view outside the crop without
     * overlapping, so the dim paint's alpha is applied once everywhere.
     */
    private void updateDimRect(int index) {
        RectF r = (RectF) dimRects.get(index);
        float x1 = 0;
        float y1 = 0;
        float x2 = 0;
        float y2 = 0;

        switch (index) {
            case 0:
                x1 = cropRect.left;
                y1 = 0;
                x2 = getWidth();
                y2 = cropRect.top;
                break;

            case 1:
                x1 = cropRect.right;
                y1 = cropRect.top;
                x2 = getWidth();
                y2 = getHeight();
                break;

            case 2:
                x1 = 0;
                y1 = cropRect.bottom;
                x2 = cropRect.right;
                y2 = getHeight();
                break;

            case 3:
                x1 = 0;
                y1 = 0;
                x2 = cropRect.left;
                y2 = cropRect.bottom;
                break;
        }

        r.set(x1, y1, x2, y2);
    }

    /**
     * x and y are deltas. Index -1 moves the whole rect, a handle index moves only its edges, and
     * -2 ignores the drag. An edge shrinks only while that side is still above its minimum
     * (minCropWidth for width, minCropHeight for height), but it may always grow. One large step can
     * therefore end below the minimum; for example, width 210 shrunk by 30 gives 180.
     */
    final void dragCrop(int x, int y) {
        if (activeHandle >= -1 && cropRect != null) {
            // The old area, widened by the handle radius, is invalidated before the rect changes
            // so that its previous drawing is repainted.
            invalidateRegion(cropRect.left - handleSize, cropRect.top - handleSize, cropRect.right + 2 * handleSize, cropRect.bottom + 2 * handleSize);
            if (activeHandle < 0) {
                cropRect.offset(x, y);
                // a small crop rect that reaches the image edge is moved back
                if (cropRect.height() < minCropHeight
                        && (cropRect.left <= imageBounds.left || cropRect.top <= imageBounds.top
                        || cropRect.right >= imageBounds.right || cropRect.bottom >= imageBounds.bottom)) {
                    cropRect.offset(0, -y);
                }
                if (cropRect.width() < minCropWidth
                        && (cropRect.left <= imageBounds.left || cropRect.top <= imageBounds.top
                        || cropRect.right >= imageBounds.right || cropRect.bottom >= imageBounds.bottom)) {
                    // The horizontal part of a move is undone when the width is below minCropWidth and
                    // the rect touches the image edge.
                    cropRect.offset(-x, 0);
                }
            } else {
                switch (activeHandle) {
                    case 0:
                        if (cropRect.width() > minCropWidth || x < 0) {
                            cropRect.left += x;
                        }
                        if (cropRect.height() > minCropHeight || y < 0) {
                            cropRect.top += y;
                        }
                        break;

                    case 2:
                        if (cropRect.width() > minCropWidth || x > 0) {
                            cropRect.right += x;
                        }
                        if (cropRect.height() > minCropHeight || y < 0) {
                            cropRect.top += y;
                        }
                        break;

                    case 6:
                        if (cropRect.width() > minCropWidth || x < 0) {
                            cropRect.left += x;
                        }
                        if (cropRect.height() > minCropHeight || y > 0) {
                            cropRect.bottom += y;
                        }
                        break;

                    case 4:
                        if (cropRect.width() > minCropWidth || x > 0) {
                            cropRect.right += x;
                        }
                        if (cropRect.height() > minCropHeight || y > 0) {
                            cropRect.bottom += y;
                        }
                        break;

                    case 7:
                        if (cropRect.width() > minCropWidth || x < 0) {
                            cropRect.left += x;
                        }
                        break;

                    case 3:
                        if (cropRect.width() > minCropWidth || x > 0) {
                            cropRect.right += x;
                        }
                        break;

                    case 1:
                        if (cropRect.height() > minCropHeight || y < 0) {
                            cropRect.top += y;
                        }
                        break;

                    case 5:
                        if (cropRect.height() > minCropHeight || y > 0) {
                            cropRect.bottom += y;
                        }
                        break;
                }
            }

            // Each edge is clamped on its own, so a whole-rect move past the image edge shrinks
            // the rect. For example, with left 20, right 320 and image left 0, a move of -30 gives
            // left 0 and right 290, a width of 290.
            if (cropRect.left < imageBounds.left) {
                cropRect.left = imageBounds.left;
            }
            if (cropRect.top < imageBounds.top) {
                cropRect.top = imageBounds.top;
            }
            if (cropRect.right > imageBounds.right) {
                cropRect.right = imageBounds.right;
            }
            if (cropRect.bottom > imageBounds.bottom) {
                cropRect.bottom = imageBounds.bottom;
            }

            updateHandles();
            updateDimRects();

            // The repaint is widened past the image bounds while zooming or below scale 1.
            // Otherwise it runs from the origin, or from the negated image offset, to the crop's
            // bottom-right plus the handle size.
            if (zooming || currentScale < 1) {
                invalidateRegion(-imageBounds.left, -imageBounds.top, imageBounds.right + imageBounds.width() + 2 * handleSize, imageBounds.bottom + imageBounds.height() + 2 * handleSize);
            } else if (bitmap.getWidth() < imageBounds.width()) {
                invalidateRegion(0, 0, cropRect.right + handleSize, cropRect.bottom + handleSize);
            } else {
                invalidateRegion(-imageBounds.left, -imageBounds.top, cropRect.right + 2 * handleSize, cropRect.bottom + 2 * handleSize);
            }
        }
    }

    private void drawDim(Canvas canvas) {
        for (int i = 0; i < dimRects.size(); i++) {
            canvas.drawRect((RectF) dimRects.get(i), dimPaint);
        }
    }

    private void drawCropBorder(Canvas canvas) {
        canvas.drawRect(cropRect, borderPaint);
    }

    private void drawGradient(Canvas canvas) {
        // The shader is rebuilt on every draw because gradientRect follows the crop through
        // updateDimRects.
        gradientPaint.setShader(new LinearGradient(gradientRect.left, gradientRect.top,
                gradientRect.right, gradientRect.top, Color.TRANSPARENT, Color.CYAN, Shader.TileMode.MIRROR));
        canvas.drawRect(gradientRect, gradientPaint);
    }

    /**
     * Only the corners are drawn; the edge-midpoint handles can be hit but are not visible.
     */
    private void drawHandles(Canvas canvas) {
        drawHandle(canvas, 0);
        drawHandle(canvas, 2);
        drawHandle(canvas, 4);
        drawHandle(canvas, 6);
    }

    /**
     * cropRect must be set before updateImageBounds runs, because the override rebuilds the crop
     * and fits it to the image only when cropRect is non-null.
     */
    private void resetCropRect() {
        imageBounds.setEmpty();
        cropRect = new RectF(handleSize, cropInset, getWidth() - handleSize, getHeight() - cropInset);
        updateImageBounds();
    }

    /**
     * The dim paint is black at alpha 128 over the area outside the crop. The mask paint is black
     * at alpha 200, drawn as a backdrop under the image.
     */
    private void initPaints() {
        maskPaint = new Paint();
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setAntiAlias(true);
        maskPaint.setColor(Color.argb(200, 0, 0, 0));

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.argb(255, 255, 255, 255));
        borderPaint.setStrokeWidth(borderWidth);

        dimPaint = new Paint();
        dimPaint.setStyle(Paint.Style.FILL);
        dimPaint.setAntiAlias(true);
        dimPaint.setColor(Color.argb(128, 0, 0, 0));

        handlePaint = new Paint();
        handlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        handlePaint.setAntiAlias(true);
        handlePaint.setColor(Color.argb(255, 255, 255, 255));
        handlePaint.setStrokeWidth(handleStroke);

        gradientPaint = new Paint();
        gradientPaint.setStyle(Paint.Style.FILL);
    }

    private void initTouchListener() {
        setOnTouchListener(new CropGestureListener(this));
    }

    /**
     * Zooming out is tried first, and zooming in only when zooming out leaves the scale at 1. A
     * result of exactly 1 starts no animation.
     */
    final void autoZoom() {
        if (bitmap != null) {
            float newScale = computeZoomOutScale();
            if (newScale == 1.0f) {
                newScale = computeZoomInScale();
            }
            if (newScale != 1.0f) {
                PointF offset = new PointF();
                computeOffset(newScale, offset);
                CropMatrixAnimator zoomCropAnim = new CropMatrixAnimator(this);
                // The offsets are truncated to int before the animator starts. The animator runs
                // once post delivers it to the view's thread.
                zoomCropAnim.start(newScale, (int) offset.x, (int) offset.y);
                zoomCropAnim.setCallback(new MaskInvalidateCallback(this));
                post(zoomCropAnim);
            }
        }
    }

    private float computeZoomInScale() {
        float newScale = 1.0f;
        RectF tempDst = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        imageMatrix.mapRect(tempDst);
        // Returns 1 once the displayed image has reached maxZoom times the bitmap size in either
        // dimension.
        if (tempDst.width() >= maxZoom * bitmap.getWidth()
                || tempDst.height() >= maxZoom * bitmap.getHeight()) {
            return newScale;
        }
        // This is the remaining factor before maxZoom. For a bitmap 500 wide shown at 750, it is
        // maxZoom * 2 / 3.
        float maxScale = maxZoom * (float) bitmap.getWidth() / tempDst.width();
        // A narrow crop is zoomed so its height fills the image bounds, and a short crop so its
        // width does, each capped at 2 and at maxScale. For example, bounds height 600 and crop
        // height 200 give 3, which is capped to 2. Other crops get 1.
        if (cropRect.width() <= minCropWidth + 2 * cropInset) {
            newScale = Math.min(2f, (imageBounds.height()) / cropRect.height());
            newScale = Math.min(newScale, maxScale);
        } else if (cropRect.height() <= minCropHeight + cropInset) {
            newScale = Math.min(2f, (imageBounds.width()) / cropRect.width());
            newScale = Math.min(newScale, maxScale);
        }
        return newScale;
    }

    private float computeZoomOutScale() {
        float newScale = 1.0f;
        RectF tempDst = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        imageMatrix.mapRect(tempDst);
        // Returns 1 when the displayed image already fits inside the view in both directions.
        if (tempDst.width() <= getWidth()
                && tempDst.height() <= getHeight()) {
            return newScale;
        }
        float minScale;
        // For a landscape bitmap, the factor that fits the image's width back into the view is the
        // floor; otherwise the height's factor is.
        if (bitmap.getHeight() < bitmap.getWidth()) {
            minScale = getWidth() / tempDst.width();
        } else {
            minScale = getHeight() / tempDst.height();
        }
        // A crop nearly as wide as the image is zoomed out by minCropHeight / crop height, floored
        // at 0.5 and at minScale. For example, crop height 400 with minCropHeight 40 gives 0.1,
        // which is raised to 0.5, or to minScale if that is higher. A crop nearly as tall as the
        // image uses the width rule the same way.
        if (cropRect.width() >= (imageBounds.width()) - 2 * cropInset) {
            newScale = Math.max(0.5f, minCropHeight / cropRect.height());
            newScale = Math.max(newScale, minScale);
        } else if (cropRect.height() >= (imageBounds.height()) - 2 * cropInset) {
            newScale = Math.max(0.5f, minCropWidth / cropRect.width());
            newScale = Math.max(newScale, minScale);
        }
        return newScale;
    }

    @Override
    protected void updateImageBounds() {
        // After the superclass recomputes imageBounds, an existing crop is replaced by the default
        // rect: handleSize in from the sides and cropInset in from the top and bottom.
        super.updateImageBounds();
        if (bitmap != null) {
            if (cropRect != null) {
                applyScale(getHeight() / 480f);
                if (bitmap.getWidth() <= bitmap.getHeight()) {
                    cropRect = new RectF(handleSize, cropInset, getWidth() - handleSize, getHeight() - cropInset);
                } else {
                    cropRect = new RectF(handleSize, cropInset, getWidth() - handleSize, getHeight() - cropInset);
                }
                updateHandles();
                updateDimRects();

                // Each target edge is the crop's own edge when that edge lies inside the image;
                // otherwise it is the image edge moved inward by handleSize. For example, image
                // left 40 with crop left 11 gives a target of 51.
                float maxLeft = imageBounds.left > cropRect.left ? imageBounds.left + handleSize : cropRect.left;
                float maxTop = imageBounds.top > cropRect.top ? imageBounds.top + handleSize : cropRect.top;
                float minBottom = imageBounds.bottom < cropRect.bottom ? imageBounds.bottom - handleSize : cropRect.bottom;
                float minRight = imageBounds.right < cropRect.right ? imageBounds.right - handleSize : cropRect.right;

                // The crop is animated only when it sticks out of the image on some side;
                // otherwise the default rect stays as it is.
                if (cropRect.left < maxLeft || cropRect.top < maxTop
                        || cropRect.right > minRight || cropRect.bottom > minBottom) {
                    cropAnimator.animateTo(maxLeft, maxTop, minRight,
                            minBottom, false);
                    cropAnimator.setCallback(new MaskInvalidateCallback(this));
                    post(cropAnimator);
                }
            }
            if (zooming || currentScale < 1) {
                invalidate(-3000, -3000, 3000, 3000);
            } else {
                invalidateRegion(-imageBounds.left, -imageBounds.top, imageBounds.right, imageBounds.bottom);
            }
        }
    }

    public void updateHandles() {
        for (int i = 0; i < handlePoints.size(); i++) {
            updateHandlePoint(i);
        }
    }

    public void updateDimRects() {
        if (cropRect != null) {
            if (gradientRect == null) {
                gradientRect = new RectF();
            }
            // gradientRect is kept at zero width on the crop's left edge, spanning the crop's
            // height.
            gradientRect.set(cropRect.left, cropRect.top, cropRect.left, cropRect.bottom);
            for (int i = 0; i < dimRects.size(); i++) {
                updateDimRect(i);
            }
        }
    }

    /**
     * A two-finger resize has taken over from the press: the whole view is redrawn.
     */
    void notifyCropChanged() {
        invalidate();
    }

    /**
     * One-finger events the gesture listener leaves here: a move drags the handle or rect hit on
     * the press, and the lift fits the zoom to the new crop.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Coordinates are truncated to int, so drags move in whole pixels.
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (bitmap != null) {
                    dragCrop(x - (int) lastTouchX, y - (int) lastTouchY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // After a lift or cancel, the next drag moves the whole rect unless activeHandle
                // is set again first.
                activeHandle = -1;
                autoZoom();
                break;
            default:
                break;
        }
        lastTouchX = x;
        lastTouchY = y;
        return true;
    }

    /**
     * cropRect exists only after the first onDraw, so these getters need the view to have drawn
     * once. Their values are in view pixels, truncated to int.
     */
    public int getCropHeight() {
        return (int) cropRect.height();
    }

    public int getCropLeft() {
        return (int) cropRect.left;
    }

    public int getCropTop() {
        return (int) cropRect.top;
    }

    public int getCropWidth() {
        return (int) cropRect.width();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The first draw does the setup, because only then does the view have its laid-out height,
        // which both the size scaling and the default crop depend on.
        if (cropRect == null) {
            applyScale(getHeight() / 480f);
            resetCropRect();
            updateHandles();
            updateDimRects();
        }
        // Drawing order: the dark backdrop, then the image, then the dim strips outside the crop,
        // then the border, the corner handles and finally the gradient on top.
        canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
        drawImage(canvas);
        drawDim(canvas);
        drawCropBorder(canvas);
        drawHandles(canvas);
        drawGradient(canvas);
    }
}
