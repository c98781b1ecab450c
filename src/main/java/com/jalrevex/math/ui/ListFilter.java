/*
 * Filter for FilterableListAdapter. performFiltering runs off the UI thread: it copies the
 * adapter's full list under its lock and asks the callback about each item. publishResults then
 * installs the result as the adapter's visible list. With an empty or null constraint, or no
 * callback, the whole list passes unchanged.
 */
package com.jalrevex.math.ui;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

class ListFilter extends Filter {
    final FilterableListAdapter adapter;

    ListFilter(FilterableListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();

        // On the first run, the current visible list becomes the full source list that later
        // filters start from.
        if (adapter.items == null) {
            synchronized (adapter.lock) {
                adapter.items = new ArrayList(adapter.visibleItems);
            }
        }

        if (constraint == null || constraint.length() == 0 || adapter.filterCallback == null) {
            ArrayList list;

            synchronized (adapter.lock) {
                list = new ArrayList(adapter.items);
            }

            results.values = list;
            results.count = list.size();
        } else {
            // Callbacks always get the constraint uppercased; for example, "ab" arrives as "AB".
            constraint = constraint.toString().toUpperCase();
            final ArrayList snapshot;
            // The callback loop works on this copy, so it holds no lock while other threads change
            // items.
            synchronized (adapter.lock) {
                snapshot = new ArrayList(adapter.items);
            }

            final int count = snapshot.size();
            final ArrayList newValues = new ArrayList();

            for (int i = 0; i < count; i++) {
                Object current = snapshot.get(i);

                // The callback also sees the items kept so far, so its decision can depend on
                // them.
                if (adapter.filterCallback.accept(newValues, current, (String) constraint)) {
                    newValues.add(current);
                }
            }

            // A final call with a null item lets the callback edit the finished list before it is
            // published.
            adapter.filterCallback.accept(newValues, null, (String) constraint);
            results.values = newValues;
            results.count = newValues.size();
        }
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        adapter.visibleItems = (List) results.values;

        // An empty result invalidates the data set instead of refreshing it.
        if (results.count > 0) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetInvalidated();
        }
    }
}
