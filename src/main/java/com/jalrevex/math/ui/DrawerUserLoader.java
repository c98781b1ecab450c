/*
 * Loads the signed-in user from the user content provider in the background and hands the result
 * to DrawerFragment. onResult stores it and refreshes the drawer list so the header row rebinds.
 */
package com.jalrevex.math.ui;

import android.database.Cursor;
import android.net.Uri;

import com.jalrevex.math.content.UserTable;
import com.jalrevex.math.module.User;
import com.zyt.common.content.BaseAsyncTask;

class DrawerUserLoader extends BaseAsyncTask<Void, Void, User> {

	final DrawerFragment fragment;

	DrawerUserLoader(DrawerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected User doInBackground(Void... args) {
		User user = null;
		// Queries the user table row addressed by the path segment "0", using the User projection.
		Cursor cursor = fragment.getActivityContext().getContentResolver()
				.query(Uri.withAppendedPath(UserTable.CONTENT_URI, "0"),
						User.getProjection(), null, null, null);
		if (cursor != null) {
			// An empty cursor leaves user null, which the adapter shows as the login prompt.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				user = new User(cursor);
			}
			// The cursor is closed whether or not a row was read.
			cursor.close();
		}
		return user;
	}

	@Override
	protected void onResult(User user) {
		super.onResult(user);
		fragment.user = user;
		fragment.adapter.notifyDataSetChanged();
	}
}
