/*
 * Lets the user frame a photo owned by the CropCallback host and saves the framed part. The bitmap
 * is shown again on view creation and on every resume. crop maps the mask's rectangle into bitmap
 * pixels, clamps it to the bitmap, copies that region and gives it to a CompressTask with a file
 * in the camera folder. The cropping flag blocks further crops until the task ends through
 * onCompressed or its failure path. The result is always reported with isGray false.
 */
package com.jalrevex.math.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.homeworks.yscompany.R;

import com.jalrevex.math.util.FileUtils;
import com.jalrevex.math.widget.ImageCropMaskView;
import com.zyt.common.ResumableFragment;

import java.io.File;

/**
 * Shows the photo under the crop mask. "Done" crops the photo to the mask and saves it as a JPEG
 * in the camera folder, then hands the path on; "retake" goes back to the camera.
 */
public class CropFragment extends ResumableFragment implements View.OnClickListener {

    CropCallback callback;
    private ImageCropMaskView maskView;
    /**
     * True from the start of a crop until CompressTask ends, and reset on resume; CompressTask
     * clears it on failure.
     */
    boolean cropping;

    static CropFragment newInstance() {
        return new CropFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callback = (CropCallback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_crop, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        maskView = (ImageCropMaskView) findView(R.id.crop_view);
        findView(R.id.btn_retake).setOnClickListener(this);
        findView(R.id.btn_crop).setOnClickListener(this);
        maskView.setImageBitmap(callback.getBitmap());
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        cropping = false;
        // maskView is still null if the fragment resumes before its view is created.
        if (maskView != null) {
            maskView.setImageBitmap(callback.getBitmap());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_retake) {
            // The host's bitmap is cleared first, so crop() does nothing until a new photo is set.
            callback.setBitmap(null);
            callback.showCaptureFragment();
        } else {
            crop();
        }
    }

    private void crop() {
        Bitmap source = callback.getBitmap();
        // No photo, or a crop already running: a second tap is ignored.
        if (source == null || cropping) {
            return;
        }
        // Maps the mask's rectangle from view coordinates into bitmap pixels.
        RectF r = maskView.mapToBitmap(new RectF(maskView.getCropLeft(), maskView.getCropTop(),
                maskView.getCropLeft() + maskView.getCropWidth(), maskView.getCropTop() + maskView.getCropHeight()));
        // Clamped to the bitmap: a mapped rect (-10, 20, 1100, 500) on a 1000×800 bitmap gives
        // left 0, top 20, width 1000, height 480.
        int left = Math.max(0, (int) r.left);
        int top = Math.max(0, (int) r.top);
        int width = Math.min(source.getWidth(), (int) r.right) - left;
        int height = Math.min(source.getHeight(), (int) r.bottom) - top;
        // A mask lying wholly outside the bitmap gives no area, and nothing is saved.
        if (width <= 0 || height <= 0) {
            return;
        }
        cropping = true;
        Bitmap cropped = Bitmap.createBitmap(source, left, top, width, height);
        // The file name is chosen as portrait when height ≥ width; the 1000×480 example above
        // counts as landscape.
        File file = new File(FileUtils.getCameraDir(getActivityContext()), callback.createFileName(height >= width));
        new CompressTask(this, cropped, file.getPath()).start();
    }

    /**
     * The cropped photo is saved.
     */
    void onCompressed(String path) {
        cropping = false;
        // The task can finish after the fragment is detached; in that case the host is not called.
        if (callback != null && isAdded()) {
            callback.onCropFinished(false, path);
        }
    }
}
