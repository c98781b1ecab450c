/*
 * Builds a horizontal, clickable tab from two child views made in code: a CheckedTextView label
 * that takes its text and colour list from the layout attributes, and a small arrow glyph. The
 * checked flag is kept here and copied onto the label, so a colour list with a checked state
 * recolours the text. setExpanded rotates the arrow with a short animation whose end is handled by
 * an IndicatorAnimationListener.
 */
package com.jalrevex.math.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A filter tab: its label (android:text, android:textColor with a checked state) and an arrow
 * that turns up while the filter is open. Checked marks the open filter.
 */
public class IndicatorView extends LinearLayout implements Checkable {

    private final CheckedTextView label;
    View arrow;
    private boolean checked;

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        // The order of this array fixes the indices used below: 0 is textColor, 1 is text.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textColor, android.R.attr.text});
        label = new CheckedTextView(context);
        label.setText(a.getText(1));
        ColorStateList colors = a.getColorStateList(0);
        // Without a textColor attribute the label keeps its default colours.
        if (colors != null) {
            label.setTextColor(colors);
        }
        a.recycle();
        addView(label);
        TextView arrow = new TextView(context);
        arrow.setText("\u25BC");
        arrow.setTextSize(10);
        arrow.setTextColor(0xFF999999);
        arrow.setPadding(6, 0, 0, 0);
        this.arrow = arrow;
        addView(arrow);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // The label's checked state is what selects the checked colour from its ColorStateList.
        this.checked = checked;
        label.setChecked(checked);
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    /**
     * Turns the arrow up (expanded) or down, animated.
     */
    public void setExpanded(boolean expanded) {
        // The final angle is set first, and the animation plays from an offset back to 0 on top of
        // it. When expanding, the rotation is 180 and the animation runs -180 to 0, so the arrow
        // appears to turn from pointing down to pointing up.
        arrow.setRotation(expanded ? 180 : 0);
        Animation turn = new RotateAnimation(expanded ? -180 : 180, 0,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        // The turn lasts 200 ms, around the arrow's own centre.
        turn.setDuration(200);
        turn.setAnimationListener(new IndicatorAnimationListener(this));
        arrow.startAnimation(turn);
    }

    public void setText(String text) {
        label.setText(text);
    }

    public String getText() {
        return label.getText().toString();
    }
}
