/*
 * Declares navigation, result and user-data hooks that a host screen provides.
 */
package com.jalrevex.math.ui;

import com.jalrevex.math.module.User;

public interface UserView {
    void showProfile(boolean animated);

    void showSchoolPicker(boolean animated, boolean change);

    void finishWithResult();

    String getPhoneNumber();

    void onUserLoaded(User user);
}
