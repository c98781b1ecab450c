package com.jalrevex.math.ui;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.jalrevex.math.util.FileUtils;

import java.io.File;

/**
 * Avatar popup: takes a photo with the camera into the cache's avatar.jpg; the result comes back
 * to ProfileFragment.onActivityResult with request code 2.
 */
class TakePhotoListener implements View.OnClickListener {

    final ProfileFragment owner;

    TakePhotoListener(ProfileFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.popupWindow.dismiss();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the photo to this file, so the result need not carry
        // the image.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileUtils.getCacheDir(), "avatar.jpg")));
        // Request code 2 marks a camera photo; 1 marks a gallery pick.
        owner.startActivityForResult(intent, 2);
    }
}
