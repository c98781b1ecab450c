/*
 * Feeds the school list with two kinds of rows: section rows, which are SchoolItems with an empty
 * name and the section letter as pinyin, and school rows. getItemViewType picks the kind from
 * whether the name is empty, and createItemView and createSecondaryItemView inflate and fill the
 * rows. isEnabled allows clicks only on type 0. The adapter is its own filter callback.
 * matchesFilter keeps schools whose pinyin or name contains the search text, and trims section
 * rows left without schools.
 */
package com.jalrevex.math.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.homeworks.yscompany.R;

import com.zyt.common.util.StringUtils;

import java.util.List;

/**
 * <tt>SchoolItemAdapter</tt> is the adapter for {@link SchoolItemFragment}.
 */
public class SchoolItemAdapter extends FilterableListAdapter
        implements FilterCallback {

    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent) {
        // A recycled view carries its holder in its tag, so only a null convertView triggers
        // inflation and tagging.
        ItemViewHolder holder;
        if (convertView == null) {
            holder = new ItemViewHolder();
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_view, parent, false);
            holder.label = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        SchoolItem item = (SchoolItem) getItem(position);
        // School rows show the name. The secondary row view below shows the pinyin, which for a
        // section row is its single letter.
        holder.label.setText(item.name);

        return convertView;
    }

    /**
     * Indicates whether the item at the specified position is the end of current section.
     * The section is split by the initial of pinyin code.
     * @param position Position of the item whose data we want within the adapter's
     *        data set.
     * @return {@code true} if it is the end of current section, {@code false} otherwise.
     */
    public boolean isSectionEnd(int position) {
        // The last position never counts as a section end, because there is no next item to
        // compare.
        boolean result = false;
        if (position + 1 != getCount()) {
            SchoolItem cur, next;
            cur = (SchoolItem) getItem(position);
            next = (SchoolItem) getItem(position + 1);
            // Compares raw first characters. For example, 'beijing' followed by 'chengdu' gives
            // 'b' != 'c', so the first row ends its section.
            result = cur.pinyin.charAt(0) != next.pinyin.charAt(0);
        }
        return result;
    }

    public boolean matchesFilter(List dest, SchoolItem target, String constraint) {
        boolean result;
        // A null target or an empty name means a section row is being offered.
        if (target == null || TextUtils.isEmpty(target.name)) {
            // Drop trailing section views (a section view holds an empty name).
            boolean clearEmptySection = true;
            // Walks back from the end of the result list, removing section rows until a school row
            // is met. This drops a header whose schools were all filtered out. For example,
            // [a-header, anhui, b-header] becomes [a-header, anhui] before the new header is
            // accepted.
            for (int i = dest.size() - 1; i >= 0 && clearEmptySection; i--) {
                target = (SchoolItem) dest.get(i);
                if (TextUtils.isEmpty(target.name)) {
                    dest.remove(i);
                } else {
                    clearEmptySection = false;
                }
            }
            result = true;
        } else {
            // Plain case-sensitive substring matching on either field. For example, constraint
            // "bei" matches pinyin "beijing".
            result = target.pinyin.contains(constraint)
                    || target.name.contains(constraint);
        }
        return result;
    }

    @Override
    public boolean accept(List dest, Object target, String constraint) {
        return matchesFilter(dest, (SchoolItem) target, constraint);
    }

    @Override
    protected View createSecondaryItemView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            holder = new ItemViewHolder();
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_section_item_view, parent, false);
            holder.label = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        SchoolItem item = (SchoolItem) getItem(position);
        holder.label.setText(item.pinyin);

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        return StringUtils.ifEmpty(((SchoolItem)getItem(position)).name, 1, 0);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only rows of type 0 can be clicked, which keeps section rows out of onItemClick.
        return getItemViewType(position) == 0;
    }
}
