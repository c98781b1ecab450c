package com.jalrevex.math.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.jalrevex.math.ui.swipe.SwipeBackLayout;
import com.zyt.common.BaseActivity;

import cn.homeworks.yscompany.R;

/**
 * A screen that closes when it is swiped to the right from the left edge, and whose title bar
 * goes back.
 */
public class SwipableActivity extends BaseActivity {

    private SwipeBackLayout swipeLayout;

    /**
     * Makes the screen swipe-closable. Works before or after setContentView.
     */
    protected void setupSwipe() {
        // Created once: a second layout would wrap the window content again.
        if (swipeLayout == null) {
            swipeLayout = new SwipeBackLayout(this, new SwipableActivityCallback(this));
        }
    }

    /**
     * Makes the title bar's back text (R.id.header_text) close the screen.
     */
    protected void setupTitleBar() {
        View back = findView(R.id.header_text);
        if (back != null) {
            back.setOnClickListener(new BackClickListener(this));
        }
    }

    void handleSwipeStarted() {
        onSwipeMove();
    }

    void handleSwipeFinished() {
        onSwipeBack();
        // If onSwipeBack leaves the screen open, the page slides back instead of staying
        // off-screen.
        if (!isFinishing()) {
            swipeLayout.reset();
        }
    }

    /**
     * A cancel and a reset both leave the page in place, so both report onSwipeEnd.
     */
    void handleSwipeCanceled() {
        onSwipeEnd();
    }

    void handleSwipeReset() {
        onSwipeEnd();
    }

    /**
     * The page starts to move: the soft keyboard goes away.
     */
    protected void onSwipeMove() {
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * The page was swiped off; unless the screen closes here, the page slides back.
     */
    protected void onSwipeBack() {
        closeActivity();
    }

    /**
     * The page is back in place.
     */
    protected void onSwipeEnd() {
    }

    void onBackClick() {
        closeActivity();
    }

    /**
     * Closes the screen with the back transition; may be called from any thread.
     */
    void closeActivity() {
        runOnUiThread(new CloseActivityRunnable(this));
    }
}
