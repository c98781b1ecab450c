/*
 * Background task that removes the stored user row. On the result callback it clears the profile
 * host and opens the login screen.
 */
package com.jalrevex.math.ui;

import android.net.Uri;

import com.jalrevex.math.content.UserTable;
import com.zyt.common.content.BaseAsyncTask;

/**
 * Deletes through UserTable with id 0; on success the host shows an empty user.
 */
class LogoutTask extends BaseAsyncTask<Void, Void, Boolean> {

    final ProfileFragment owner;

    LogoutTask(ProfileFragment owner){
        this.owner = owner;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // Row id 0 is both appended to the URI and bound as the _id selection argument. Any
            // exception, such as a provider failure, counts as a failed logout.
            int count = owner.getActivityContext().getContentResolver().delete(
                    Uri.withAppendedPath(UserTable.CONTENT_URI, String.valueOf(0)),
                    "_id =? ",
                    new String[]{String.valueOf(0)});
            // A delete that removes no rows reports false.
            return count > 0;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onResult(Boolean result) {
        super.onResult(result);

        // On false nothing is cleared and the profile stays as it was.
        if (!result) {
            return;
        }

        owner.callback.onUserLoaded(null);
        owner.callback.showLogin(true, false);
    }
}
