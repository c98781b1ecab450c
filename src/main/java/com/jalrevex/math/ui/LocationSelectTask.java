/*
 * Applies a row pick on one tab of the location picker when posted by advanceTab. Provinces and
 * cities move to the next tab and reset what depends on them. A district pick hands all three
 * names and the district code to the host activity and opens the school picker.
 */
package com.jalrevex.math.ui;

import android.support.v4.app.Fragment;

import com.zyt.common.FragmentTask;

class LocationSelectTask extends FragmentTask {

	final LocationFragment owner;
	final int tabIndex;

	LocationSelectTask(LocationFragment owner, String label,
			Fragment receiver, int tabIndex) {
		super(label, receiver);
		this.owner = owner;
		this.tabIndex = tabIndex;
	}

	@Override
	public void runTask() {
		owner.locationTask = null;
		if (tabIndex == 0) {
			// Choosing a province resets the city and district, because they depend on it; the
			// next tab then loads the new province's cities.
			owner.selectedProvince = owner.provinceItem.getCheckedRegion();
			owner.selectedCity = null;
			owner.selectedDistrict = null;
			owner.cityItem.clearRegions();
			owner.districtItem.clearRegions();
			owner.indicator.setCurrentItem(1);
		} else if (tabIndex == 1) {
			// A new city drops the district, since districts belong to a city.
			owner.selectedCity = owner.cityItem.getCheckedRegion();
			owner.selectedDistrict = null;
			owner.districtItem.clearRegions();
			owner.indicator.setCurrentItem(2);
		} else if (tabIndex == 2) {
			// The saved area code is the district's code.
			owner.selectedDistrict = owner.districtItem.getCheckedRegion();
			owner.callback.saveLocation(owner.selectedProvince.name,
					owner.selectedCity.name, owner.selectedDistrict.name,
					owner.selectedDistrict.code);
			owner.callback.showSchoolPicker(true, false);
		}
		owner.updateTitles();
	}
}
