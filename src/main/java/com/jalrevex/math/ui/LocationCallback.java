/*
 * Implemented by the host activity of LocationFragment, which supplies default region names and
 * receives the chosen location.
 */
package com.jalrevex.math.ui;

public interface LocationCallback {
	void saveLocation(String province, String city, String district,
			String areaCode);
	
	void showSchoolPicker(boolean animated, boolean change);

	String getDefaultProvince();
	
	String getDefaultCity();
	
	String getDefaultDistrict();
}
