package com.jalrevex.math.ui;

/**
 * Host contract of AvatarFragment.
 */
public interface AvatarCallback {

    /**
     * The avatar's path or URL.
     */
    String getAvatar();

    /**
     * "1" female, "2" male.
     */
    String getGender();

    /**
     * AvatarFragment passes the URL returned by a successful upload.
     */
    void setAvatar(String avatar);

    void showProfile(boolean animated);
}
