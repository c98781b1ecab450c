/*
 * Draws the 26 letters in equal vertical cells and turns the height of a touch into a letter
 * index. Each time the touched index changes, it looks the letter up in the section map and
 * reports the section, the list position and the letter to the callback. Releasing or cancelling
 * the touch resets the index, so the next touch reports again even on the same letter.
 */
package com.jalrevex.math.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical A to Z bar: touching a letter tells the callback the list position of its section.
 */
public class IndexView extends View {

    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private IndexBarCallback callback;
    /**
     * Keys are character codes. It starts empty, so every lookup gives -1 until setSections is
     * called.
     */
    private SparseIntArray sections = new SparseIntArray();
    /**
     * -1 means no touch is in progress, so any index differs from it and is reported.
     */
    private int touchedIndex = -1;

    public IndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF666666);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCallback(IndexBarCallback callback) {
        this.callback = callback;
    }

    /**
     * @param sections section letter mapped to the list position of its first row
     */
    public void setSections(SparseIntArray sections) {
        this.sections = sections;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For example, a height of 520 gives cells of 20, and the text size is the smaller of 16
        // and 80% of the width.
        float cell = (float) getHeight() / LETTERS.length();
        paint.setTextSize(Math.min(cell * 0.8F, getWidth() * 0.8F));
        for (int i = 0; i < LETTERS.length(); i++) {
            // The baseline sits at the cell top plus half of cell height plus text size. With a
            // cell of 20 and size 16, letter 0 lands at 18.
            canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2F,
                    cell * i + (cell + paint.getTextSize()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchedIndex = -1;
            return true;
        }
        // For example, with a height of 520, y = 130 gives 130 / 520 * 26 = 6.5, truncated to 6,
        // which is 'G'. The clamp below keeps touches dragged above or below the bar on 'A' or
        // 'Z'.
        int index = (int) (event.getY() / getHeight() * LETTERS.length());
        index = Math.max(0, Math.min(LETTERS.length() - 1, index));
        if (index != touchedIndex) {
            touchedIndex = index;
            char letter = LETTERS.charAt(index);
            // Tries the upper-case key first, then the lower-case one, else -1.
            int position = sections.get(letter, sections.get(Character.toLowerCase(letter), -1));
            if (callback != null) {
                callback.onIndexChanged(index, position, letter);
            }
        }
        // Consuming every event, DOWN included, keeps the rest of the gesture coming to this view.
        return true;
    }
}
