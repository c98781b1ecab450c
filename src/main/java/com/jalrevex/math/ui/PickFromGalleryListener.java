package com.jalrevex.math.ui;

import android.content.Intent;
import android.view.View;

/**
 * Avatar popup: picks an image from the gallery; the result comes back to
 * ProfileFragment.onActivityResult with request code 1.
 */
class PickFromGalleryListener implements View.OnClickListener {

    final ProfileFragment owner;

    PickFromGalleryListener(ProfileFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Closed before leaving, so the popup is not still open on return.
        owner.popupWindow.dismiss();
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // Request code 1 marks a gallery pick; 2 marks a camera photo.
        owner.startActivityForResult(intent, 1);
    }
}
