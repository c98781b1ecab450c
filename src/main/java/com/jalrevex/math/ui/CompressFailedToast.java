/*
 * Runnable that shows a long toast saying compression failed and to try again, using the context
 * and strings of the CompressTask's host.
 */
package com.jalrevex.math.ui;

import android.widget.Toast;

import com.jalrevex.math.widget.MessageToast;

import cn.homeworks.yscompany.R;

class CompressFailedToast implements Runnable {

    final CompressTask owner;

    CompressFailedToast(CompressTask owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        MessageToast.makeText(owner.host.getActivityContext(), owner.host.getString(R.string.compressed_failed_and_try_again), Toast.LENGTH_LONG)
                .show();
    }
}
