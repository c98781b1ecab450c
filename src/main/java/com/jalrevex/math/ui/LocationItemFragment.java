/*
 * One tab of the region picker: a single-choice list of regions wrapped in a content view that
 * switches between loading, content, empty and error states. The parent fragment, reached as
 * LocationItemCallback, loads its regions and calls back into showRegions, clearRegions or
 * showError. A row click checks the row and asks the parent to advance. The tab index in the
 * arguments names which level the tab shows.
 */
package com.jalrevex.math.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.homeworks.yscompany.R;

import com.jalrevex.math.widget.ContentView;
import com.zyt.common.ResumableFragment;

import java.util.List;

public class LocationItemFragment extends ResumableFragment
		implements android.widget.AdapterView.OnItemClickListener {

	/**
	 * The tab index is kept in the arguments so it is still there when the fragment is recreated.
	 */
	public static LocationItemFragment newInstance(int tabIndex) {
		LocationItemFragment fragment = new LocationItemFragment();

		Bundle args = new Bundle();
		args.putInt("args-tab-index", tabIndex);
		fragment.setArguments(args);

		return fragment;
	}

	private ContentView contentView;
	private ListView listView;
	private ArrayAdapter adapter;
	private LocationItemCallback callback;

	public int getTabIndex() {
		return getArguments().getInt("args-tab-index");
	}

	public void requestRegions(int tabIndex, Region region) {
		contentView.showLoading();
		callback.loadRegions(tabIndex, region);
	}

	/**
	 * Rows are replaced with the new list, and the row equal to the given selection is checked;
	 * with no equal row nothing new is checked.
	 */
	public void showRegions(List regions, Region selected) {
		adapter.clear();
		adapter.addAll(regions);

		int index = regions.indexOf(selected);
		if (index != -1) {
			listView.setItemChecked(index, true);
		}
		hideLoading();
	}

	/**
	 * The adapter is cleared only when it has rows, and the empty state is always shown.
	 */
	public void clearRegions() {
		if (adapter.getCount() != 0) {
			adapter.clear();
		}
		contentView.showEmpty();
	}

	public void showError() {
		contentView.showError();
	}

	public void hideLoading() {
		contentView.showContent();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The parent fragment must implement LocationItemCallback; otherwise attach fails.
		if (!(getParentFragment() instanceof LocationItemCallback)) {
			throw new IllegalArgumentException(
					"The fragment that contains LocationItemFragment should implements LocationItemFragment#Callback.");
		}
		callback = (LocationItemCallback) getParentFragment();
		// Registering on attach keeps the parent's item field current when the tab is restored
		// without the adapter creating it.
		callback.registerItem(this, getTabIndex());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_location_item, container,
				false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row is checked before advancing, because the select task reads the checked row.
		listView.setItemChecked(position, true);
		callback.advanceTab(getTabIndex(), true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		contentView = (ContentView) findView(R.id.content_container);

		listView = (ListView) findView(R.id.content);
		adapter = new ArrayAdapter(getActivityContext(),
				R.layout.simple_list_item_1, android.R.id.text1);
		listView.setAdapter(adapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(this);

		// Only the province tab loads itself; the city and district tabs are loaded by the parent
		// when they are selected.
		if (getTabIndex() == 0) {
			requestRegions(0, null);
		}
	}

	public Region getCheckedRegion() {
		int position = listView.getCheckedItemPosition();
		// Returns null when nothing is checked or the checked position lies past the rows, for
		// example after the list was cleared.
		if (position != ListView.INVALID_POSITION && position >= 0 && position < adapter.getCount()) {
			return (Region) adapter.getItem(position);
		}
		return null;
	}

	public int getRegionCount() {
		return adapter.getCount();
	}
}
