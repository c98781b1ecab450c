/*
 * Holds a report row's title, content and time views for reuse when a row is recycled.
 */
package com.jalrevex.math.ui;

import android.widget.TextView;

class ViewHolder {
    TextView titleView;
    TextView contentView;
    TextView timeView;
}
