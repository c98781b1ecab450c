/*
 * Adds pinch zoom, drag, fling and tap handling on top of the caching image view by drawing its
 * drawable through a matrix. The shown transform is baseMatrix, which fits the drawable into the
 * padded content area by the chosen scale type, followed by suppMatrix, which holds the user's
 * zoom and pan; getDrawMatrix combines them into drawMatrix. Touch events go to a gesture helper
 * for drag, scale and fling and to a GestureDetector for taps. Each change edits suppMatrix, and
 * checkMatrixBounds then shifts it so the image stays centred or flush with the content edges.
 * edgeState, set by that check, tells onDrag when the parent may take over a horizontal drag.
 */
package com.android.volley.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.android.volley.ResourceIds;
import com.zyt.common.log.Logger;
import com.zyt.common.util.MathUtils;

import uk.co.senab.photoview.gestures.OnGestureListener;
import uk.co.senab.photoview.gestures.VersionedGestureDetector;

public class CachePhotoView extends CacheImageView implements OnGestureListener {

    /** Interpolator for animated zooming */
    static final Interpolator interpolator = new AccelerateDecelerateInterpolator();
    /** Maximum Scale allowed for display (default: 3.0) */
    float maximumScale = 3.0F;
    /** Minimum Scale allowed for display (default: 1.0) */
    float minimumScale = 1.0F;
    /** Mid Scale allowed for default display  (default: 1.75) */
    float mediumScale = 1.75F;
    /** Listener callback when user taps outside Photo */
    ViewTapListener viewTapListener;
    /** Listener callback when user taps on Photo */
    PhotoTapListener photoTapListener;
    /** Listener callback for long touch events (default: null) */
    View.OnLongClickListener longClickListener;

    /** Register a listener to receive a callback every time the Photo matrix is modified. */
    private MatrixChangeListener matrixChangeListener;
    /** Fling runnable(default: null) */
    private FlingRunnable flingRunnable;
    /** Used to determine if Photo can be touched (default: true) */
    private boolean zoomable = true;
    /** Edge the image touches: 0 left, 1 right, 2 both, -1 none. */
    private int edgeState = 2;
    /** Allow the parent intercept touch event when zoom by user. */
    private boolean allowParentInterceptOnEdge = true;
    /** Scale type used to compute the base matrix. */
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;

    /** The viewGesture helper */
    private uk.co.senab.photoview.gestures.GestureDetector gestureHelper;
    /** The gesture detector */
    private GestureDetector gestureDetector;

    /** Matrix returned once we do the calculation */
    private final Matrix  drawMatrix = new Matrix();
    /** Stored Matrix corresponding to the transform occurring in the matrix */
    private final Matrix baseMatrix = new Matrix();
    /** Stored Matrix corresponding to the user's scale transform etc.. */
    final Matrix suppMatrix = new Matrix();
    /** Values used in the matrix' calculation */
    private final RectF displayRect = new RectF();
    /** Value used in the matrix' calculation */
    private final float[] matrixValues = new float[9];

    /**
     * The parent constructor reads the caching attributes first; this class's initAttributes then
     * forces MATRIX scaling and builds the gesture detectors.
     */
    public CachePhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0, 0);
    }

    public CachePhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr, 0);
    }

    /**
     * Maps the drawable's intrinsic bounds through the given matrix into the shared displayRect
     * field and returns that same instance, so the next call overwrites it; null when there is no
     * drawable.
     */
    private RectF computeDisplayRect(Matrix matrix) {
        RectF rect = null;
        Drawable drawable = getDrawable();

        if (drawable != null) {
            displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(displayRect);
            rect = this.displayRect;
        }
        return rect;
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.CachePhotoView, defStyle, defStyleRes);
            // These attributes only apply to views from XML; views built in code keep the field
            // defaults.
            zoomable = a.getBoolean(ResourceIds.CachePhotoView_zoomable, true);
            minimumScale = a.getFloat(ResourceIds.CachePhotoView_minimumScale, 1.0F);
            mediumScale = a.getFloat(ResourceIds.CachePhotoView_medimumScale, 1.75F);
            maximumScale = a.getFloat(ResourceIds.CachePhotoView_maximumScale, 3.0F);
            allowParentInterceptOnEdge = a.getBoolean(
                    ResourceIds.CachePhotoView_allowParentInterceptOnEdge, true);
            a.recycle();
        }

        // The framework's scale type is fixed at MATRIX so the matrix alone places the image;
        // super is called because this class's override only records the requested type, which
        // updateBaseMatrix applies.
        super.setScaleType(ImageView.ScaleType.MATRIX);
        gestureHelper = VersionedGestureDetector.newInstance(context, this);
        gestureDetector = new GestureDetector(context, new TapGestureListener(this));
    }

    /**
     * Calculate the matrix.
     *
     * @param drawable      The drawable
     */
    private void updateBaseMatrix(Drawable drawable) {
        if (drawable == null) {
            return;
        }

        final ImageView.ScaleType scaleType = this.scaleType;
        final float viewWidth = getContentWidth();
        final float viewHeight = getContentHeight();
        final int drawableWidth = drawable.getIntrinsicWidth();
        final int drawableHeight = drawable.getIntrinsicHeight();

        baseMatrix.reset();
        // Per-axis ratios of content size to drawable size; for example a 400 by 300 area and an
        // 800 by 400 drawable give 0.5 and 0.75.
        final float xScale = viewWidth / drawableWidth;
        final float yScale = viewHeight / drawableHeight;

        if (scaleType == ImageView.ScaleType.CENTER) {
            // CENTER keeps the natural size and only centres it, so a larger drawable overhangs on
            // both sides.
            baseMatrix.postTranslate((viewWidth - drawableWidth) / 2F, (viewHeight - drawableHeight) / 2F);

        } else if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            // CENTER_CROP takes the larger ratio so the image covers the area: 0.75 in the
            // example, giving 600 by 300 shifted left by 100.
            float scale = Math.max(xScale, yScale);
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((viewWidth - (drawableWidth * scale)) / 2F,
                    (viewHeight - (drawableHeight * scale)) / 2F);

        } else if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
            // CENTER_INSIDE takes the smaller ratio but never enlarges: 0.5 in the example, giving
            // 400 by 200 moved down by 50.
            float scale = Math.min(1.0f, Math.min(xScale, yScale));
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((viewWidth - (drawableWidth * scale)) / 2F,
                    (viewHeight - (drawableHeight * scale)) / 2F);
        } else {
            RectF mTempSrc = new RectF(0, 0, drawableWidth, drawableHeight);
            RectF mTempDst = new RectF(0, 0, viewWidth, viewHeight);

            // The FIT types map the source rectangle onto the content rectangle; MATRIX falls to
            // the default branch and leaves baseMatrix at identity.
            switch (scaleType) {
                case FIT_CENTER:
                    baseMatrix.setRectToRect(mTempSrc, mTempDst, Matrix.ScaleToFit.CENTER);
                    break;
                case FIT_START:
                    baseMatrix.setRectToRect(mTempSrc, mTempDst, Matrix.ScaleToFit.START);
                    break;
                case FIT_END:
                    baseMatrix.setRectToRect(mTempSrc, mTempDst, Matrix.ScaleToFit.END);
                    break;
                case FIT_XY:
                    baseMatrix.setRectToRect(mTempSrc, mTempDst, Matrix.ScaleToFit.FILL);
                    break;
                default:
                    break;
            }
        }

        // A new base with a drawable always drops the user's zoom and pan.
        resetMatrix();
    }

    private void cancelFling() {
        if (flingRunnable != null) {
            flingRunnable.cancel();
            flingRunnable = null;
        }
    }

    final void checkAndDisplayMatrix() {
        // The matrix is only applied when a drawable exists, which checkMatrixBounds reports with
        // its result.
        if (checkMatrixBounds()) {
            setImageMatrix(getDrawMatrix());
        }
    }

    private void resetMatrix() {
        // Clears the user's zoom and pan and shows the base transform alone.
        suppMatrix.reset();
        setImageMatrix(getDrawMatrix());
        checkMatrixBounds();
    }

    private boolean checkMatrixBounds() {
        RectF rect = computeDisplayRect(getDrawMatrix());
        if (rect == null) {
            return false;
        }

        final float height = rect.height(), width = rect.width();
        final int viewHeight = getContentHeight();
        float deltaX = 0F, deltaY = 0F;

        // Image no taller than the content: place it by scale type, top for FIT_START, bottom for
        // FIT_END, centred otherwise; height 200 in 300 with the top at 0 gives deltaY 50.
        if (height <= viewHeight) {
            switch (scaleType) {
                case FIT_START:
                    deltaY = -rect.top;
                    break;
                case FIT_END:
                    deltaY = viewHeight - height - rect.top;
                    break;
                default:
                    deltaY = ((viewHeight - height) / 2) - rect.top;
                    break;
            }

        } else if (rect.top > 0F) {
            deltaY = -rect.top;

        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }

        final int viewWidth = getContentWidth();

        // Width is handled the same way while recording edgeState for onDrag: 2 when the image
        // fits across, 0 after a gap on the left was closed, 1 after a gap on the right, -1
        // otherwise.
        if (width <= viewWidth) {
            switch (scaleType) {
                case FIT_START:
                    deltaX = -rect.left;
                    break;

                case FIT_END:
                    deltaX = viewWidth - width - rect.left;
                    break;

                default:
                    deltaX = ((viewWidth - width) / 2) - rect.left;
                    break;
            }
            edgeState = 2;

        } else if (rect.left > 0F) {
            edgeState = 0;
            deltaX = -rect.left;

        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
            edgeState = 1;

        } else {
            edgeState = -1;
        }

        // The correction goes into suppMatrix, so the user's transform absorbs it; callers still
        // have to apply the draw matrix.
        suppMatrix.postTranslate(deltaX, deltaY);
        return true;
    }

    final RectF getDisplayRect() {
        // Corrects the bounds first, then returns the shared displayRect mapped by the current
        // draw matrix.
        checkMatrixBounds();
        return computeDisplayRect(getDrawMatrix());
    }

    final Matrix getDrawMatrix() {
        // Rebuilt on every call as base then supp; postConcat applies the user's transform after
        // fitting, so zoom focal points are in view coordinates.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // Drags during a pinch are ignored; the scale gesture moves the image instead.
        if (gestureHelper.isScaling()) {
            return;
        }

        Logger.debug("CachePhotoView", String.format("onDrag: dx: %.2f. dy: %.2f", dx, dy));

        suppMatrix.postTranslate(dx, dy);
        checkAndDisplayMatrix();

        final ViewParent parent = getParent();
        if (parent == null) {
            return;
        }

        // With interception allowed, the parent may take the gesture back when the image fits
        // across, when edgeState is 0 and the finger moves right by at least 1 px, or when it is 1
        // and the finger moves left by at least 1 px; in other cases the earlier request stays in
        // force.
        if (allowParentInterceptOnEdge && !gestureHelper.isScaling()) {
            if (edgeState == 2
                    || (edgeState == 0 && dx >= 1.0F)
                    || (edgeState == 1 && dx <= -1.0F)) {
                parent.requestDisallowInterceptTouchEvent(false);
            }

        } else {
            // With interception turned off, the parent is kept from taking the gesture.
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        Logger.debug("CachePhotoView", "onScale: scale: %.2f. fX: %.2f. fY: %.2f", scaleFactor, focusX, focusY);
        // Zooming in stops once the user scale reaches maximumScale, while any factor below 1 is
        // applied; falling under minimumScale is undone on ACTION_UP.
        if ((getScale() < maximumScale || scaleFactor < 1.0F)) {
            suppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            checkAndDisplayMatrix();
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        Logger.debug("CachePhotoView", "onFling. sX: %.2f sY: %.2f Vx: %.2f Vy: %.2f",
            startX, startY, velocityX, velocityY);

        // Each fling gets a runnable sized to the content area and posted to the view's queue;
        // ACTION_DOWN and detaching stop it through cancelFling.
        flingRunnable = new FlingRunnable(this, getContext());
        flingRunnable.fling(getContentWidth(), getContentHeight(), (int) velocityX, (int) velocityY);
        post(flingRunnable);
    }

    /**
     * Zoom of image on specific scale on point of screen
     *
     * @param scale           becomes current zoom
     * @param focalX          reference point on screen X
     * @param focalY          reference point on screen Y
     * @param animating       flag use animation of zooming
     */
    public void zoomToPoint(float scale, float focalX, float focalY, boolean animating) {
        // Out-of-range scales are logged and ignored, so a request for 4 with the default maximum
        // of 3 does nothing.
        if (scale < minimumScale || scale > maximumScale) {
            Logger.error("CachePhotoView", "Scale must be within the range of minScale and maxScale");
            return;
        }

        if (animating) {
            post(new AnimatedZoomRunnable(this, getScale(), scale, focalX, focalY));
        } else {
            // setScale replaces suppMatrix outright, discarding any pan, before the bounds check
            // shifts it back into place; the animated path starts from the current getScale.
            suppMatrix.setScale(scale, scale, focalX, focalY);
            checkAndDisplayMatrix();
        }
    }

    public void zoomTo(float scale, boolean animate) {
        // The focal point is the centre of the whole view, padding included, with integer division
        // dropping half pixels.
        zoomToPoint(scale, getWidth() / 2, getHeight() / 2, animate);
    }

    public int getContentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    public int getContentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    public View.OnLongClickListener getLongClickListener() {
        return longClickListener;
    }

    public MatrixChangeListener getMatrixChangeListener() {
        return matrixChangeListener;
    }

    public float getMaximumScale() {
        return maximumScale;
    }

    public float getMediumScale() {
        return mediumScale;
    }

    public float getMinimumScale() {
        return minimumScale;
    }

    public PhotoTapListener getPhotoTapListener() {
        return photoTapListener;
    }

    public float getScale() {
        // Reads only the user's zoom from suppMatrix, not the fitting scale, combining scale-x and
        // skew-y as a hypotenuse; a plain 2x zoom gives 2.
        suppMatrix.getValues(matrixValues);
        return MathUtils.hypot(matrixValues[Matrix.MSCALE_X], matrixValues[Matrix.MSKEW_Y]);
    }

    @Override
    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    public ViewTapListener getViewTapListener() {
        return viewTapListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The parent detach cancels the image request and clears the drawable before any running
        // fling is stopped.
        super.onDetachedFromWindow();
        cancelFling();
    }

    @Override
    protected void onLayout(boolean isChanged, int left, int top, int right, int bottom) {
        // Refits when the layout changed on a zoomable view, or while drawMatrix is still identity
        // because nothing was drawn through it yet; otherwise the last draw matrix is applied
        // again.
        if (isChanged && zoomable) {
            updateBaseMatrix(getDrawable());
        } else if (drawMatrix.isIdentity()) {
            updateBaseMatrix(getDrawable());
        } else {
            setImageMatrix(drawMatrix);
        }
        // CacheImageView's onLayout then starts or skips loading for the new size.
        super.onLayout(isChanged, left, top, right, bottom);
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;

        // Touch handling only runs on a zoomable view that has a drawable; otherwise ImageView
        // handles the event.
        if (zoomable && getDrawable() != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Cancel any fling runnable
                    getParent().requestDisallowInterceptTouchEvent(true);
                    cancelFling();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Releasing below minimumScale animates back to it around the centre of the
                    // display rectangle.
                    if (getScale() < minimumScale) {
                        RectF rect = getDisplayRect();
                        if (rect != null) {
                            post(new AnimatedZoomRunnable(this, getScale(), minimumScale, rect.centerX(), rect
                                    .centerY()));
                            result = true;
                        }
                    }
                    break;
            }

            // The non-short-circuit | makes both detectors see every event even when one of them
            // consumed it.
            result =    gestureHelper.onTouchEvent(event)
                    | gestureDetector.onTouchEvent(event)
                    | result;
        }

        // Falls back to ImageView handling, such as clicks, when nothing here consumed the event.
        result = result || super.onTouchEvent(event);
        return result;
    }

    /**
     * When the edge of picture at the edge of the screen,
     * allow the parent intercepted the touch event or not.
     *
     * @param allowParentInterceptOnEdge True to allow intercepted the touch
     * event. False to disabled.
     */
    public void setAllowParentInterceptOnEdge(boolean allowParentInterceptOnEdge) {
        this.allowParentInterceptOnEdge = allowParentInterceptOnEdge;
    }

    @Override
    public void setImageMatrix(Matrix matrix) {
        super.setImageMatrix(matrix);
        // Each applied matrix is reported with its mapped display rectangle when a listener is set
        // and a drawable exists.
        if (matrixChangeListener != null) {
            RectF rect = computeDisplayRect(matrix);
            if (rect != null) {
                matrixChangeListener.onMatrixChanged(rect);
            }
        }
    }

    public void setLongClickListener(View.OnLongClickListener listener) {
        this.longClickListener = listener;
    }

    /**
     * Register a callback to be invoked when the Photo display matrix
     * is set or updated. The parameter is the new display rectangle.
     *
     * @param matrixChangeListener Listener will receive calls to {@link com.android.volley.image.MatrixChangeListener#onMatrixChanged(android.graphics.RectF)}
     */
    public void setMatrixChangeListener(MatrixChangeListener matrixChangeListener) {
        this.matrixChangeListener = matrixChangeListener;
    }

    public void setMaximumScale(float maximumScale) {
        // Scale limits are stored as given; zoomToPoint and onScale read them on their next call.
        this.maximumScale = maximumScale;
    }

    public void setMediumScale(float mediumScale) {
        this.mediumScale = mediumScale;
    }

    public void setMinimumScale(float minimumScale) {
        this.minimumScale = minimumScale;
    }

    public void setPhotoTapListener(PhotoTapListener photoTapListener) {
        this.photoTapListener = photoTapListener;
    }

    public void setScale(float scale) {
        zoomTo(scale, false);
    }

    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        // ImageView's constructor calls this before the matrices exist; later the image is fitted again.
        if (baseMatrix != null) {
            updateBaseMatrix(getDrawable());
        }
    }

    public void setViewTapListener(ViewTapListener viewTapListener) {
        this.viewTapListener = viewTapListener;
    }

    /**
     * Turning zoom off stops touch handling and refitting on changed layouts, and the current
     * matrix is kept as it is.
     */
    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
    }
}
