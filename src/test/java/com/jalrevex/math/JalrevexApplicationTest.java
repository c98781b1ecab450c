/*
 * Checks that starting the application fetches tokens for the device id from StandInServer and
 * stores one of them in the shared preferences with the time of the update. It also checks that a
 * later start fetches again only when the stored token is empty or its update time is more than
 * five days old. Each case sets its own serial as the Settings.Secure ANDROID_ID, calls onCreate
 * again, and idles the main looper until the server's log and the preferences show the expected
 * result.
 */
package com.jalrevex.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * The tokens refreshed at start. Robolectric's device has no id, so each case gives it one and
 * starts the application again.
 */
@RunWith(RobolectricTestRunner.class)
public class JalrevexApplicationTest {

    private JalrevexApplication app;
    private SharedPreferences prefs;
    /**
     * The serial comes from System.nanoTime in each setUp, so it differs between tests. This keeps
     * tokensGiven from counting log lines that an earlier test left under another id.
     */
    private String serial;

    @Before
    public void setUp() {
        TestSupport.startServer();
        app = JalrevexApplication.getInstance();
        prefs = app.getPreferences();
        serial = "tstart" + System.nanoTime();
    }

    private void giveDeviceId() {
        // tokensGiven filters the server's log by this value, so a token only counts once the
        // device reports this id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, serial);
    }

    /** The tokens the stand-in gave this device so far. */
    private List<String> tokensGiven() {
        List<String> tokens = new ArrayList<String>();
        for (String line : StandInServer.log()) {
            // The serial is "tstart" followed by digits, so it can go into the regex without
            // quoting. The pattern matches lines such as "jytoken tstart42: abc" or "ocrtoken
            // tstart42: abc".
            if (line.matches("(ocr|jy)token " + serial + ": .*")) {
                // Keeps the text after the first ": ", so "jytoken tstart42: abc" gives "abc".
                tokens.add(line.substring(line.indexOf(": ") + 2));
            }
        }
        return tokens;
    }

    @Test
    public void startStoresFreshTokens() throws Exception {
        // This is taken before onCreate, so any update time stored by this start must be at least
        // this value.
        long before = System.currentTimeMillis();
        giveDeviceId();
        app.onCreate();
        // Two matching log lines, of either kind, plus a stored uid mean the start's requests have
        // been answered.
        TestSupport.idleUntil(() -> tokensGiven().size() == 2 && prefs.contains("uid"));
        TestSupport.idleUntil(() -> tokensGiven().contains(prefs.getString("token", "")));
        assertTrue(prefs.getLong("token_update_time", 0) >= before);
    }

    @Test
    public void tokensRefreshedWhenEmptyOrOlderThanFiveDays() throws Exception {
        // One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
        long day = 86400000L;
        // no device id: the server refuses and the old token stays
        prefs.edit().putString("token", "old").putLong("token_update_time", 0).commit();
        app.onCreate();
        // Waiting for the request in the log and then sleeping and idling gives the reply time to
        // arrive and its callback time to run before the preferences are checked.
        TestSupport.idleUntil(() -> StandInServer.log().contains("POST https://www.homework-app.example/security/jytoken"));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("old", prefs.getString("token", ""));
        // The default of -1 tells a stored 0 apart from a missing key.
        assertEquals(0, prefs.getLong("token_update_time", -1));

        giveDeviceId();
        // Five days minus one minute ago is just under the limit, so this start must give no
        // token.
        prefs.edit().putString("token", "kept").putLong("token_update_time", System.currentTimeMillis() - 5 * day + 60000).commit();
        app.onCreate();
        // There is no event to wait for here, so the test idles, sleeps and idles again to let any
        // request that was started reach the log.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, tokensGiven().size());
        assertEquals("kept", prefs.getString("token", ""));

        // Five days plus one minute ago is just over the limit, so two tokens must now appear for
        // this serial.
        prefs.edit().putLong("token_update_time", System.currentTimeMillis() - 5 * day - 60000).commit();
        app.onCreate();
        TestSupport.idleUntil(() -> tokensGiven().size() == 2 && tokensGiven().contains(prefs.getString("token", "")));

        // An empty token with a fresh time must also trigger a fetch. The log is not cleared, so
        // the count rises from 2 to 4.
        prefs.edit().putString("token", "").putLong("token_update_time", System.currentTimeMillis()).commit();
        app.onCreate();
        TestSupport.idleUntil(() -> tokensGiven().size() == 4 && tokensGiven().contains(prefs.getString("token", "")));
    }
}
