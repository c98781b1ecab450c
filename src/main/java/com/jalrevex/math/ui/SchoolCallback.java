package com.jalrevex.math.ui;

/**
 * Activity contract for SchoolFragment; the fragment throws on attach if the activity does not
 * implement it.
 */
public interface SchoolCallback {
    void showSchoolPicker(boolean anim, boolean backFlag);

    String getSchoolCode();

    String getToken();

    String getDefaultCity();

    String getSchoolKey();

    String getDefaultDistrict();

    String getDefaultProvince();

    void saveSchool(String name, String key);

    void showSuccess(boolean keepInputState);

    void setSubmitEnabled(boolean enabled);
}
