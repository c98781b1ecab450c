/*
 * Holds a subject row's icon, message badge and name views, so each is looked up once per inflated
 * row.
 */
package com.jalrevex.math.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class SubjectViewHolder {

    ImageView icon;
    View msgIcon;
    TextView nameView;

}
