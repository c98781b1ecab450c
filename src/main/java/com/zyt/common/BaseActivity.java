package com.zyt.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.zyt.common.content.TaskHandler;

/**
 * The activity base: the app's preferences, view look-up, a main-thread handler and the plain
 * back action that fragments and subclasses fall back to.
 */
public class BaseActivity extends FragmentActivity {

    /** Runs tasks on the main thread; cleared when the activity is destroyed. */
    public final TaskHandler handler = new TaskHandler();

    public Context getActivityContext() {
        // Activities and fragments both answer this, so shared code asks either the same way.
        return this;
    }

    public SharedPreferences getPreferences() {
        return BaseApplication.getInstance().getPreferences();
    }

    protected View findView(int id) {
        return findViewById(id);
    }

    /**
     * Leaves the screen the plain way (pops the back stack or finishes), without asking the
     * fragments again.
     */
    public boolean onActivityBackPressed() {
        // super skips any onBackPressed override lower in the class tree, so the fragments aren't
        // asked again.
        super.onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        // Drops pending tasks so none runs against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
