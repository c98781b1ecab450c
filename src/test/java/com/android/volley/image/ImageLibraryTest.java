package com.android.volley.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.jalrevex.math.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import cn.homeworks.yscompany.R;
import standin.StandInServer;

/**
 * The image library (com.android.volley.image), a library part the app itself doesn't use: URL
 * images with their memory and disk cache, GIF frames and CachePhotoView zoom, as README shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLibraryTest {

    /**
     * Base of every image URL; the server logs each GET with its full URL, query included.
     */
    private static final String IMG = "http://www.homework-app.example/img/";

    private Activity activity;

    @Before
    public void setUp() {
        // The images below are fetched from this server.
        TestSupport.startServer();
        // setup takes the activity through create, start and resume, so the views added later are
        // attached and laid out.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The README example, run as written. */
    @Test
    public void readmeExample() throws Exception {
        // README begins
        AttributeSet attrs = Robolectric.buildAttributeSet().build(); // or the attributes of a layout
        LinearLayout layout = new LinearLayout(activity);
        CacheImageView image = new CacheImageView(activity, attrs);
        CacheImageView gif = new CacheImageView(activity, attrs);
        CachePhotoView photo = new CachePhotoView(activity, attrs);
        layout.addView(image, new LinearLayout.LayoutParams(160, 160));
        layout.addView(gif, new LinearLayout.LayoutParams(160, 160));
        layout.addView(photo, new LinearLayout.LayoutParams(320, 320));
        activity.setContentView(layout);
        image.setImageUrl("http://www.homework-app.example/img/sample.png");
        gif.setImageUrl("http://www.homework-app.example/img/sample.gif"); // plays its frames
        photo.setImageUrl("http://www.homework-app.example/img/splash.png");
        // README: later, once the photo is shown (here the test idles the main looper until then)
        TestSupport.idleUntil(() -> photo.getDrawable() instanceof BitmapHolder);
        // setScale applies at once; zoomToPoint animates, so the scale reaches 3 only as the main
        // looper runs.
        photo.setScale(2f);                     // or double taps: 1 -> 1.75 -> 3 -> 1
        photo.zoomToPoint(3f, 160, 160, true);  // animated zoom around a point
        // README ends

        assertEquals(2f, photo.getScale(), 0.01f);
        // around the view's centre: the 180 px wide picture spans 360 px from -20
        assertEquals(-20f, translateX(photo), 0.5f);
        // Waits for the animated zoom to finish.
        TestSupport.idleUntil(() -> Math.abs(photo.getScale() - 3f) < 0.01f);
        TestSupport.idleUntil(() -> image.getDrawable() instanceof BitmapHolder);
        // the GIF's first picture comes from the loader, then the decoder's frames replace it
        TestSupport.idleUntil(() -> frame(gif) != null);
        // Left playing, the GIF would keep the one decoder thread busy into later tests.
        stop(gif);
    }

    @Test
    public void urlImageServedOnceThenFromMemoryAndDiskCache() throws Exception {
        String url = IMG + "sample.png?test=cache";
        int before = requests("sample.png?test=cache"); // the server may serve other runs too
        LinearLayout layout = new LinearLayout(activity);
        CacheImageView first = new CacheImageView(activity, Robolectric.buildAttributeSet().build());
        CacheImageView second = new CacheImageView(activity, Robolectric.buildAttributeSet().build());
        layout.addView(first, new LinearLayout.LayoutParams(100, 100));
        layout.addView(second, new LinearLayout.LayoutParams(100, 100));
        activity.setContentView(layout);

        first.setImageUrl(url);
        TestSupport.idleUntil(() -> first.getDrawable() instanceof BitmapHolder);
        // Exactly one request for the first view.
        assertEquals(before + 1, requests("sample.png?test=cache"));

        // the same URL at the same size is shown at once from the memory cache, with no request
        second.setImageUrl(url);
        // The very same holder, not just an equal picture: the memory cache hands it out directly.
        assertSame(first.getDrawable(), second.getDrawable());
        // Gives any request that was sent time to show up in the server log.
        idle(300);
        assertEquals(before + 1, requests("sample.png?test=cache"));

        // the disk cache keeps the served bytes (GIF playback reads them from there)
        File cached = ImageCache.getInstance().getBitmapPool().getCachedFile(url);
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/img/sample.png").toPath()),
                Files.readAllBytes(cached.toPath()));
        // A URL that was never loaded has no file on disk.
        assertNull(ImageCache.getInstance().getBitmapPool().getCachedFile(IMG + "never-loaded.png"));
    }

    @Test
    public void gifFramesAdvanceAndLoop() throws Exception {
        final CacheImageView gif = new CacheImageView(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(gif, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        gif.setImageUrl(IMG + "sample.gif?test=frames");

        // the centre colour of each frame shown, in order: three frames, then the first again
        final List<Integer> colors = new ArrayList<Integer>();
        TestSupport.idleUntil(() -> {
            if (frame(gif) != null) {
                // One sample point per frame; repeats of the same frame are counted once.
                int color = frame(gif).getPixel(8, 8);
                if (colors.isEmpty() || colors.get(colors.size() - 1) != color) {
                    colors.add(color);
                }
            }
            // Four changes: three distinct frames, then the loop back to the first.
            return colors.size() == 4;
        });
        stop(gif);
        // The first three colours all differ.
        assertEquals(3, new HashSet<Integer>(colors.subList(0, 3)).size());
        assertEquals(colors.get(0), colors.get(3));
    }

    @Test
    public void photoViewDoubleTapCyclesScaleAndDragMovesZoomedImage() throws Exception {
        final CachePhotoView photo = new CachePhotoView(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(photo, new ViewGroup.LayoutParams(200, 200));
        photo.setImageUrl(IMG + "sample.png?test=zoom");
        TestSupport.idleUntil(() -> photo.getDrawable() instanceof BitmapHolder);
        // Starts at the minimum scale.
        assertEquals(1f, photo.getScale(), 0.01f);

        // double taps: minimum -> medium -> maximum -> minimum, each animated
        float[] expected = {1.75f, 3f, 1f};
        for (float scale : expected) {
            // Downs 150 ms apart make a double tap; the 400 ms idle lets the zoom animation end.
            long t = SystemClock.uptimeMillis();
            touch(photo, t, MotionEvent.ACTION_DOWN, 100, 100);
            touch(photo, t + 50, MotionEvent.ACTION_UP, 100, 100);
            touch(photo, t + 150, MotionEvent.ACTION_DOWN, 100, 100);
            touch(photo, t + 200, MotionEvent.ACTION_UP, 100, 100);
            idle(400);
            assertEquals(scale, photo.getScale(), 0.01f);
        }

        // zoomed twice around the centre the image spans 400 px from -100; a drag moves it, but
        // never past the view's edge
        photo.setScale(2f);
        assertEquals(-100f, translateX(photo), 0.5f);
        drag(photo, 40);
        // 40 px to the right: -100 + 40 = -60.
        assertEquals(-60f, translateX(photo), 0.5f);
        drag(photo, 200);
        // Another 200 px would give 140; it is clamped to 0 so no gap shows at the left edge.
        assertEquals(0f, translateX(photo), 0.5f);
        // Dragging never changes the scale.
        assertEquals(2f, photo.getScale(), 0.01f);

        // another scale type fits the picture again: CENTER shows the 16 px picture as it is, centred
        photo.setScaleType(ImageView.ScaleType.CENTER);
        // Centred in the 200 px view: (200 - 16) / 2 = 92.
        assertEquals(92f, translateX(photo), 0.5f);
        // A new scale type also resets the zoom to 1.
        assertEquals(1f, photo.getScale(), 0.01f);
    }

    @Test
    public void missingImageShowsErrorImageAndIsAskedForAgain() throws Exception {
        String url = IMG + "missing.png?test=error";
        int before = requests("missing.png?test=error");
        // The error image comes from the errorImage attribute.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.errorImage, "@drawable/avatar").build();
        // Each attempt uses a fresh view, and each must reach the server.
        for (int attempt = 1; attempt <= 2; attempt++) {
            final CacheImageView view = new CacheImageView(activity, attrs);
            activity.setContentView(view, new ViewGroup.LayoutParams(100, 100));
            view.setImageUrl(url);
            // Compared by constant state, since each getDrawable call builds a new drawable for
            // the same resource.
            TestSupport.idleUntil(() -> view.getDrawable() != null && view.getDrawable().getConstantState()
                    == activity.getResources().getDrawable(R.drawable.avatar).getConstantState());
            // a failure is not cached: the next view asks the server again
            assertEquals(before + attempt, requests("missing.png?test=error"));
        }
    }

    @Test
    public void gifDecoderReportsFilesItCannotPlay() throws Exception {
        File dir = activity.getCacheDir();
        File cut = write(new File(dir, "cut.gif"), "GIF89a".getBytes("UTF-8")); // cut short after the header
        File text = write(new File(dir, "text.gif"), "not a picture".getBytes("UTF-8"));
        // a GIF header and a 16x16 screen without a global colour table, then the trailer
        File noTable = write(new File(dir, "notable.gif"),
                new byte[] {'G', 'I', 'F', '8', '9', 'a', 16, 0, 16, 0, 0, 0, 0, 0x3b});
        // The last path doesn't exist at all.
        String[] paths = {cut.getPath(), text.getPath(), noTable.getPath(), new File(dir, "absent.gif").getPath()};

        final List<String> errors = Collections.synchronizedList(new ArrayList<String>());
        final List<Bitmap> frames = new ArrayList<Bitmap>();
        GifFrameListener listener = new GifFrameListener() {
            @Override
            public void onImageLoaded(int type, int from, Bitmap bitmap) {
                frames.add(bitmap);
            }

            @Override
            public void onImageError(int type, VolleyError error) {
                // The cause's text names the decoder's exception, which the assertions below look
                // for.
                errors.add(String.valueOf(error.getCause()));
            }

            @Override
            public void reloadImage() {
            }
        };
        for (String path : paths) {
            ImageCache.getInstance().getGifDecoder().submit(new GifDecodeTask(path, null, 0, 0, listener));
        }
        // each is reported in turn: a bad file doesn't end the one decoder thread
        TestSupport.idleUntil(() -> errors.size() == 4);
        assertTrue(errors.get(0), errors.get(0).contains("IllegalArgumentException"));
        assertTrue(errors.get(1), errors.get(1).contains("Not a gif file"));
        assertTrue(errors.get(2), errors.get(2).contains("No Global Color Table"));
        assertTrue(errors.get(3), errors.get(3).contains("FileNotFoundException"));
        // No file yields even a partial frame.
        assertTrue(frames.isEmpty());
    }

    @Test
    public void memoryCacheEvictionHandsBackOnlyBitmapsNoViewShows() {
        CacheConfig config = new CacheConfig(activity, "test-images", "test-images/network");
        config.memoryCacheSize = 100 * 100 * 4; // room for one 100x100 ARGB image
        BitmapPool pool = new BitmapPool(config);
        BitmapHolder shown = holder();
        shown.setDisplayed(true); // a view shows it
        BitmapHolder idle = holder();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 100;
        options.outHeight = 100;
        // Describes a 100x100 decode, as getReusableBitmap sees it before decoding.
        options.inSampleSize = 1;

        pool.put("shown", shown);
        pool.put("idle", idle); // evicts "shown"
        // An evicted entry is gone from the cache even while a view shows it.
        assertNull(pool.getBitmap("shown"));
        assertSame(idle, pool.getBitmap("idle"));
        assertNull(pool.getReusableBitmap(options)); // still drawn, so not reused

        pool.put("next", holder()); // evicts "idle", which nothing shows
        // The evicted bitmap that no view shows can be reused for a decode of the same size.
        assertSame(idle.getBitmap(), pool.getReusableBitmap(options));
        assertNull(pool.getReusableBitmap(options)); // handed out once

        Bitmap recycled = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        recycled.recycle();
        pool.put("recycled", new BitmapHolder(activity.getResources(), recycled));
        // A recycled bitmap is not kept.
        assertNull(pool.getBitmap("recycled"));
    }

    @Test
    public void decodingFitsTheRequestedBoxAndTellsGifApart() throws Exception {
        byte[] splash = Files.readAllBytes(new File("stubs/server/data/img/splash.png").toPath()); // 90x160
        // Fitting 90x160 into 45x45 keeps its shape: 45 high, and 90 * 45 / 160 = 25.3, so 25
        // wide.
        assertSize(25, 45, ImageCache.decodeByteArray(splash, Bitmap.Config.RGB_565, 45, 45, null));
        // A width of 0 leaves only the height to fit: 80 is half of 160, so 45x80.
        assertSize(45, 80, ImageCache.decodeByteArray(splash, Bitmap.Config.RGB_565, 0, 80, null));
        // No box at all gives the full size.
        assertSize(90, 160, ImageCache.decodeByteArray(splash, Bitmap.Config.RGB_565, 0, 0, null));
        // A box larger than the picture never enlarges it.
        assertSize(90, 160, ImageCache.decodeByteArray(splash, Bitmap.Config.RGB_565, 200, 400, null));
        // the config asked for holds when the picture is fitted too
        assertEquals(Bitmap.Config.RGB_565, ImageCache.decodeByteArray(splash, Bitmap.Config.RGB_565, 45, 45, null).getConfig());
        assertEquals(Bitmap.Config.RGB_565,
                ImageCache.decodeFile("stubs/server/data/img/splash.png", Bitmap.Config.RGB_565, 45, 45, null).getConfig());
        assertEquals(Bitmap.Config.RGB_565,
                ImageCache.decodeResource(null, R.drawable.avatar, Bitmap.Config.RGB_565, 20, 20, null).getConfig());

        byte[] gif = Files.readAllBytes(new File("stubs/server/data/img/sample.gif").toPath());
        assertEquals(ImageFormat.GIF, ImageCache.getImageTypeFromBytes(gif));
        assertEquals(ImageFormat.NONE, ImageCache.getImageTypeFromBytes(splash));
        // Two bytes are too short to be recognised as a GIF.
        assertEquals(ImageFormat.NONE, ImageCache.getImageTypeFromBytes(new byte[] {'G', 'I'}));
    }

    /** A GIF whose loop extension asks for one repeat plays its two frames twice, then stops. */
    @Test
    public void gifWithALoopCountStopsAfterItsRepeats() throws Exception {
        // a 1x1 frame shown 20 ms, its pixel colour 0 (LZW codes clear, 0, end)
        byte[] frame = {0x21, (byte) 0xf9, 4, 0, 2, 0, 0, 0, 0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0};
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        gif.write(new byte[] {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0,
                (byte) 0xff, 0, 0, 0, 0, (byte) 0xff, // two colours: red, blue
                0x21, (byte) 0xff, 11, 'N', 'E', 'T', 'S', 'C', 'A', 'P', 'E', '2', '.', '0', 3, 1, 1, 0, 0});
        gif.write(frame);
        frame[20] = 0x4c; // the second frame's pixel is colour 1
        gif.write(frame);
        gif.write(0x3b);
        File file = write(new File(activity.getCacheDir(), "twice.gif"), gif.toByteArray());

        final List<Integer> colors = Collections.synchronizedList(new ArrayList<Integer>());
        GifFrameListener listener = new GifFrameListener() {
            @Override
            public void onImageLoaded(int type, int from, Bitmap bitmap) {
                colors.add(bitmap.getPixel(0, 0));
            }

            @Override
            public void onImageError(int type, VolleyError error) {
            }

            @Override
            public void reloadImage() {
            }
        };
        ImageCache.getInstance().getGifDecoder().submit(new GifDecodeTask(file.getPath(), null, 0, 0, listener));
        // Two frames played twice give four colours.
        TestSupport.idleUntil(() -> colors.size() >= 4);
        // A further second shows that no fifth frame comes: playback stopped after its one repeat.
        final long later = System.currentTimeMillis() + 1000;
        TestSupport.idleUntil(() -> System.currentTimeMillis() > later);
        int red = 0xffff0000;
        int blue = 0xff0000ff;
        assertEquals(Arrays.asList(red, blue, red, blue), colors);
    }

    /** Removable external storage that is away leaves the image cache in the app's own cache. */
    @Test
    public void cacheStaysInTheAppWhileRemovableStorageIsAway() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // Unmounted and removable, so the app's own cache directory must be used.
        ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), true);
        assertEquals(new File(activity.getCacheDir(), "images"), ImageCache.getCacheFile(activity, "images"));
    }

    /** Lets the loader deliver what is in flight before Robolectric clears the main looper. */
    @After
    public void tearDown() throws Exception {
        final ImageLoader loader = ImageCache.getInstance().getImageLoader();
        // Waits until the loader has no pending requests and no batch queued.
        TestSupport.idleUntil(() -> loader.pendingRequests.isEmpty() && loader.batchRunnable == null);
    }

    /** The GIF frame a view shows: a plain bitmap drawable, not the loader's first picture. */
    private static Bitmap frame(CacheImageView view) {
        Drawable d = view.getDrawable();
        // A BitmapHolder is the loader's picture, so it is excluded to leave only decoder frames.
        return d instanceof BitmapDrawable && !(d instanceof BitmapHolder) ? ((BitmapDrawable) d).getBitmap() : null;
    }

    private BitmapHolder holder() {
        return new BitmapHolder(activity.getResources(), Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
    }

    private static void assertSize(int width, int height, Bitmap bitmap) {
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    private static File write(File file, byte[] data) throws Exception {
        return Files.write(file.toPath(), data).toFile();
    }

    private static int requests(String image) {
        // Counts the exact GET line, so each test's query string keeps its requests apart.
        return Collections.frequency(StandInServer.log(), "GET " + IMG + image);
    }

    private static void idle(long millis) {
        // Advances the main looper's clock and runs what falls due; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Detaches the view, which stops its GIF: the one decoder thread plays one GIF at a time. */
    private static void stop(View view) {
        ((ViewGroup) view.getParent()).removeView(view);
    }

    private static void touch(View view, long time, int action, float x, float y) {
        // A one-finger event at (x, y) whose down time equals its event time.
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A slow drag to the right, too slow to fling. */
    private static void drag(View view, float dx) {
        long t = SystemClock.uptimeMillis();
        touch(view, t, MotionEvent.ACTION_DOWN, 20, 100);
        // 40 px over 500 ms is 80 px/s, too slow to fling.
        touch(view, t + 500, MotionEvent.ACTION_MOVE, 20 + dx, 100);
        touch(view, t + 2000, MotionEvent.ACTION_UP, 20 + dx, 100);
    }

    private static float translateX(CachePhotoView photo) {
        float[] values = new float[9];
        photo.getImageMatrix().getValues(values);
        // The horizontal offset of the picture's left edge, in view pixels.
        return values[Matrix.MTRANS_X];
    }
}
