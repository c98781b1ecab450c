/*
 * Background task started from LoginFragment. doInBackground writes the given user through the
 * content resolver and returns it only if the write succeeds. onResult then tells the fragment and
 * its callback, and chooses the next screen. A null result skips all of that.
 */
package com.jalrevex.math.ui;

import android.database.Cursor;
import android.net.Uri;

import com.jalrevex.math.content.UserTable;
import com.jalrevex.math.module.User;

/**
 * Saves the user into the single row at UserTable/0: it updates the row if it exists and
 * inserts it otherwise.
 */
class SaveUserTask extends com.zyt.common.content.BaseAsyncTask<User, Void, User> {
    final LoginFragment owner;

    SaveUserTask(LoginFragment fragment) {
        owner = fragment;
    }

    @Override
    protected User doInBackground(User... params) {
        // Only the first argument is read; the task must be started with at least one user.
        User user = params[0];
        User result = null;

        Cursor cursor = owner.getActivity().getContentResolver().query(
                Uri.withAppendedPath(UserTable.CONTENT_URI, "0"), null, null, null, null);

        // The query only decides between update and insert, and the cursor is closed on both paths
        // before writing.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();

            if (owner.getActivity().getContentResolver().update(
                    Uri.withAppendedPath(UserTable.CONTENT_URI, "0"), user.toContentValues(), null, null) == 1) {
                result = user;
            }
        } else {
            if (cursor != null) {
                cursor.close();
            }

            Uri uri = owner.getActivity().getContentResolver().insert(UserTable.CONTENT_URI, user.toContentValues());

            if (uri != null) {
                result = user;
            }
        }

        return result;
    }

    @Override
    protected void onResult(User user) {
        if (user != null) {
            owner.onUserSaved();

            owner.callback.onUserLoaded(user);

            // In change mode it goes back to the profile; otherwise a user with no school goes to
            // the school picker, and one with a school finishes the flow.
            if (owner.isChangeMode()) {
                owner.callback.showProfile(true);
            } else if (com.zyt.common.util.StringUtils.isEmpty(user.school)) {
                owner.callback.showSchoolPicker(true, false);
            } else {
                owner.callback.finishWithResult();
            }
        }
    }
}
