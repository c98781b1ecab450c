package com.jalrevex.math.ui;

import com.jalrevex.math.module.User;

/**
 * Callbacks a host implements to receive the results of user selection and saving.
 */
public interface UserView {
    void showSuccess(boolean wasChanged);

    void finishSelection(boolean providingResult, boolean wasChanged);

    void showError();

    String getNickName();

    void onUserLoaded(User user);
}
