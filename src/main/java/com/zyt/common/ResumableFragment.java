package com.zyt.common;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zyt.common.content.TaskHandler;

/**
 * The fragment base: view look-up, a main-thread handler, and hooks its host calls when the page
 * is shown again, covered, or asked to go back.
 */
public class ResumableFragment extends Fragment {

    /** Runs tasks on the main thread; cleared when the fragment is destroyed. */
    protected final TaskHandler handler = new TaskHandler();

    public Context getActivityContext() {
        return getActivity();
    }

    protected View findView(int id) {
        View root = getView();
        // null before the view is created and after it is destroyed.
        return root == null ? null : root.findViewById(id);
    }

    /**
     * @return true when the fragment handled the back press itself
     */
    public boolean onFragmentBackPressed() {
        // false leaves the back press to the host.
        return false;
    }

    /**
     * The page is visible again: resumed, or uncovered by its host.
     */
    public void onFragmentResume() {
    }

    /**
     * The page is paused or covered by its host.
     */
    public void onFragmentPause() {
    }

    /**
     * Leaves through the host activity's plain back action.
     */
    public boolean onActivityBackPressed() {
        Activity a = getActivity();
        if (a instanceof BaseActivity) {
            // Goes through the activity's plain back action, not onBackPressed, so the fragments
            // aren't asked again.
            return ((BaseActivity) a).onActivityBackPressed();
        }
        if (a != null) {
            // Any other activity just finishes.
            a.finish();
        }
        return true;
    }

    /**
     * Hides the soft keyboard before the page goes back.
     */
    protected void beforeBackPressed() {
        View root = getView();
        // Without a view there is no window and no keyboard to hide.
        if (root != null) {
            InputMethodManager imm = (InputMethodManager) root.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(root.getWindowToken(), 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // An off-screen page of a pager has its hint cleared; its host resumes it when shown.
        if (getUserVisibleHint()) {
            onFragmentResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, even for a page whose onFragmentResume was skipped.
        onFragmentPause();
    }

    @Override
    public void onDestroy() {
        // Drops pending tasks so none runs after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
