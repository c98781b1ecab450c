package com.jalrevex.math.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * On-screen keypad for math input. Each key hands its text to the key listener; the delete and
 * search keys hand their codes, and the "text" key switches to the system keyboard.
 */
public class MathKeypad extends LinearLayout implements View.OnClickListener {

    public static final int KEY_TEXT = 0;
    public static final int KEY_DELETE = -1;
    public static final int KEY_SEARCH = -2;
    /**
     * The special codes are negative, so they never clash with KEY_TEXT (0).
     */
    public static final int KEY_ARTICLE = -3;

    /** The keys row by row; the last row's labels stand for the special codes below. */
    private static final String[][] KEYS = {
            {"7", "8", "9", "+", "-", "(", ")"},
            {"4", "5", "6", "×", "÷", "x", "y"},
            {"1", "2", "3", "=", "^", "√", "π"},
            {"0", ".", ",", "<", ">", "%", "°"},
            {"文字", "删除", "搜索"},
    };
    /**
     * Matched by position to the last row of KEYS: the first key gets KEY_ARTICLE, the second
     * KEY_DELETE and the third KEY_SEARCH. Both arrays must keep the same length.
     */
    private static final int[] LAST_ROW_CODES = {KEY_ARTICLE, KEY_DELETE, KEY_SEARCH};

    /**
     * Receives the keys.
     */
    public interface OnJalrevexKeyListener {

        /**
         * @param code {@link #KEY_TEXT} with the text to insert, or {@link #KEY_DELETE} or
         *             {@link #KEY_SEARCH}
         */
        void onKey(int code, String text);
    }

    private OnJalrevexKeyListener keyListener;
    private View.OnClickListener articleListener;
    private int screenWidth;
    private int densityDpi;

    public MathKeypad(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setFocusable(true);
        setFocusableInTouchMode(true);
        for (int r = 0; r < KEYS.length; r++) {
            LinearLayout row = new LinearLayout(context);
            for (int k = 0; k < KEYS[r].length; k++) {
                Button key = new Button(context);
                key.setText(KEYS[r][k]);
                // The tag holds the code that onClick reads back; every key outside the last row
                // sends KEY_TEXT.
                key.setTag(r == KEYS.length - 1 ? LAST_ROW_CODES[k] : KEY_TEXT);
                // Keys never take focus; only the keypad itself is focusable.
                key.setFocusable(false);
                key.setOnClickListener(this);
                // Width 0 with weight 1 splits a row evenly: seven keys take a seventh each, the
                // last row's three keys a third each.
                row.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setOnJalrevexKeyListener(OnJalrevexKeyListener listener) {
        keyListener = listener;
    }

    public void setOnArtivalClickListener(View.OnClickListener listener) {
        articleListener = listener;
    }

    /**
     * The keypad shows in math mode only; text mode uses the system keyboard.
     */
    public void setMathMode(boolean mathMode) {
        setKeypadVisible(mathMode);
    }

    public void setKeypadVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
        sizeKeys();
    }

    public void setDensityDpi(int densityDpi) {
        this.densityDpi = densityDpi;
        sizeKeys();
    }

    /**
     * Keys are as tall as a seventh of the screen width, and at least 40dp.
     */
    private void sizeKeys() {
        // Either setter calls this, so until both are set one of them is 0. The multiplication
        // comes before the division to keep precision: 1080px at 480 dpi gives max(154, 120) =
        // 154.
        int height = Math.max(screenWidth / 7, 40 * densityDpi / 160);
        for (int r = 0; r < getChildCount(); r++) {
            LinearLayout row = (LinearLayout) getChildAt(r);
            for (int k = 0; k < row.getChildCount(); k++) {
                ((Button) row.getChildAt(k)).setMinHeight(height);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every key is given an Integer tag in the constructor.
        int code = (Integer) v.getTag();
        // The article key goes only to the article listener, never to the key listener.
        if (code == KEY_ARTICLE) {
            if (articleListener != null) {
                articleListener.onClick(v);
            }
        } else if (keyListener != null) {
            // The key's label is passed with every code, including the delete and search codes.
            keyListener.onKey(code, ((Button) v).getText().toString());
        }
    }
}
