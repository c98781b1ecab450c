package com.jalrevex.math.ui;

import com.jalrevex.math.api.ApiClient;

/**
 * Requesting data from the server to populate item which indicated
 * by current selected tab in {@link SchoolItemFragment}.
 */
class SchoolItemLoader implements Runnable {
    final SchoolItemFragment fragment;

    /**
     * Constructs a new <tt>SchoolItemLoader</tt> for given fragment.
     * @param fragment will holds the items.
     */
    SchoolItemLoader(SchoolItemFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.contentView.showLoading();
        // The API tab number is one-based, so tab 0 is sent as 1.
        fragment.request = ApiClient.getInstance().getSchoolList(fragment.callback.getRegionCode() , fragment.getTabIndex() + 1, fragment);
        ApiClient.getInstance().getRequestQueue().add(fragment.request);
    }

}
