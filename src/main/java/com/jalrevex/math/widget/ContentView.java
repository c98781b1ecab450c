/*
 * Keeps one of four views visible in a frame. onFinishInflate takes the first child from the
 * layout as the content, then adds a spinner and two full-size text messages, and starts in the
 * content state. Each show call sets the chosen view VISIBLE and every other state GONE, and
 * returns the chosen view. Clicks on the error message go to the listener.
 */
package com.jalrevex.math.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.homeworks.yscompany.R;

/**
 * Container that shows one of four states: its content (the child given in the layout), a
 * loading spinner, an empty message or an error message. A click on the error message goes to
 * the {@link ErrorRetryListener}.
 */
public class ContentView extends FrameLayout implements View.OnClickListener {

    private View contentView;
    private View loadingView;
    private View emptyView;
    private View errorView;
    private ErrorRetryListener listener;

    public ContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Read before the state views are added. With no child in the layout, index 0 would
        // otherwise be the spinner.
        contentView = getChildCount() > 0 ? getChildAt(0) : null;

        loadingView = new ProgressBar(getContext());
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        emptyView = createMessage(R.string.content_empty);
        errorView = createMessage(R.string.content_error);
        errorView.setOnClickListener(this);
        // With no content child, show(null) matches no state, so all of them start hidden.
        show(contentView);
    }

    private View createMessage(int text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    private View show(View shown) {
        // Only contentView can be null here. Setting every other state to GONE keeps at most one
        // state visible.
        for (View state : new View[]{contentView, loadingView, emptyView, errorView}) {
            if (state != null) {
                state.setVisibility(state == shown ? View.VISIBLE : View.GONE);
            }
        }
        return shown;
    }

    public void setContentListener(ErrorRetryListener listener) {
        this.listener = listener;
    }

    public View showContent() {
        return show(contentView);
    }

    public View showLoading() {
        return show(loadingView);
    }

    public View showEmpty() {
        return show(emptyView);
    }

    public View showError() {
        return show(errorView);
    }

    public boolean isLoading() {
        // Only valid after onFinishInflate has created the spinner.
        return loadingView.getVisibility() == View.VISIBLE;
    }

    /**
     * Ends the loading state; the content shows unless the empty or error message is up.
     */
    public void hideLoading() {
        // For example, after showEmpty() the spinner is GONE, so this does nothing and the empty
        // message stays.
        if (isLoading()) {
            showContent();
        }
    }

    public void finishLoading() {
        hideLoading();
    }

    @Override
    public void onClick(View v) {
        // Without a listener, clicks on the error message are ignored.
        if (listener != null) {
            listener.onErrorClick(v);
        }
    }
}
