/*
 * Click handler for the text tab that switches the InputActivity to text input and then shows the
 * keyboard, as the keypad's text key does.
 */
package com.jalrevex.math.ui;

import android.view.View;

/**
 * The text tab: switches to text input.
 */
class ArticleTabClickListener implements View.OnClickListener {

    final InputActivity activity;

    ArticleTabClickListener(InputActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.switchToArticle();
        activity.toggleKeyboard(true);
    }
}
