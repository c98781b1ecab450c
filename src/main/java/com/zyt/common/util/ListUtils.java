/*
 * Static helpers that treat a null collection as empty and create empty ArrayLists or LinkedLists
 * with the element type inferred.
 */
package com.zyt.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

/**
 * List factories and checks.
 */
public class ListUtils {

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static <T> ArrayList<T> newArrayList() {
        return new ArrayList<T>();
    }

    /**
     * The capacity only presizes storage; the list still starts empty.
     */
    public static <T> ArrayList<T> newArrayList(int capacity) {
        return new ArrayList<T>(capacity);
    }

    public static <T> LinkedList<T> newLinkedList() {
        return new LinkedList<T>();
    }
}
