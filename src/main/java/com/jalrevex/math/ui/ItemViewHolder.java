/*
 * Keeps a row's label view so an adapter can skip repeated findViewById lookups.
 */
package com.jalrevex.math.ui;

import android.widget.TextView;

class ItemViewHolder {

    TextView label;

}
