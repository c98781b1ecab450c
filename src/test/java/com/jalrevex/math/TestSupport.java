package com.jalrevex.math;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Shared by the tests and the start: the stand-in server, idling the main looper until a result
 * is there (Volley and AsyncTask work on real threads), and reading a screen's texts.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void startServer() {
        StandInServer.start();
    }

    /** Idles the main looper, its clock going on with real time, until done answers true; fails after 30 s. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        // Thirty seconds of real time, however far the looper clock has moved.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // This moves the looper clock 20 ms and runs whatever was posted by then.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.call()) {
                return;
            }
            // The deadline is checked after done, so a result that lands at the last moment still
            // passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for a result");
            }
            // Idling alone does not move real time. The sleep lets the background threads go on.
            Thread.sleep(20);
        }
    }

    /** The intent that the activity started next, after idling for it. */
    public static Intent nextStarted(final Activity activity) throws Exception {
        // This is a one-element array because the anonymous class cannot assign a captured local.
        final Intent[] next = new Intent[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Robolectric takes the intent off the queue, so a later call will not see it
                // again.
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Builds, creates, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws Exception {
        // The intent must name its component. An implicit intent has none, and this throws.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start, post-create and resume, and makes the activity visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Invisible and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // Depth first: a group's own text comes before its children's.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
