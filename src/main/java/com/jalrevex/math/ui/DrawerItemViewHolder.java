/*
 * Holds a drawer row's title and badge views, kept as the row's tag.
 */
package com.jalrevex.math.ui;

import android.widget.ImageView;
import android.widget.TextView;

class DrawerItemViewHolder {

	TextView titleText;
	ImageView badgeView;

}
