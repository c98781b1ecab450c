package com.jalrevex.math.ui;

/**
 * Host contract of AvatarFragment.
 */
public interface AvatarCallback {

    /**
     * The avatar's path or URL.
     */
    String getNickname();

    /**
     * "1" female, "2" male.
     */
    String getGender();

    void setAvatar(String avatar);

    void showSuccess(boolean animated);
}
