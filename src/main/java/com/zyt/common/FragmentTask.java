package com.zyt.common;

import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;

/**
 * A task for a fragment: it runs only while the fragment is still attached to its activity.
 */
public abstract class FragmentTask extends NamedTask {

    private final WeakReference<Fragment> fragmentRef;

    protected FragmentTask(String name, Fragment fragment) {
        super(name);
        // Weak, so a queued task doesn't keep a closed fragment alive.
        fragmentRef = new WeakReference<Fragment>(fragment);
    }

    @Override
    public final void run() {
        Fragment f = fragmentRef.get();
        // Skips silently when the fragment was collected, removed, or has no activity.
        if (f != null && f.isAdded() && f.getActivity() != null) {
            runTask();
        }
    }

    public abstract void runTask();
}
