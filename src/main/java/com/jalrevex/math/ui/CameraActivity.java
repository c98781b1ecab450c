/*
 * Runs photo capture and cropping in one container. CaptureFragment is shown first. A captured
 * image, from a content URI or raw JPEG bytes, is decoded at screen size into the bitmap field,
 * and then CropFragment is shown. The fragments read the shared bitmap and the sample size it was
 * decoded with through getBitmap and getSampleSize. When cropping finishes, the file is queued for
 * upload and ResultActivity opens with it, and every finish schedules a save of the daily report.
 */
package com.jalrevex.math.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.homeworks.yscompany.R;

import com.jalrevex.math.JalrevexApplication;
import com.jalrevex.math.analysis.DailyReportManager;
import com.jalrevex.math.util.FileUtils;
import com.jalrevex.math.util.UploadManager;
import com.zyt.common.BaseActivity;
import com.zyt.common.ResumableFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 相机Activity
 */
public class CameraActivity extends BaseActivity implements CropCallback, CaptureCallback {

    private int sampleSize;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        Fragment fragment = CaptureFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, "CaptureFragment")
                .commit();
    }

    @Override
    public void onBackPressed() {
        // Assumes the fragment in the container is a ResumableFragment. Only when it does not
        // consume back does the activity go back, with a slide-out animation.
        ResumableFragment currentFragment = (ResumableFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if(!currentFragment.onFragmentBackPressed()) {
            onActivityBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    @Override
    public boolean onActivityBackPressed() {
        super.onBackPressed();
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        DailyReportManager.getInstance().scheduleSave();
    }

    @Override
    public String createFileName(boolean portrait) {
        StringBuilder sb = new StringBuilder();
        // Produces "a<yyyyMMddHHmmss>_<deviceId>_<versionName>_<1|0>.jpg", where the last field is
        // 1 for portrait captures.
        sb.append("a").append(new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(System.currentTimeMillis()))
                .append("_").append(JalrevexApplication.getInstance().getDeviceIdentifier()).append("_")
                .append(JalrevexApplication.getInstance().getVersionName()).append("_")
                .append(portrait ? "1" : "0").append(".jpg");
        return sb.toString();
    }

    /**
     * Returns the target size along one axis (win) for an image of width×height, bounded by the
     * screen size on the other axis (winOther). If both screen sizes are 0 it keeps the image
     * size. If only win is 0 it follows the aspect ratio from winOther. If only winOther is 0 it
     * returns win. Otherwise it returns win unless the other axis would then overflow. For
     * example, a 3000×4000 image on a 1080×1920 screen gives 1080 for width. The height call
     * (1920, 1080, 4000, 3000) has scale 0.75, and 1920×0.75=1440 > 1080, so it returns
     * 1080/0.75=1440.
     */
    private static int scaleDimension(int win, int winOther, int width, int height) {
        int w = win;
        if (win == 0 && winOther == 0)
            w = width;
        else if (win == 0)
            w = (int) ((double) winOther / height * width);
        else if (winOther != 0) {
            double scale = (double) height / width;
            if (win * scale > winOther)
                w = (int) ((double) winOther / scale);
        }
        return w;
    }

    /**
     * Picks the largest power of two not above the smaller of the two shrink ratios, so the
     * subsampled image stays at least as big as the target on both axes. For example, 3000×4000 to
     * 1080×1440 gives ratios 2.78 and 2.78, so the result is 2. An image already smaller than the
     * target gives 1.
     */
    private static int computeSampleSize(int outWidth, int outHeight, int targetWidth, int targetHeight) {
        double scaleH = (double) outWidth / targetWidth;
        double scaleV = (double) outHeight / targetHeight;

        float sampleSize = 1.0F;
        double scale = Math.min(scaleH, scaleV);
        while (sampleSize * 2 <= scale)
            sampleSize *= 2;

        return (int) sampleSize;
    }

    Bitmap decodeBytesScaled(byte[] jpegData) {
        int wPixels = getResources().getDisplayMetrics().widthPixels;
        int hPixels = getResources().getDisplayMetrics().heightPixels;

        // try bounds only
        BitmapFactory.Options bo = new BitmapFactory.Options();
        bo.inJustDecodeBounds = true;
        // The bounds-only pass reads just outWidth and outHeight into bo, without allocating
        // pixels.
        BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, bo);

        // get desired width / height
        int width = bo.outWidth;
        int height = bo.outHeight;
        int targetWidth = scaleDimension(wPixels, hPixels, width, height);
        int targetHeight = scaleDimension(hPixels, wPixels, height, width);

        bo.inJustDecodeBounds = false;
        // The same options object is reused for the real decode, so bounds mode must be switched
        // off first.
        bo.inSampleSize = computeSampleSize(width, height, targetWidth, targetHeight);

        Bitmap source = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, bo);

        // Subsampling only reaches powers of two. In the example above, 1500×2000 is still over
        // 1080×1440, so it is resized to the exact target and the larger bitmap is recycled to
        // free its memory at once.
        if (source != null && (source.getWidth() > targetWidth || source.getHeight() > targetHeight)) {
            Bitmap scaled = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, true);
            source.recycle();
            source = scaled;
        }

        // Records only the power-of-two subsample factor, not the extra resize; getSampleSize
        // hands this value to the fragments.
        sampleSize = bo.inSampleSize;
        return source;
    }

    /**
     * Same two-pass decode as decodeBytesScaled, but reads the image from a file path.
     */
    Bitmap decodeFileScaled(String path) {
        int wPixels = getResources().getDisplayMetrics().widthPixels;
        int hPixels = getResources().getDisplayMetrics().heightPixels;

        // try bounds only
        BitmapFactory.Options bo = new BitmapFactory.Options();
        bo.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bo);

        // get desired width / height
        int width = bo.outWidth;
        int height = bo.outHeight;
        int targetWidth = scaleDimension(wPixels, hPixels, width, height);
        int targetHeight = scaleDimension(hPixels, wPixels, height, width);

        bo.inJustDecodeBounds = false;
        bo.inSampleSize = computeSampleSize(width, height, targetWidth, targetHeight);

        Bitmap source = BitmapFactory.decodeFile(path, bo);

        if (source != null && (source.getWidth() > targetWidth || source.getHeight() > targetHeight)) {
            Bitmap scaled = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, true);
            source.recycle();
            source = scaled;
        }

        sampleSize = bo.inSampleSize;
        return source;
    }

    @Override
    public void onCropFinished(boolean isGray, String filePath) {
        // Starts uploading the cropped file with 1 for grayscale and 0 otherwise, before leaving
        // for the result screen.
        UploadManager.getInstance().startUpload(filePath, isGray ? 1 : 0);

        Intent i = new Intent(getActivityContext(), ResultActivity.class);
        // With flag-new-result the result opens in a separate task; otherwise an existing
        // ResultActivity above it in the task is cleared.
        if (getIntent().getBooleanExtra("flag-new-result", false)) {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        } else {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        i.putExtra("ocr_result", true);
        i.putExtra("search_key", "");
        i.putExtra("subjectID", 0);
        i.putExtra("args-image-path", filePath);
        i.putExtra("search_data_type", 3);
        i.setAction(Intent.ACTION_SEND);
        startActivity(i);
        finish();
    }

    @Override
    public void onImageCaptured(Uri imageUri, byte[] imageData) {
        if (imageUri != null) {
            // A URI whose file does not exist ends the capture here, and the crop screen is not
            // shown.
            String path = FileUtils.getRealPathFromUri(imageUri, this);
            if (!new File(path).exists())
                return;
            bitmap = decodeFileScaled(path);
        } else {
            bitmap = decodeBytesScaled(imageData);
        }
        showCropFragment();
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void showCaptureFragment() {
        // On the first call the capture fragment is added to the back stack. Otherwise the top
        // back-stack entry is popped, and the existing capture fragment is told to resume.
        Fragment existing = getSupportFragmentManager().findFragmentByTag("CaptureFragment");
        if (existing == null) {
            Fragment fragment = CaptureFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment, "CaptureFragment")
                    .addToBackStack("CameraActivity")
                    .commit();
        } else {
            getSupportFragmentManager().popBackStack();
            ((ResumableFragment)existing).onFragmentResume();
        }
    }

    private void showCropFragment() {
        Fragment existing = getSupportFragmentManager().findFragmentByTag("CropFragment");
        if (existing == null) {
            Fragment fragment = CropFragment.newInstance();
            getSupportFragmentManager().beginTransaction().
                    add(R.id.container, fragment, "CropFragment")
                    .addToBackStack("CameraActivity")
                    .commit();
            // Assumes the capture fragment is still present under its tag; it is paused while the
            // crop fragment is on top.
            CaptureFragment captureFragment = (CaptureFragment) getSupportFragmentManager().findFragmentByTag("CaptureFragment");
            captureFragment.onFragmentPause();
        } else {
            // The crop fragment already exists, so the top back-stack entry is popped and the crop
            // fragment is told to resume.
            getSupportFragmentManager().popBackStack();
            ((ResumableFragment)existing).onFragmentResume();
        }
    }

    @Override
    public int getSampleSize() {
        return sampleSize;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }
}
