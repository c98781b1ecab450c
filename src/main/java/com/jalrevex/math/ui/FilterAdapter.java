/*
 * Fills a single-choice list with the labels of one composition filter. The label and key arrays
 * for the chosen type are loaded from resources and paired by index. load replaces the entries and
 * refreshes the list. indexOf then maps a stored key back to the row to check.
 */
package com.jalrevex.math.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.homeworks.yscompany.R;

import com.zyt.common.util.ListUtils;

import java.util.List;

/**
 * Lists the entries of one composition filter: type 0 grades, 1 subjects, 2 word counts.
 */
class FilterAdapter extends BaseAdapter {

    /**
     * Both tables are indexed by type 0 to 2, and a type's name and key arrays are paired by
     * position. load reads keys[i] for each name, so the key array must be at least as long as the
     * name array.
     */
    private static final int[] NAMES = {R.array.filter_grades, R.array.filter_subjects, R.array.filter_words};
    private static final int[] KEYS = {R.array.filter_grade_key, R.array.filter_subject_key, R.array.filter_word_key};

    private final List<FilterItem> items = ListUtils.newArrayList();
    private int type;

    void load(Context context, int type) {
        this.type = type;
        String[] names = context.getResources().getStringArray(NAMES[type]);
        String[] keys = context.getResources().getStringArray(KEYS[type]);
        items.clear();
        for (int i = 0; i < names.length; i++) {
            items.add(new FilterItem(names[i], keys[i]));
        }
        notifyDataSetChanged();
    }

    int getType() {
        return type;
    }

    /**
     * The position of the entry with this key, or 0 (no limit) when none has it.
     */
    int indexOf(Object key) {
        // Compares with equals on each entry's key. A null argument or an unknown key finds
        // nothing, so row 0 is returned.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).key.equals(key)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled. The built-in single-choice layout's root view is a text view, which
        // the cast below relies on.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        }
        ((TextView) convertView).setText(items.get(position).name);
        return convertView;
    }
}
