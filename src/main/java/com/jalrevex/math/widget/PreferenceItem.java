/*
 * Builds a clickable, vertically centred horizontal row in code: a dark label read from the view's
 * content description, a grey value text, and a square image that stays hidden until one is set.
 * The label has weight 1 and width 0, so it takes all spare width and pushes the value and image
 * to the right end. Images come either through the Universal Image Loader singleton or straight
 * from a resource.
 */
package com.jalrevex.math.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A profile row: its label (android:contentDescription) on the left, its value or an image on the
 * right.
 */
public class PreferenceItem extends LinearLayout {

    private final TextView leftView;
    private final TextView rightView;
    private final ImageView imageView;

    public PreferenceItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        // 12 dp converted to pixels, e.g. 24 px at density 2.0; used for the side padding and the
        // image size.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(padding, 0, padding, 0);
        leftView = new TextView(context);
        // Read once here, so a content description changed later does not reach the label.
        leftView.setText(getContentDescription());
        leftView.setTextColor(0xFF333333);
        leftView.setTextSize(16);
        addView(leftView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        rightView = new TextView(context);
        rightView.setTextColor(0xFF999999);
        rightView.setTextSize(14);
        addView(rightView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setVisibility(View.GONE);
        // Four times the padding, 48 dp, e.g. a 96 px square at density 2.0.
        int size = padding * 4;
        addView(imageView, new LayoutParams(size, size));
    }

    public String getLeftText() {
        return leftView.getText().toString();
    }

    public String getRightText() {
        return rightView.getText().toString();
    }

    public void setRightText(String text) {
        rightView.setText(text);
    }

    /**
     * Shows the image at a local path or URL.
     */
    public void setImagePath(String path) {
        imageView.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(path.startsWith("http") ? path : "file://" + path, imageView);
    }

    public void setImageResource(int resId) {
        imageView.setVisibility(View.VISIBLE);
        // Cancelling first keeps an earlier setImagePath load from finishing later and replacing
        // this resource.
        ImageLoader.getInstance().cancelDisplayTask(imageView);
        imageView.setImageResource(resId);
    }
}
