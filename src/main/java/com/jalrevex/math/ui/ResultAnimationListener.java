package com.jalrevex.math.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.jalrevex.math.util.UploadManager;

/**
 * When the result animation ends, it marks the result fragment as loaded and makes its content
 * visible. It then asks UploadManager to deliver the result for the host's source URL to that
 * fragment.
 */
class ResultAnimationListener extends AnimatorListenerAdapter {

    final ResultFragment owner;

    ResultAnimationListener(ResultFragment owner){
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        owner.loaded = true;
        // The content view stays hidden until the animation has finished.
        owner.contentView.setVisibility(View.VISIBLE);
        UploadManager.getInstance().deliverResult(owner, owner.callback.getSrcUrl());
    }
}
