package com.jalrevex.math.ui;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * A tap on the clear icon at the right end of the search field clears the text.
 */
class SearchTouchListener implements View.OnTouchListener {

    final EditText editText;

    SearchTouchListener(InputActivity activity, EditText editText) {
        this.editText = editText;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Drawable clear = editText.getCompoundDrawables()[2];
        // Hit area: from the icon's width left of the right padding up to the right edge.
        if (clear != null && event.getX() >= editText.getWidth() - editText.getPaddingRight() - clear.getBounds().width()) {
            // Clears only on lift, but consumes the whole touch so the field itself never sees it.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                editText.setText("");
            }
            return true;
        }
        return false;
    }
}
