/*
 * Builds newline-separated "key: value" text for a feedback message. It reads the stored user row
 * through the content provider. When that row exists, the text starts with phone, nickname and uid
 * lines, and it always ends with the device and version lines.
 */
package com.jalrevex.math.contact;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.jalrevex.math.JalrevexApplication;
import com.jalrevex.math.content.UserTable;
import com.jalrevex.math.module.User;

/**
 * The plain-text contact a feedback carries: the signed-in user's phone number, nickname and id,
 * and the device and app build it was sent from.
 */
public class ContactInfoBuilder {

    final Context context;

    public ContactInfoBuilder(Context context) {
        this.context = context;
    }

    public String build() {
        User user = null;
        // Queries the single user row by its fixed id 0. A null cursor or an empty result leaves
        // user null, so only the device and version lines are written.
        Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(UserTable.CONTENT_URI, "0"),
                User.getProjection(), null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                user = new User(cursor);
            }
            cursor.close();
        }
        JalrevexApplication app = JalrevexApplication.getInstance();
        StringBuilder sb = new StringBuilder();
        if (user != null) {
            sb.append("phone: ").append(user.phoneNumber).append('\n')
                    .append("nickname: ").append(user.nickName).append('\n')
                    .append("uid: ").append(user.account).append('\n');
        }
        // The text ends without a trailing newline, for example "version: name (channel)".
        return sb.append("device: ").append(app.getDeviceIdentifier()).append(' ').append(Build.MODEL)
                .append(" Android ").append(Build.VERSION.RELEASE).append('\n')
                .append("version: ").append(app.getVersionName()).append(" (").append(app.getChannel()).append(')')
                .toString();
    }
}
