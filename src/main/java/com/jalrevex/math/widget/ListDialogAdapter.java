/*
 * Adapts the fragment's items to single-choice rows. Items and checkedPosition are read from the
 * fragment on every call, so changes there appear once the list redraws.
 */
package com.jalrevex.math.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

/**
 * Rows of a ListDialogFragment, with a check mark on its checked position.
 */
class ListDialogAdapter extends BaseAdapter {

    final ListDialogFragment fragment;

    ListDialogAdapter(ListDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem is only reached while the list is non-null.
        return fragment.items == null ? 0 : fragment.items.size();
    }

    @Override
    public Object getItem(int position) {
        return fragment.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The platform's single-choice row has a CheckedTextView as its root, which the cast
            // below relies on.
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        }
        CheckedTextView row = (CheckedTextView) convertView;
        // String.valueOf shows a null item as "null" rather than failing.
        row.setText(String.valueOf(getItem(position)));
        // The check mark is set on every bind, so a recycled row never keeps a stale mark.
        row.setChecked(position == fragment.checkedPosition);
        return convertView;
    }
}
