/*
 * Holds the header row's name and avatar views, stored as the row's tag.
 */
package com.jalrevex.math.ui;

import android.widget.ImageView;
import android.widget.TextView;

class UserViewHolder {

	TextView nameText;
	ImageView avatarView;

}
