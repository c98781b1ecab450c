package com.jalrevex.math.ui;

import com.jalrevex.math.module.User;

/**
 * Host contract for the profile screen; gender codes passed to setGender are "1" for female and
 * "2" for male.
 */
public interface ProfileView {

    String getNickname();

    String getToken();

    String getSignature();

    String getSchoolId();

    String getGender();

    void setVisibleState(boolean toView, boolean animate);

    void finishSelection(boolean cancel, boolean animate);

    void showSchoolPicker(boolean animate, boolean changeFlag);

    void setGender(String gender);

    void setNickname(String save);

    void setEditable(boolean upload, boolean animate);

    void setAvatar(String avatarUrl);

    void onUserLoaded(User user);

    void setBindState(boolean hasBound, boolean mobileNumber);

    String getNickName();
}
