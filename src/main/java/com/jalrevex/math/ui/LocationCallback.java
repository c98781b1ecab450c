package com.jalrevex.math.ui;

/**
 * Implemented by the activity that hosts LocationFragment.
 */
public interface LocationCallback {
	void saveLocation(String province, String city, String district,
			String zipcode);
	
	/**
	 * LocationFragment passes true for loaded and false for back.
	 */
	void finishSelection(boolean loaded, boolean back);

	String getDefaultProvince();
	
	String getDefaultCity();
	
	String getDefaultDistrict();
}
