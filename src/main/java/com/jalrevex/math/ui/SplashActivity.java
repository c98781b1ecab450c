/*
 * Launcher screen. onCreate adds the cached splash image to the flipper when a version is stored
 * and the file decodes. It then schedules the flip task and asks the server for a splash newer
 * than the stored version. The flip and finish tasks are kept in fields so onDestroy can remove
 * them. endSplash opens MainActivity at most once, however many paths reach it.
 */
package com.jalrevex.math.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import cn.homeworks.yscompany.R;

import com.jalrevex.math.api.ApiClient;
import com.zyt.common.BaseActivity;

/**
 * The launcher: shows the placeholder, flips to the downloaded splash image when there is one,
 * then opens the main screen. A tap skips the splash. Meanwhile it asks for a newer splash image.
 */
public class SplashActivity extends BaseActivity implements View.OnClickListener {

    ViewFlipper splashFlipper;
    Runnable flipTask;
    Runnable afterFlipTask;
    private boolean ended;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        splashFlipper = (ViewFlipper) findView(R.id.splash_flipper);
        splashFlipper.setOnClickListener(this);

        // 0, the default when nothing is stored, skips the image; the same number is sent to the
        // server as the current version.
        int version = getPreferences().getInt("splash_version", 0);
        if (version > 0) {
            Bitmap image = BitmapFactory.decodeFile(SplashImageDownloader.getImageFile().getPath());
            // decodeFile gives null for a missing or unreadable file, so the flipper then holds
            // only the placeholder.
            if (image != null) {
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageBitmap(image);
                splashFlipper.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        flipTask = new SplashFlipTask(this);
        afterFlipTask = new SplashFinishTask(this);
        // The flip runs 1500 ms after creation unless a tap or destruction comes first.
        splashFlipper.postDelayed(flipTask, 1500L);

        ApiClient api = ApiClient.getInstance();
        api.getRequestQueue().add(api.getSplash(String.valueOf(version), new SplashResponseListener()));
    }

    @Override
    public void onClick(View v) {
        // A tap runs the cleanup at once instead of waiting for the scheduled flip.
        new SplashCleanupTask(this).run();
    }

    /**
     * Opens the main screen and closes the splash, once.
     */
    void endSplash() {
        // The flag stops a second start of MainActivity when a tap and a scheduled task both get
        // here.
        if (!ended) {
            ended = true;
            startActivity(new Intent(this, MainActivity.class));
            finish();
            // Called right after finish() so the fade replaces the default transition.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    protected void onDestroy() {
        // Pending tasks are removed so they cannot run against a destroyed activity.
        splashFlipper.removeCallbacks(flipTask);
        splashFlipper.removeCallbacks(afterFlipTask);
        super.onDestroy();
    }
}
