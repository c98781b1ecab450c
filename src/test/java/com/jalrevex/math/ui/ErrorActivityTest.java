/*
 * Checks the no-network page that a typed search opens while the connectivity manager reports no
 * active network. setUp starts the server, keeps the current network info and then clears it, so
 * searchOffline sees the device offline. One test restores the kept network to see the page close.
 * The page's buttons are checked by the intents they start and by whether the activity is
 * finishing.
 */
package com.jalrevex.math.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.homeworks.yscompany.R;

import com.jalrevex.math.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The no-network page, opened as a typed search opens it: retry, Wi-Fi settings, camera, typed
 * input and close.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorActivityTest {

    private ConnectivityManager connectivity;
    /**
     * The active network from before the test, kept so that it can be restored later.
     */
    private NetworkInfo network;

    @Before
    public void setUp() {
        TestSupport.startServer();
        connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        network = connectivity.getActiveNetworkInfo();
        // Clearing the active network makes every connectivity check in the test report offline
        // until it is set back.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    private static ErrorActivity searchOffline() throws Exception {
        // The typed search opens the error page with no_network, while the input screen stays open
        // and keeps its text.
        InputActivity input = InputActivityTest.open();
        input.searchInput.setText("x+1=2");
        input.findViewById(R.id.btn_search).performClick();
        Intent next = shadowOf(input).getNextStartedActivity();
        assertEquals(ErrorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("no_network", next.getStringExtra("error_code"));
        assertFalse(input.isFinishing());
        assertEquals("x+1=2", input.searchInput.getText().toString());
        return TestSupport.launch(next);
    }

    @Test
    public void noNetworkPageOffersItsWaysOn() throws Exception {
        ErrorActivity error = searchOffline();
        assertTrue(TestSupport.texts(error.getWindow().getDecorView()).contains(error.getString(R.string.error_no_network)));

        error.findViewById(R.id.btn_camera).performClick();
        assertEquals(CameraActivity.class.getName(), shadowOf(error).getNextStartedActivity().getComponent().getClassName());
        error.findViewById(R.id.btn_input).performClick();
        Intent input = shadowOf(error).getNextStartedActivity();
        assertEquals(InputActivity.class.getName(), input.getComponent().getClassName());
        // The input button asks for the math keypad to be shown.
        assertTrue(input.getBooleanExtra("isShowMathKeypad", false));
        assertFalse(error.isFinishing());
        // Only close finishes the page; the camera and input buttons leave it open.
        error.findViewById(R.id.btn_close).performClick();
        assertTrue(error.isFinishing());
    }

    @Test
    public void pageClosesOnlyOnceNetworkIsBack() throws Exception {
        ErrorActivity error = searchOffline();
        // Retry while still offline keeps the page open.
        error.findViewById(R.id.btn_retry).performClick();
        assertFalse(error.isFinishing());

        // back from the Wi-Fi settings: still offline stays, online closes
        error.findViewById(R.id.btn_wifi).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(error).getNextStartedActivityForResult();
        assertEquals("android.settings.WIFI_SETTINGS", settings.intent.getAction());
        assertEquals(1, settings.requestCode);
        // The page checks the network on each result for request code 1, whatever the result code:
        // while offline it stays, and once online it finishes.
        shadowOf(error).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertFalse(error.isFinishing());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        shadowOf(error).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(error.isFinishing());

        // A fresh page, launched with the network back, closes on its first retry.
        ErrorActivity again = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), ErrorActivity.class));
        again.findViewById(R.id.btn_retry).performClick();
        assertTrue(again.isFinishing());
    }
}
