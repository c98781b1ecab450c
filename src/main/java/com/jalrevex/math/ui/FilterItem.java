package com.jalrevex.math.ui;

/**
 * One entry of a composition filter: the label shown and the key sent with the search.
 */
class FilterItem {

    final String name;
    /**
     * key is what indexOf matches; name is only displayed.
     */
    final String key;

    FilterItem(String name, String key) {
        this.name = name;
        this.key = key;
    }
}
