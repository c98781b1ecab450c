package com.jalrevex.math.ui;

/**
 * <tt>SchoolItemCallback</tt> is the callback for {@link SchoolItemFragment}.
 */
public interface SchoolItemCallback {

    /**
     * Callbacks when a item in child adapter is selected by the user.
     * @param tabIndex in which the selection occurs.
     * @param selected The selected item.
     */
    void onItemSelected(int tabIndex, SchoolItem selected);

    /**
     * Shows the fragment's tab: switches to it, or refreshes the fragment if it is current.
     * @param fragment which contains data adapter.
     * @param tabIndex indicates it's showing item for which tab.
     */
    boolean showTab(SchoolItemFragment fragment, int tabIndex);

    /**
     * Get current selected item which the user has selected.
     * @return selected item, or {@code null} if no item is selected.
     */
    SchoolItem getSelectedItem();

    /**
     * Get the index of tab which is current selected.
     * @return index.
     */
    int getSelectedTab();

    /**
     * Get the region code of current region.
     * @return region code.
     */
    String getRegionCode();
}
