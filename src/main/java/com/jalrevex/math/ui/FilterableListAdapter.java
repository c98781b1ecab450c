/*
 * List adapter that holds a full source list and a separate visible list, which ListFilter
 * replaces whenever it publishes. Until the first filter run, items is null, so addItem and
 * clearItems act on visibleItems directly. After that run they act on items, and the change shows
 * only after the next filter run. Changes are made under lock, and each one refreshes the view
 * unless notification was switched off. getView picks between two abstract row factories by view
 * type.
 */
package com.jalrevex.math.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

public abstract class FilterableListAdapter extends BaseAdapter implements Filterable {
    /**
     * Null until ListFilter's first run copies visibleItems into it; from then on it is the full,
     * unfiltered source.
     */
    ArrayList items;
    List visibleItems = com.zyt.common.util.ListUtils.newArrayList();
    /**
     * Guards both lists against the filter's background thread, which copies items while the UI
     * thread may add or clear.
     */
    final Object lock = new Object();
    private ListFilter filter;
    FilterCallback filterCallback;
    /**
     * When false, addItem and clearItems skip the refresh; every notifyDataSetChanged call sets it
     * back to true.
     */
    private boolean notifyEnabled = true;

    public void clearItems() {
        synchronized (lock) {
            if (items != null) {
                items.clear();
            } else {
                visibleItems.clear();
            }
        }

        if (notifyEnabled) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return visibleItems.size();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ListFilter(this);
        }

        return filter;
    }

    @Override
    public Object getItem(int position) {
        return visibleItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // View type 1 goes to createSecondaryItemView; every other type uses createItemView.
        if (getItemViewType(position) == 1) {
            return createSecondaryItemView(position, convertView, parent);
        } else {
            return createItemView(position, convertView, parent);
        }
    }

    protected abstract View createItemView(int position, View convertView, ViewGroup parent);
    protected abstract View createSecondaryItemView(int position, View convertView, ViewGroup parent);
    public void setFilterCallback(FilterCallback filterCallback) {
        this.filterCallback = filterCallback;
    }

    public void addItem(Object object) {
        synchronized (lock) {
            if (items != null) {
                items.add(object);
            } else {
                visibleItems.add(object);
            }
        }

        if (notifyEnabled) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Re-enabling here means setNotifyEnabled(false) only suppresses refreshes until the next
        // one happens.
        notifyEnabled = true;
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }
}
