/*
 * Implemented by each location tab's parent fragment to load regions, advance tabs and register
 * tabs.
 */
package com.jalrevex.math.ui;

public interface LocationItemCallback {
	void loadRegions(int tabIndex, Region region);

	void advanceTab(int tabIndex, boolean isAuto);

	void registerItem(LocationItemFragment item, int tabIndex);
}
