/*
 * Lets the user take a photo with the system camera or pick one from the gallery, then passes the
 * result to the hosting CaptureCallback. Before starting the camera it tries to create an empty
 * MediaStore image for the camera to write into, and later reads the full JPEG back from it. If
 * that entry could not be made, it uses the thumbnail Bitmap that the camera returns in its result
 * extras and encodes it as JPEG. A picked image is passed on as its Uri without being read.
 * Cancelled or empty results deliver nothing.
 */
package com.jalrevex.math.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.homeworks.yscompany.R;

import com.zyt.common.ResumableFragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Takes a photo through the platform camera, or picks one from the gallery, and hands it to the
 * {@link CaptureCallback}.
 */
public class CaptureFragment extends ResumableFragment implements View.OnClickListener {

    /**
     * The two request codes tell onActivityResult whether the result comes from the camera or from
     * the gallery.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_PICK = 2;

    private CaptureCallback callback;
    /** Where the camera writes the photo; null when the camera returns only a thumbnail. */
    private Uri photoUri;

    static CaptureFragment newInstance() {
        return new CaptureFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Unchecked cast: a host that does not implement CaptureCallback fails here with a
        // ClassCastException.
        callback = (CaptureCallback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_capture, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(R.id.btn_take_photo).setOnClickListener(this);
        findView(R.id.btn_pick_image).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_take_photo) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            try {
                // Creates an empty image entry for the camera to write into; any runtime failure
                // leaves photoUri null.
                photoUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (RuntimeException e) {
                photoUri = null;
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Without EXTRA_OUTPUT the camera app returns only a small Bitmap under the "data"
            // extra, which readThumbnail handles.
            if (photoUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            }
            startActivityForResult(intent, REQUEST_CAMERA);
        } else {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                    REQUEST_PICK);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed activity delivers nothing to the host.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_PICK) {
            // A pick result without a data Uri is dropped.
            if (data != null && data.getData() != null) {
                callback.onImageCaptured(data.getData(), null);
            }
        } else if (requestCode == REQUEST_CAMERA) {
            // photoUri is non-null only when the camera was given a target, so its full file is
            // read; otherwise the thumbnail in the result is used.
            byte[] jpeg = photoUri != null ? readBytes(photoUri) : readThumbnail(data);
            // null means the read failed or no thumbnail came back, and the host is not called.
            if (jpeg != null) {
                callback.onImageCaptured(null, jpeg);
            }
        }
    }

    /**
     * Copies the whole stream into memory in 8 KB chunks; returns null when the resolver gives no
     * stream or an IOException occurs.
     */
    private byte[] readBytes(Uri uri) {
        try {
            InputStream in = getActivity().getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] readThumbnail(Intent data) {
        // A missing intent, missing extras or a non-Bitmap "data" value all end in null.
        Object thumbnail = data == null || data.getExtras() == null ? null : data.getExtras().get("data");
        if (!(thumbnail instanceof Bitmap)) {
            return null;
        }
        // The thumbnail is encoded as JPEG at quality 100 to give the same byte form as a full
        // photo.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ((Bitmap) thumbnail).compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }
}
