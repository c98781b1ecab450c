package com.jalrevex.math.ui;

import android.widget.Toast;

import cn.homeworks.yscompany.R;

import com.jalrevex.math.widget.MessageToast;

/**
 * Shows the file-not-found message of a failed compression to the user.
 */
class FileNotFoundToast implements Runnable {

    final CompressTask owner;

    /**
     * Constructs a new <tt>FileNotFoundToast</tt> for given owner.
     * @param owner whose fragment shows the message.
     */
    FileNotFoundToast(CompressTask owner) {
        this.owner = owner;
    }

    public void run() {
        String text = owner.host.getString(R.string.compressed_failed_file_not_found);
        MessageToast.makeText(owner.host.getActivityContext(), text, Toast.LENGTH_LONG).show();
    }

}
