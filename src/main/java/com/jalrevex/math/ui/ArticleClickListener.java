package com.jalrevex.math.ui;

import android.view.View;

/**
 * The keypad's text key: switches to text input.
 */
class ArticleClickListener implements View.OnClickListener {

    final InputActivity activity;

    ArticleClickListener(InputActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Switches the mode before calling toggleKeyboard(true); the text tab does the same.
        activity.switchToArticle();
        activity.toggleKeyboard(true);
    }
}
