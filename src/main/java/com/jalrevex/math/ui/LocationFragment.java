/*
 * Lets the user pick a province, then a city, then a district on three pager tabs, each a
 * LocationItemFragment that the pager adapter or the tab's own attach hands back through
 * registerItem. Picking a row posts a LocationSelectTask that records the choice, clears the tabs
 * that depend on it and moves to the next tab. Selecting a tab loads its list through loadRegions,
 * and the single Volley reply is routed by tabIndex to the tab that asked. The last pick passes
 * the names and district code to the host activity through LocationCallback, whose default names
 * seed the first selection.
 */
package com.jalrevex.math.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import cn.homeworks.yscompany.R;

import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.ResponseCallback;
import com.jalrevex.math.api.ApiClient;
import com.jalrevex.math.widget.HeaderSearchView;
import com.viewpagerindicator.UnderlinePageIndicator;
import com.zyt.common.FragmentTask;
import com.zyt.common.ResumableFragment;
import com.zyt.common.util.ListUtils;
import com.zyt.common.util.StringUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationFragment extends ResumableFragment
		implements OnPageChangeListener, OnClickListener, ResponseCallback, LocationItemCallback {
	public static LocationFragment newInstance() {
		return new LocationFragment();
	}

	/**
	 * The chosen regions; a later tab's choice is set to null whenever an earlier one changes.
	 */
	Region selectedProvince;
	Region selectedCity;
	Region selectedDistrict;

	private HeaderSearchView headerView;
	private CheckedTextView provinceView;
	private CheckedTextView cityView;
	private CheckedTextView districtView;
	private ViewPager pager;
	UnderlinePageIndicator indicator;

	LocationCallback callback;

	/**
	 * Tab of the latest request, used to route its reply or error to the matching list.
	 */
	private int tabIndex;
	/**
	 * The request waiting for a reply, or null; loadRegions relies on it to drop a repeat call for
	 * the same tab.
	 */
	private Request volleyRequest;
	FragmentTask locationTask;
	LocationItemFragment provinceItem;
	LocationItemFragment cityItem;
	LocationItemFragment districtItem;

	/**
	 * Placeholder regions with negative ids and codes carry only the default names. Because
	 * Region.equals falls back to the name when codes differ, a loaded region whose name matches
	 * the default still counts as selected, so showRegions checks its row.
	 */
	public void initSelection() {
		selectedProvince = new Region(-1, "-1", callback.getDefaultProvince());
		selectedCity = new Region(-2, "-2", callback.getDefaultCity());
		selectedDistrict = new Region(-3, "-3", callback.getDefaultDistrict());
		updateTitles();
	}

	/**
	 * A null or empty name shows the tab's generic label instead.
	 */
	public void updateTitles() {
		if (selectedProvince == null || StringUtils.isEmpty(selectedProvince.name)) {
			provinceView.setText(R.string.province);
		} else {
			provinceView.setText(selectedProvince.name);
		}
		if (selectedCity == null || StringUtils.isEmpty(selectedCity.name)) {
			cityView.setText(R.string.city);
		} else {
			cityView.setText(selectedCity.name);
		}
		if (selectedDistrict == null || StringUtils.isEmpty(selectedDistrict.name)) {
			districtView.setText(R.string.district);
		} else {
			districtView.setText(selectedDistrict.name);
		}

		updateHeaderTitle();
	}

	/**
	 * The header title follows the pager's current tab, not the tabIndex field of the last
	 * request.
	 */
	public void updateHeaderTitle() {
		int tabIndex = pager.getCurrentItem();
		if (tabIndex == 0) {
			headerView.setLeftText(R.string.select_loc_province);
		} else if (tabIndex == 1) {
			headerView.setLeftText(R.string.select_loc_city);
		} else if (tabIndex == 2) {
			headerView.setLeftText(R.string.select_loc_district);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement LocationCallback; any other activity fails at attach.
		if (!(activity instanceof LocationCallback)) {
			throw new IllegalArgumentException(
					"The activity that contains LocationFragment should implements LocationFragment#Callback.");
		}
		callback = (LocationCallback) activity;
	}

	@Override
	public void onClick(View v) {
		if (v == provinceView) {
			indicator.setCurrentItem(0);
		} else if (v == cityView) {
			indicator.setCurrentItem(1);
		} else if (v == districtView) {
			indicator.setCurrentItem(2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_location, container, false);
	}

	/**
	 * Stores a tab in its item field. The adapter does so for each new tab, and each tab does so as
	 * it attaches: a tab restored with this fragment (after a configuration change) comes back from
	 * the fragment manager before the pager asks for it, and without getItem.
	 */
	@Override
	public void registerItem(LocationItemFragment item, int tabIndex) {
		if (tabIndex == 0) {
			provinceItem = item;
		} else if (tabIndex == 1) {
			cityItem = item;
		} else if (tabIndex == 2) {
			districtItem = item;
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Clearing the pending request lets the next loadRegions for the same tab send again.
		volleyRequest = null;
		if (tabIndex == 0) {
			provinceItem.showError();
		} else if (tabIndex == 1) {
			cityItem.showError();
		} else if (tabIndex == 2) {
			districtItem.showError();
		}
	}

	@Override
	public void onResponse(Object obj) {
		volleyRequest = null;
		// The reply is cast to JSONObject and parsed for the tab in tabIndex.
		parseRegions((JSONObject) obj);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		provinceView = (CheckedTextView) findView(R.id.province);
		cityView = (CheckedTextView) findView(R.id.city);
		districtView = (CheckedTextView) findView(R.id.district);
		provinceView.setOnClickListener(this);
		cityView.setOnClickListener(this);
		districtView.setOnClickListener(this);

		headerView = (HeaderSearchView) findView(R.id.header);
		headerView.setListener(new LocationHeaderListener(this));

		provinceView = (CheckedTextView) findView(R.id.province);
		cityView = (CheckedTextView) findView(R.id.city);
		districtView = (CheckedTextView) findView(R.id.district);

		pager = (ViewPager) findView(R.id.pager);
		// A limit of 2 keeps all three tabs alive, so the item fields stay usable from any tab.
		pager.setOffscreenPageLimit(2);
		pager.setAdapter(new LocationPagerAdapter(this,
				getChildFragmentManager(), getActivityContext()));

		indicator = (UnderlinePageIndicator) findView(R.id.indicator);
		indicator.setFades(false);
		indicator.setOnPageChangeListener(this);
		indicator.setViewPager(pager, 0);

		// Runs after the pager and indicator exist, because updateTitles reads the pager's current
		// item.
		initSelection();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Each tab loads only when its list is empty; a later tab needs the checked row of the tab
		// before it, and with none checked it is shown empty. A tab not yet registered returns
		// early, so the header title is left unchanged.
		if (position == 0) {
			if (provinceItem == null) {
				return;
			}
			if (provinceItem.getRegionCount() <= 0) {
				provinceItem.requestRegions(position, null);
			} else {
				provinceItem.hideLoading();
			}
		} else if (position == 1) {
			if (cityItem == null) {
				return;
			}
			if (cityItem.getRegionCount() <= 0) {
				Region selectedProvince = provinceItem == null ? null
						: provinceItem.getCheckedRegion();
				if (selectedProvince == null) {
					cityItem.clearRegions();
				} else {
					cityItem.requestRegions(position, selectedProvince);
				}
			} else {
				cityItem.hideLoading();
			}
		} else if (position == 2) {
			if (districtItem == null) {
				return;
			}
			if (districtItem.getRegionCount() <= 0) {
				Region city = cityItem == null ? null : cityItem
						.getCheckedRegion();
				if (city == null) {
					districtItem.clearRegions();
				} else {
					districtItem.requestRegions(position, city);
				}
				districtItem.clearRegions();
			} else {
				districtItem.hideLoading();
			}
		}

		updateHeaderTitle();
	}

	/**
	 * Starts a request only when the tab changes or no request is waiting for its reply. A second
	 * call for the same tab is ignored while its request waits, even if the parent region differs.
	 */
	@Override
	public void loadRegions(int tabIndex, Region region) {
		// Any waiting request is cancelled first, so at most one request waits at a time.
		if (this.tabIndex != tabIndex || volleyRequest == null) {
			if (volleyRequest != null) {
				volleyRequest.cancel();
			}
			if (tabIndex == 0) {
				this.tabIndex = 0;
				volleyRequest = ApiClient.getInstance().getProvinces(this);
			} else if (tabIndex == 1) {
				this.tabIndex = 1;
				volleyRequest = ApiClient.getInstance().getCities(region.code,
						this);
			} else if (tabIndex == 2) {
				this.tabIndex = 2;
				volleyRequest = ApiClient.getInstance()
						.getAreas(region.code, this);
			} else {
				throw new IllegalArgumentException("Unsupported Operation.");
			}
			ApiClient.getInstance().getRequestQueue().add(volleyRequest);
		}
	}

	public void parseRegions(JSONObject response) {
		int i;
		// A reply without a "data" array is handled as an error with a null error object.
		JSONArray array = response.optJSONArray("data");
		if (array == null) {
			onErrorResponse(null);
		} else {
			JSONObject obj;
			int cnt = array.length();
			List<Region> regions = ListUtils.newArrayList(cnt);
			for (i = 0; i < cnt; i++) {
				obj = array.optJSONObject(i);
				// Entries that are not objects are skipped, so a data array of three items, one of
				// them a string, gives two regions.
				if (obj == null) {
					continue;
				}
				int id = obj.optInt("id");
				String code = obj.optString("code");
				String name = obj.optString("name");
				regions.add(new Region(id, code, name));
			}
			if (tabIndex == 0) {
				provinceItem.showRegions(regions, selectedProvince);
			} else if (tabIndex == 1) {
				cityItem.showRegions(regions, selectedCity);
			} else if (tabIndex == 2) {
				districtItem.showRegions(regions, selectedDistrict);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Any pending select task is dropped, so only the latest pick takes effect; after a row click
	 * it runs 300 ms later, otherwise on the next handler turn.
	 */
	@Override
	public void advanceTab(int tab, boolean isAuto) {
		if (locationTask != null) {
			handler.removeCallbacks(locationTask);
		}
		locationTask = new LocationSelectTask(this, "Show Location", this, tab);
		handler.postDelayed(locationTask, isAuto ? 300 : 0);
	}
}
