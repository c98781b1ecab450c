/*
 * Robolectric tests of the launch flow: each test starts the launcher activity through startApp,
 * then checks its hand-over to MainActivity and the splash image kept for later starts. setUp
 * starts the test server and reads the preferences where "splash_version" records which image is
 * stored. The first test relies on that record and the downloaded file moving to version 2 between
 * its two starts. The last test feeds JSON replies straight to SplashResponseListener.
 */
package com.jalrevex.math.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.jalrevex.math.JalrevexApplication;
import com.jalrevex.math.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import standin.StandInServer;

/**
 * The start: the splash hands over to the main screen, and a newer splash image is fetched and
 * shown on the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        TestSupport.startServer();
        // These are the application's own preferences, so the tests read and seed the same
        // "splash_version" value the app writes.
        prefs = JalrevexApplication.getInstance().getPreferences();
    }

    private static SplashActivity startApp() {
        // setup() runs create, start and resume, so the returned splash is fully running; the
        // launcher intent matches how the host starts the app.
        return Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    @Test
    public void splashOpensMainAndStoresNewImageForNextStart() throws Exception {
        SplashActivity splash = startApp();
        // No image is stored yet, so the flipper holds only the placeholder.
        assertEquals(1, splash.splashFlipper.getChildCount());
        Intent next = TestSupport.nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The download finishes off the test's flow, so idleUntil polls until the stored version
        // reaches 2; the stored file's length must then equal the served splash.png.
        TestSupport.idleUntil(() -> prefs.getInt("splash_version", 0) == 2);
        File stored = SplashImageDownloader.getImageFile();
        assertEquals(new File("stubs/server/data/img/splash.png").length(), stored.length());

        // the next start shows the stored image after the placeholder
        SplashActivity again = startApp();
        // Second start: placeholder plus stored image gives two children, and after 1600 ms the
        // flipper has moved on to child 1, the image.
        assertEquals(2, again.splashFlipper.getChildCount());
        ImageView image = (ImageView) again.splashFlipper.getChildAt(1);
        assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(1, again.splashFlipper.getDisplayedChild());
        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void tapSkipsSplashAndMainOpensOnce() throws Exception {
        SplashActivity splash = startApp();
        // A tap starts MainActivity at once; idling 2500 ms afterwards confirms the timed
        // hand-over does not start it a second time.
        splash.splashFlipper.performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void splashImageFetchedOnlyWhenNewerAndKeptOnlyWhenDownloaded() throws Exception {
        prefs.edit().putInt("splash_version", 2).commit();
        // The nanoTime tag makes both URLs unique to this run, so the log checks match only this
        // test's requests.
        String tag = "?t=" + System.nanoTime();
        String same = "http://www.homework-app.example/img/sample.gif" + tag;
        String missing = "http://www.homework-app.example/img/missing.png" + tag;
        // The first reply repeats the stored version 2 and must not be fetched; the second offers
        // version 3 at an image the server lacks.
        new SplashResponseListener().onResponse(new JSONObject()
                .put("result", 1).put("splash", same).put("version", 2));
        new SplashResponseListener().onResponse(new JSONObject()
                .put("result", 1).put("splash", missing).put("version", 3));
        // Wait until the missing image is requested, then idle the main looper, sleep and idle
        // again so the failed download's follow-up work runs before the asserts.
        TestSupport.idleUntil(() -> StandInServer.log().contains("GET http://www.homework-app.example/img/missing.png" + tag));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // The version stays 2 because the failed download is not recorded, and sample.gif is never
        // requested.
        assertEquals(2, prefs.getInt("splash_version", 0));
        assertFalse(StandInServer.log().contains("GET http://www.homework-app.example/img/sample.gif" + tag));
    }
}
