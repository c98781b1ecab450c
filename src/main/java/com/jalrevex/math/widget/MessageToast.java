/*
 * Static wrappers around Toast.makeText. The resource form loads the text and calls the
 * CharSequence form, and the caller still has to call show().
 */
package com.jalrevex.math.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's short messages.
 */
public class MessageToast {

    private MessageToast() {
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static Toast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getText(resId), duration);
    }
}
