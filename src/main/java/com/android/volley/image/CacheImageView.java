/*
 * Shows an image from a URL, a resource id or a file path by asking the shared image loader for a
 * bitmap sized to the view, showing a default or error image meanwhile and optionally fading the
 * result in. A load waits until layout gives the view a size: setImageSource stores the source in
 * tag, and onLayout retries. pendingRequest holds the in-flight container, so a repeated source is
 * not requested again and a changed one cancels the old request. With GIF support on, a shown GIF
 * is handed from the cache file to the GIF decoder, and this view, as the task's listener, gets
 * its bitmaps in onImageLoaded and its errors in onImageError.
 */
package com.android.volley.image;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.ResourceIds;
import com.android.volley.VolleyError;
import com.zyt.common.VersionUtils;

import java.io.File;

public class CacheImageView extends ImageView implements GifFrameListener {

    /** Tag */
    private Object tag;
    /** Extra data */
    private Object extra;
    /** Loading type: 0 url, 1 resource, 2 file; any other value loads nothing */
    private int loadingType = 15;
    /** The image is loaded or not. */
    private boolean imageLoaded;
    /** If the gif enabled or not. */
    private boolean gifEnabled;
    /** Show animation effects or not */
    private boolean shouldAnimate;
    /** The duration of image animation */
    private long animateDuration;
    /** Error res id */
    private int errorImageRes;
    /** Default show image res id */
    private int defaultImageRes;
    /** Gif request */
    private GifDecodeTask gifRequest;
    /** Image request */
    private ImageContainer pendingRequest;

    public CacheImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0, 0);
    }

    public CacheImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr, 0);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        // Without XML attributes both animation and GIF support stay off and the image ids stay
        // zero, so default and error images just clear the view.
        if (attrs == null) {
            this.shouldAnimate = false;
            this.gifEnabled = false;
        } else {
            final TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.CacheImageView, defStyle, defStyleRes);
            shouldAnimate = a.getBoolean(ResourceIds.CacheImageView_shouldAnimate, false);
            animateDuration = a.getInteger(ResourceIds.CacheImageView_animateDuration, 300);
            // Unlike the code-only path, GIF support defaults to on when the view comes from XML.
            gifEnabled = a.getBoolean(ResourceIds.CacheImageView_gifEnabled, true);
            errorImageRes = a.getResourceId(ResourceIds.CacheImageView_errorImage, 0);
            defaultImageRes = a.getResourceId(ResourceIds.CacheImageView_defaultImage, 0);
            // The TypedArray goes back to the framework here and must not be read afterwards.
            a.recycle();
        }
    }

    /**
     * Setup the displayed status,
     *
     * @param drawable      The drawable
     * @param displayed     Shown by this view (true) or no longer (false)
     */
    private static void setDrawableDisplayed(Drawable drawable, boolean displayed) {
        // Layers are walked recursively, so a BitmapHolder wrapped in the TransitionDrawable built
        // by setDrawableWithAnimation is still marked; other drawable types and null are ignored.
        if (drawable instanceof BitmapHolder) {
            ((BitmapHolder) drawable).setDisplayed(displayed);

        } else if (drawable instanceof LayerDrawable) {
            final LayerDrawable layerDrawable = (LayerDrawable) drawable;
            final int N = layerDrawable.getNumberOfLayers();
            for (int i = 0; i < N; i ++) {
                setDrawableDisplayed(layerDrawable.getDrawable(i), displayed);
            }
        }
    }

    /**
     * Clear the requests.
     */
    private void cancelPendingRequest() {
        // Clearing tag means a later layout, such as after detaching, shows the default image
        // instead of requesting the old source again.
        tag = null;
        if (pendingRequest != null) {
            pendingRequest.cancelRequest();
            pendingRequest = null;
        }
    }

    /**
     * Load the gif frames of the cached file in a background task.
     *
     * @return true if a gif task for the file is running
     */
    private boolean loadGif() {
        // Only a GifDrawable whose format is GIF qualifies; the cached file is looked up by the
        // string form of tag, so a resource source is looked up by its number written as text.
        boolean result = false;

        // Start to load the frame.
        if ((getDrawable() instanceof GifDrawable)
                && ((GifDrawable) getDrawable()).getFormat() == ImageFormat.GIF) {
            String url = String.valueOf(tag);

            File file = ImageCache.getInstance().getBitmapPool().getCachedFile(url);
            if (file != null) {

                // Check task if exists.
                if (gifRequest != null) {
                    // A task already decoding the same file is kept, so calling this again does
                    // not restart decoding; a task for another file is cancelled first.
                    if (gifRequest.isSameUrl(file.getAbsolutePath())) {
                        return true;
                    }
                    gifRequest.cancel();
                }

                // Create the task and start it.
                gifRequest = new GifDecodeTask(file.getAbsolutePath(), extra, 0, 0, this);
                ImageCache.getInstance().getGifDecoder().submit(gifRequest);
                result = true;
            }
        }

        return result;
    }

    private boolean cancelGif() {
        if (gifRequest != null) {
            // cancel also sets the task's cancelled flag, so an error already queued for it is
            // dropped rather than delivered.
            gifRequest.cancel();
            gifRequest = null;
        }
        return true;
    }

    final void setDefaultImage(boolean animating) {
        if (animating) {
            // With animating the default image is applied later through a posted runnable; without
            // it, a zero resource id clears the image.
            post(new DefaultImageRunnable(this));
        } else {
            if (defaultImageRes != 0) {
                setImageResource(defaultImageRes);

            } else {
                setImageBitmap(null);
            }
        }
    }

    final void setErrorImage(boolean animating) {
        if (animating) {
            // Mirrors setDefaultImage with the error resource: posted when animating, applied at
            // once otherwise, cleared when the id is zero.
            post(new ErrorImageRunnable(this));
        } else {
            if (errorImageRes != 0) {
                setImageResource(errorImageRes);

            } else {
                setImageBitmap(null);
            }
        }
    }

    public CacheImageView resetGif() {
        // Only with GIF support on: marking the image not loaded lets setImageFromContainer show
        // the placeholder again, and any GIF decoding stops.
        if (gifEnabled) {
            imageLoaded = false;
            cancelGif();
        }
        return this;
    }

    @Override
    public void onImageLoaded(int type, int from, Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    @Override
    public void onImageError(int type, VolleyError error) {
        // A decode failure turns GIF playback off for the current image, leaving the still bitmap
        // shown.
        resetGif();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public void setDrawableWithAnimation(Drawable drawable, boolean animating) {
        final Drawable oldDrawable = getDrawable();

        // Animation needs both the view's shouldAnimate attribute and the caller's request.
        animating = shouldAnimate && animating;
        if (animating) {
            // From Honeycomb MR1 the whole view fades from alpha 0 to 1 over animateDuration;
            // before that, the drawable cross-fades from transparent inside a TransitionDrawable.
            if (VersionUtils.hasHoneycombMR1()) {
                setAlpha(0f);
                super.setImageDrawable(drawable);
                animate().alpha(1f).setDuration(animateDuration);

            } else {
                TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{
                        new ColorDrawable(Color.TRANSPARENT), drawable
                });
                super.setImageDrawable(transitionDrawable);
                transitionDrawable.startTransition((int) animateDuration);
                // The wrapper is now what the view shows, so it is what gets marked displayed, and
                // its layers carry the mark on to the real drawable.
                drawable = transitionDrawable;
            }
        } else {
            super.setImageDrawable(drawable);
        }
        // Marks the new drawable, and any BitmapHolder in its layers, as shown, then the previous
        // one as no longer shown.
        setDrawableDisplayed(drawable, true);
        setDrawableDisplayed(oldDrawable, false);
    }

    protected void setImageFromContainer(BitmapHolder holder, boolean animating) {
        if (holder == null) {
            // A null holder means the request is still pending; the placeholder is skipped only
            // when a GIF-capable view already shows a loaded image, so a reload does not flash it.
            // A holder that is not ready is ignored.
            if (!gifEnabled || !imageLoaded || getDrawable() == null) {
                setDefaultImage(animating);
            }

        } else if (holder.isReady()) {
            // Once a ready bitmap is shown, GIF decoding starts for it when support is on.
            setDrawableWithAnimation(holder, animating);
            imageLoaded = true;
            if (gifEnabled && imageLoaded) {
                loadGif();
            }
        }
    }

    /**
     * Shows an image: type 0 a URL (String), 1 a resource id (Integer), 2 a file path (String).
     * It loads once the view has a size.
     *
     * @param extra The cookie handed to the loader with the request, null for none
     */
    public void setImageSource(int type, Object source, Object extra) {
        if (source == null || !source.equals(tag)) {
            // A GIF of the former image must not play over the new one.
            resetGif();
        }
        // loadImage runs at once without animation; if the view has no size yet it returns early
        // and onLayout loads later with animation.
        this.loadingType = type;
        this.tag = source;
        this.extra = extra;
        loadImage(false);
    }

    public void setImageUrl(String url) {
        // Type 0 selects the URL path, and no extra cookie is passed.
        setImageSource(0, url, null);
    }

    void loadImage(boolean animating) {
        final int width = getWidth();
        final int height = getHeight();
        final ViewGroup.LayoutParams lp = getLayoutParams();

        // The wrap flags need layout params; without them the measured size alone decides.
        final boolean wrapWidth = (lp != null) && (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT);
        final boolean wrapHeight = (lp != null) && (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT);

        if (width == 0 && height == 0 &&
                !(wrapWidth && wrapHeight)) {
            // We don't have the width yet, so skip loading the image...
            return;
        }

        // A wrap_content side passes 0 as its maximum size, so a 200 px wide, wrap_content high
        // view requests 200 by 0; a single zero side with a size on the other still loads.
        int destWidth = wrapWidth ? 0 : width;
        int destHeight = wrapHeight ? 0 : height;

        // No source: drop any request and show the default image.
        if (tag == null) {
            cancelPendingRequest();
            setDefaultImage(animating);

        } else {

            // Check tag
            if (pendingRequest != null) {
                // When tag equals the pending request's cookie the call ends here, so repeated
                // layouts for the same source do not request again; otherwise the old request is
                // cancelled.
                if (tag != null && tag.equals(pendingRequest.getCookie())) {
                    return;
                }
                pendingRequest.cancelRequest();
            }

            // Shows the placeholder while waiting, with the GIF exception that
            // setImageFromContainer applies.
            setImageFromContainer(null, animating);

            ImageContainer newRequest = null;
            ImageLoader imageLoader = ImageCache.getInstance().getImageLoader();
            CacheImageListener listener = new CacheImageListener(this, animating);
            // Casts follow the type: 1 expects an Integer tag, 0 and 2 a String; any other type
            // leaves pendingRequest null.
            switch (loadingType) {
                case 1:
                    newRequest = imageLoader.getImageByResource((Integer) tag, extra, destWidth, destHeight, listener);
                    break;

                case 0:
                    newRequest = imageLoader.getImageByUrl((String) tag, extra, destWidth, destHeight, listener);
                    break;
                case 2:
                    newRequest = imageLoader.getImageByFile((String) tag, extra, destWidth, destHeight, listener);
                    break;
                default:
                    break;
            }

            // The loader calls the listener before it returns, with a cached bitmap or an empty
            // container, so that first callback runs before pendingRequest is assigned here.
            pendingRequest = newRequest;
        }

    }

    @Override
    public void reloadImage() {
        if (pendingRequest != null) {
            // The pending request's bitmap is set again without animation.
            setImageDrawable(pendingRequest.getBitmap());
        } else {
            // Without a pending request a fresh load runs, with no animation.
            loadImage(false);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching drops the request and the source, clears the drawable so it is marked no
        // longer displayed, and stops GIF work; reattaching then shows the default image until a
        // source is set.
        cancelPendingRequest();
        setImageDrawable(null);
        resetGif();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Every layout retries the load with animation; repeats for the same in-flight source end
        // early in loadImage.
        loadImage(true);
    }

    @Override
    public void setBackground(Drawable background) {
        // Backgrounds get the same displayed bookkeeping as image drawables, new one marked shown,
        // old one not.
        Drawable oldBackground = getBackground();
        super.setBackground(background);

        setDrawableDisplayed(background, true);
        setDrawableDisplayed(oldBackground, false);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Outside drawable changes take the non-animated path, so the displayed flags stay in
        // step.
        setDrawableWithAnimation(drawable, false);
    }
}
