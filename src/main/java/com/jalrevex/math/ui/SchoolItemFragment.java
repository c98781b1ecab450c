/*
 * Shows one tab's school list with pinned section headers, an index bar and a search filter. On
 * resume it posts a SchoolItemLoader, unless data was already handled, a load is showing, or a
 * live request exists. The Volley response returns through onResponse to parseResponse, which
 * builds SchoolItems for setItems. setItems sorts them, inserts a header row before each new
 * initial, records header positions for the index bar, and re-checks the item the parent reports
 * as selected. The parent fragment must implement SchoolItemCallback.
 */
package com.jalrevex.math.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.homeworks.yscompany.R;

import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.ResponseCallback;
import com.jalrevex.math.widget.ContentView;
import com.jalrevex.math.widget.ErrorRetryListener;
import com.jalrevex.math.widget.HeaderSearchListener;
import com.jalrevex.math.widget.IndexBarCallback;
import com.jalrevex.math.widget.IndexView;
import com.jalrevex.math.widget.PinnedHeaderAdapter;
import com.jalrevex.math.widget.PinnedHeaderListView;
import com.zyt.common.ResumableFragment;
import com.zyt.common.util.ListUtils;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolItemFragment extends ResumableFragment
        implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
        ResponseCallback, ErrorRetryListener,
        HeaderSearchListener, PinnedHeaderAdapter, IndexBarCallback {

    /**
     * The view fields and the adapter are only set in onViewCreated, so methods that use them need
     * the view to exist first.
     */
    private PinnedHeaderListView listView;
    private TextView previewView;
    private IndexView indexView;
    private SchoolItemAdapter adapter;

    ContentView contentView;
    /**
     * Taken from the parent fragment in onAttach.
     */
    SchoolItemCallback callback;
    /**
     * The pending school list request. SchoolItemLoader sets it, and it is cleared to null once a
     * response or an error is handled.
     */
    Request request;

    /**
     * True once items, the empty state or an error have been shown. It blocks reloading in
     * onFragmentResume until clearItems or a retry click resets it.
     */
    private boolean dataLoaded;

    public static SchoolItemFragment newInstance(int tabIndex) {
        SchoolItemFragment fragment = new SchoolItemFragment();
        Bundle args = new Bundle();
        // Kept in the arguments bundle, so the tab index is restored along with the fragment.
        args.putInt("args-tab-index", tabIndex);
        fragment.setArguments(args);
        return fragment;
    }

    public int getTabIndex() {
        return getArguments().getInt("args-tab-index");
    }

    @Override
    public void onIndexChanged(int section, int position, char letter) {
        previewView.setText(Character.toString(letter));
        // Jumps only when the index bar's position lies inside the adapter. Otherwise it just
        // redraws the list.
        if (position >= 0 && position < adapter.getCount()) {
            listView.setSelection(position);
        } else {
            listView.invalidate();
        }
    }

    @Override
    public void configurePinnedHeader(View header, int position) {
        String pinyin = ((SchoolItem) adapter.getItem(position)).pinyin;
        ((TextView) header).setText(pinyin.substring(0, 1));
    }

    @Override
    public void onKeywordChanged(String searchText) {
        if (listView.getFirstVisiblePosition() != 0) {
            // Returns to the top so the filtered results are seen from their start.
            listView.smoothScrollToPosition(0);
        }
        adapter.getFilter().filter(searchText);
        // The index bar's section positions are computed for the unfiltered list, so the bar is
        // visible only while the search text is empty.
        listView.setIndexBarVisibility(TextUtils.isEmpty(searchText));
    }

    public void setItems(List items) {
        adapter.clearItems();
        // Set before the empty check, so an empty result is not fetched again on the next resume.
        dataLoaded = true;
        if (ListUtils.isEmpty(items)) {
            showEmpty();
            return;
        }
        // Sorting puts items that share an initial next to each other, which the header-insertion
        // loop below relies on.
        Collections.sort(items, new PinyinComparator(this));
        // Notifications stay off while rows are added one at a time, and are sent once after the
        // loop.
        adapter.setNotifyEnabled(false);

        // Maps each initial's char code to the position of its header row, for the index bar.
        SparseIntArray sections = new SparseIntArray();
        SchoolItem selectedItem = callback.getSelectedItem();
        String selectedName = (selectedItem != null) ? selectedItem.name : "null";
        // Starts at '-', so the first item always opens a section unless its pinyin itself begins
        // with '-'.
        char prevChar = '-';
        int selectedIndex = -1;
        for (int i = 0; i < items.size(); i++) {
            SchoolItem item = (SchoolItem) items.get(i);
            char curChar = item.pinyin.charAt(0);
            // For example, items 'anhui', 'aomen', 'beijing' become [a-header, anhui, aomen,
            // b-header, beijing], with sections a→0 and b→3.
            if (curChar != prevChar) {
                sections.put(curChar, adapter.getCount());
                adapter.addItem(new SchoolItem("", Character.toString(curChar)));
                prevChar = curChar;
            }
            adapter.addItem(item);
            // getCount() is read after the item is added, so the item's own position is one less.
            // Only the first name match is kept.
            if (selectedIndex == -1 && item.name.equals(selectedName)) {
                selectedIndex = adapter.getCount() - 1;
            }
        }

        indexView.setSections(sections);
        adapter.setNotifyEnabled(true);
        adapter.notifyDataSetChanged();

        if (selectedIndex != -1) { // 如果传入的选择尚未失效
            listView.setItemChecked(selectedIndex, true);
        }

        if (adapter.getCount() == 0) {
            showEmpty();
        } else {
            contentView.showContent();
        }
    }

    public void parseResponse(JSONObject response) {
        int status = response.optInt("code");
        String msg = response.optString("msg");
        // A code of 0 with msg "empty" means there are no schools. The empty state is shown and
        // the request cleared without reading data.
        if (status == 0 && "empty".equals(msg)) {
            showEmpty();
            request = null;
            return;
        }
        JSONArray data = response.optJSONArray("data");
        if (data == null) {
            // A missing data array is treated like a network error: the error view is shown and
            // the request cleared.
            onErrorResponse(null);
        } else {
            int count = data.length();
            List<SchoolItem> items = ListUtils.newArrayList(count);
            for (int i = 0; i < count; i++) {
                JSONObject obj = data.optJSONObject(i);
                // Entries that are not objects are skipped, so the list can be shorter than the
                // array.
                if (obj == null) {
                    continue;
                }
                String name = obj.optString("name");
                // A school without pinyin sorts and is indexed under '#'.
                String pinyin = obj.optString("pinyin");
                if (pinyin.isEmpty()) {
                    pinyin = "#";
                }
                items.add(new SchoolItem(name, pinyin));
            }
            setItems(items);
            request = null;
        }
    }

    @Override public int getPinnedHeaderState(int position) {
        // Returns 0 for a negative position, an empty adapter or a disabled header row. It returns
        // 2 on the last school row of a section and 1 on other school rows. The list view decides
        // how each state is drawn.
        return (position < 0 || adapter.getCount() <= 0 || !adapter.isEnabled(position))
                ? 0 : (adapter.isSectionEnd(position) ? 2 : 1);
    }

    public void clearItems() {
        // Resetting the flag lets the next onFragmentResume fetch again.
        dataLoaded = false;
        adapter.clearItems();
    }

    public void showError() {
        // Marking the data as handled keeps onFragmentResume from reloading over the error view
        // until a retry.
        dataLoaded = true;
        contentView.showError();
    }

    public void showEmpty() {
        dataLoaded = true;
        contentView.showEmpty();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The callback must be the parent fragment. Any other parent makes attaching throw
        // IllegalArgumentException.
        if (getParentFragment() instanceof SchoolItemCallback) {
            callback = (SchoolItemCallback) getParentFragment();
        } else {
            throw new IllegalArgumentException("The activity that contains SchoolItemFragment " +
                    "should implements SchoolItemFragment#Callback.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_school_item, container, false);
    }

    @Override
    public void onErrorClick(View v) {
        // Clearing the flag first is what lets the resume check below start a new load.
        dataLoaded = false;
        onFragmentResume();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Also reached with a null error from parseResponse when the data array is missing.
        showError();
        request = null;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Loads only once, not while loading, and only when no request is pending or the current
        // one was cancelled.
        if (!dataLoaded && !contentView.isLoading() && (request == null || request.isCanceled())) {
            // The loader shows the loading view and stores its request in this fragment, where the
            // next resume check reads it.
            handler.post(new SchoolItemLoader(this));
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        listView.setItemChecked(position, true);
        // Header rows are disabled in the adapter, so the clicked item is a school.
        callback.onItemSelected(getTabIndex(), (SchoolItem) adapter.getItem(position));
    }

    @Override
    public void onResponse(Object response) {
        parseResponse((JSONObject) response);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView)view).configureHeaderView(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) { }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        contentView = (ContentView) findView(R.id.content_container);
        contentView.setContentListener(this);

        listView = (PinnedHeaderListView) findView(R.id.list);
        LayoutInflater inflater = LayoutInflater.from(getActivityContext());
        // The pinned header, the index bar and the preview are inflated against the list without
        // being attached, then handed to the list view.
        View header = inflater.inflate(R.layout.list_section_item_view, listView, false);
        listView.setPinnedHeaderView(header);
        indexView = (IndexView) inflater.inflate(R.layout.index_bar_view, listView, false);
        listView.setIndexBarView(indexView);
        indexView.setCallback(this);
        previewView = (TextView) inflater.inflate(R.layout.preview_view, listView, false);
        listView.setPreviewView(previewView);
        adapter = new SchoolItemAdapter();
        // The adapter filters itself, so its matchesFilter decides the search results.
        adapter.setFilterCallback(adapter);

        listView.setAdapter(adapter);
        listView.setPinnedHeader(this);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        listView.setEmptyView(findView(R.id.empty_view));

        // Only the tab selected when the view is created asks the parent to show it.
        if (getTabIndex() == callback.getSelectedTab()) {
            callback.showTab(this, getTabIndex());
        }
    }
}
