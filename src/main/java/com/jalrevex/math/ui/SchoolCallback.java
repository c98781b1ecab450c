package com.jalrevex.math.ui;

/**
 * Interface the activity hosting SchoolFragment must implement. It supplies the current school,
 * school type and default region, saves a chosen school with its stage, and moves to the profile,
 * grade or region screens.
 */
public interface SchoolCallback {
    void showGradePicker(boolean animated, boolean change);

    String getSchoolType();

    String getSchool();

    String getDefaultCity();

    String getAreaCode();

    String getDefaultDistrict();

    String getDefaultProvince();

    void saveSchool(String school, String stage);

    void showProfile(boolean animated);

    void showRegionPicker(boolean animated);
}
