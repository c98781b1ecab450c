package com.jalrevex.math.ui;

import android.content.Intent;
import android.os.Bundle;

import cn.homeworks.yscompany.R;

import com.jalrevex.math.JalrevexApplication;
import com.zyt.common.BaseActivity;

/**
 * The "no network" page: retry, open the Wi-Fi settings, go to the camera or the typed input, or
 * close. Retrying, or coming back from the Wi-Fi settings, closes it once the network is back.
 */
public class ErrorActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);
        findView(R.id.btn_retry).setOnClickListener(new ErrorRetryListener(this));
        findView(R.id.btn_wifi).setOnClickListener(new WifiSettingsListener(this));
        findView(R.id.btn_camera).setOnClickListener(new OpenCameraListener(this));
        findView(R.id.btn_input).setOnClickListener(new OpenInputListener(this));
        findView(R.id.btn_close).setOnClickListener(new FinishListener(this));
    }

    /**
     * Closes the page when the network is available again.
     */
    void retry() {
        // While still offline nothing happens, and the page stays open.
        if (JalrevexApplication.getInstance().isNetworkAvailable()) {
            finish();
            // Slides out in the reverse direction of opening.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 marks the return from the Wi-Fi settings. The result code is ignored;
        // only the current network state decides.
        if (requestCode == 1) {
            retry();
        }
    }
}
