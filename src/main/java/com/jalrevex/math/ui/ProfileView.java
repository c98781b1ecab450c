package com.jalrevex.math.ui;

import com.jalrevex.math.module.User;

/**
 * Interface a profile screen's host implements. It offers getters for the current user's fields,
 * setters for gender, nickname and avatar, a user-loaded callback, and navigation to the login,
 * school, grade, avatar and textbook screens.
 */
public interface ProfileView {

    String getAvatar();

    String getSchool();

    String getGrade();

    String getNickname();

    String getGender();

    void showLogin(boolean animated, boolean change);

    void showSchoolPicker(boolean animated, boolean change);

    void showGradePicker(boolean animated, boolean change);

    void setGender(String gender);

    void setNickname(String nickname);

    void showAvatar(boolean animated, boolean change);

    void setAvatar(String avatar);

    void onUserLoaded(User user);

    void showTextBook(boolean animated, boolean change);

    String getPhoneNumber();
}
