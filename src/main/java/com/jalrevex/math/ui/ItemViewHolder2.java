package com.jalrevex.math.ui;

import android.widget.ImageView;
import android.widget.TextView;

class ItemViewHolder2 {

	TextView titleText;
	ImageView badgeView;

}
