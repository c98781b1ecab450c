/*
 * Writes the activity's submittedUser over the single user row at UserTable/0 in the background.
 * On success the activity reloads the user, and any fragment tagged "ProfileFragment" refreshes
 * its rows; otherwise a toast reports the failure.
 */
package com.jalrevex.math.ui;

import android.content.ContentResolver;
import android.net.Uri;
import android.widget.Toast;

import cn.homeworks.yscompany.R;

import com.jalrevex.math.content.UserTable;
import com.jalrevex.math.module.User;
import com.jalrevex.math.widget.MessageToast;

class UpdateProfileTask extends com.zyt.common.content.BaseAsyncTask<Void, Void, User> {
    final ProfileActivity activity;

    UpdateProfileTask(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    protected User doInBackground(Void... params) {
        User user = null;

        // With no submitted user nothing is written, and the null result shows the failure toast.
        if (activity.submittedUser != null) {
            ContentResolver resolver = activity.getContentResolver();
            Uri uri = Uri.withAppendedPath(UserTable.CONTENT_URI, "0");
            int result = resolver.update(uri, activity.submittedUser.toContentValues(), null, null);

            // Any positive row count counts as success.
            if (result > 0) {
                user = activity.submittedUser;
            }
        }
        return user;
    }

    @Override
    protected void onResult(User user) {
        if (user != null) {
            activity.onUserLoaded(user);

            ProfileFragment fragment = (ProfileFragment) activity.getSupportFragmentManager().findFragmentByTag("ProfileFragment");

            if (fragment != null) {
                fragment.refreshProfile();
            }
        } else {
            MessageToast.makeText(activity.getActivityContext(), R.string.update_failed, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Drops the activity's reference to this task once it is cancelled.
        activity.updateTask = null;
    }
}
