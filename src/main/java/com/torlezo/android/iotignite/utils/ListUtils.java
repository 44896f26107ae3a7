/*
 * Copies elements between a plain ArrayList and a CopyOnWriteArrayList in iteration order,
 * returning a new list.
 */
package com.torlezo.android.iotignite.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ListUtils {
    private static final String TAG = ListUtils.class.getSimpleName();
    private static final boolean DEBUG = false;

    private ListUtils() {

    }

    /**
     * Accepts any List; a null list throws NullPointerException in the loop.
     */
    public static <T> List<T> copyOnWriteArrayListToArrayList(List<T> list) {
        List<T> temp = new ArrayList<>();

        for (T item : list) {
            temp.add(item);
        }

        return temp;
    }

    public static <T> List<T> arrayListToCopyOnWriteArrayList(List<T> list) {
        List<T> temp = new CopyOnWriteArrayList<>();

        // Each add copies the backing array, so n items cause n copies.
        synchronized (temp) {
            for (T item : list) {
                temp.add(item);
            }
        }

        return temp;
    }
}
