/*
 * Shows a search result on a swipeable screen, answering the ResultFragment's SearchHost queries
 * from intent extras. getQuestionBitmap decodes the question image, downsampled and scaled to fit
 * the screen width and a fixed height. It records the size it aimed for in displaySize, which
 * getImageWidth and getImageHeight report. onNewIntent swaps in the new intent and reloads the
 * fragment so the getters read the new extras.
 */
package com.jalrevex.math.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import cn.homeworks.yscompany.R;

import com.zyt.common.util.StringUtils;

import java.io.File;

public class ResultActivity extends SwipableActivity implements SearchHost {

    private ResultFragment resultFragment;
    private final int[] displaySize = new int[2];

    /**
     * Fits one dimension of the source into the view while keeping its aspect ratio, and is called
     * once per axis with the arguments swapped. For a 1080x600 view and a 2000x1000 source, width
     * gives 1080 because 1080*0.5 fits in 600; height starts at 600, but 600*2 exceeds 1080, so it
     * becomes 540.
     */
    private static int computeTargetSize(int viewSize1, int viewSize2, int srcSize1, int srcSize2) {
        int targetSize;

        if (viewSize1 == 0 && viewSize2 == 0) {
            targetSize = srcSize1;
        } else if (viewSize1 == 0) {
            // Only the other bound is known, so the source is scaled by that bound's ratio.
            targetSize = (int)((double)viewSize2 / srcSize2 * srcSize1);
        } else if (viewSize2 == 0) {
            targetSize = viewSize1;
        } else {
            targetSize = viewSize1;
            double widthRatio = (double) srcSize2 / srcSize1;
            if (targetSize * widthRatio > viewSize2) {
                targetSize = (int) (viewSize2 / widthRatio);
            }
        }

        return targetSize;
    }

    // Largest power of two that does not exceed the smaller source/target ratio
    private static int computeSampleSize(int srcWidth, int srcHeight, int targetWidth, int targetHeight) {
        // A 4000x2000 source with a 1080x540 target gives a ratio of 3.7, so the loop stops at 2;
        // at 2000x1000 the ratio is 1.85 and the sample size stays 1.
        double min = Math.min((double) srcWidth / targetWidth, (double) srcHeight / targetHeight);
        float sampleSize;
        for (sampleSize = 1.0F; sampleSize * 2.0F <= min; sampleSize *= 2.0F) {}
        return (int) sampleSize;
    }

    @Override
    public boolean isSearchFinished() {
        final String srcUrl = getSrcUrl();
        if (StringUtils.isEmpty(srcUrl)) return false;

        // The search counts as finished only when the image path contains "_1.jpg"; an empty path
        // is never finished.
        return srcUrl.contains("_1.jpg");
    }

    @Override
    public int getSubjectId() {
        return getIntent().getIntExtra("subjectID", 0);
    }

    @Override
    public String getSearchKey() {
        return getIntent().getStringExtra("search_key");
    }

    @Override
    public String getSrcUrl() {
        return getIntent().getStringExtra("args-image-path");
    }

    @Override
    public String getRawImagePath() {
        return getIntent().getStringExtra("args-raw-image-path");
    }

    @Override
    public boolean isFromHistory() {
        return getIntent().getBooleanExtra("isHistory", false);
    }

    @Override
    public int getSearchDataType() {
        return getIntent().getIntExtra("search_data_type", 0);
    }



    @Override
    public Bitmap getQuestionBitmap() {
        final String imagePath = getSrcUrl();

        Bitmap target = null;
        // The bounding box is the full screen width and a fixed height from resources.
        int maxWidth = getResources().getDisplayMetrics().widthPixels;
        int maxHeight = getResources().getDimensionPixelSize(R.dimen.search_image_height);

        if (TextUtils.isEmpty(imagePath)) {
            displaySize[0] = maxWidth;
            displaySize[1] = maxHeight;
            return target;
        }

        File imgPath = new File(imagePath);
        // With no path or no file, null is returned and the display size falls back to the full
        // bounding box.
        if (imgPath == null || !imgPath.exists()) {
            displaySize[0] = maxWidth;
            displaySize[1] = maxHeight;
            return target;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the image size, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;

        int targetWidth = computeTargetSize(maxWidth, maxHeight, outWidth, outHeight);
        int targetHeight = computeTargetSize(maxHeight, maxWidth, outHeight, outWidth);

        options.inJustDecodeBounds = false;
        options.inSampleSize = computeSampleSize(outWidth, outHeight, targetWidth, targetHeight);
        Bitmap hiResImage = BitmapFactory.decodeFile(imagePath, options);

        // A decode that yields null is returned as null, yet the target size is still recorded;
        // the bitmap is scaled only when it exceeds the target on either axis, and the larger one
        // is recycled.
        if (hiResImage == null || (hiResImage.getWidth() <= targetWidth && hiResImage.getHeight() <= targetHeight)) {
            target = hiResImage;
        } else {
            target = Bitmap.createScaledBitmap(hiResImage, targetWidth, targetHeight, true);
            hiResImage.recycle();
        }

        // getImageWidth and getImageHeight return these sizes, so they only hold the image size after
        // getQuestionBitmap has run.
        displaySize[0] = targetWidth;
        displaySize[1] = targetHeight;

        return target;
    }

    @Override
    public int getOcrImageWidth() {
        // Returns the "ocr_img_width" extra; getOcrImageHeight likewise returns the height.
        return getIntent().getIntExtra("ocr_img_width", 0);
    }

    @Override
    public int getOcrImageHeight() {
        return getIntent().getIntExtra("ocr_img_height", 0);
    }

    @Override
    public int getImageWidth() {
        return displaySize[0];
    }

    @Override
    public int getImageHeight() {
        return displaySize[1];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        setupSwipe();
        // Looked up by tag from the layout; onNewIntent assumes it was found.
        resultFragment = (ResultFragment) getSupportFragmentManager().findFragmentByTag("ResultFragment");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The intent is replaced before reloading so every extra getter reads the new values.
        setIntent(intent);
        resultFragment.loadContent(true);
    }
}
