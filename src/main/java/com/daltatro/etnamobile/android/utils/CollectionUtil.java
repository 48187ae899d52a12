/*
 * Copies the keys or the values of a LongSparseArray into new ArrayLists. It walks the indexes, so
 * both lists come out in ascending key order and stay aligned by position.
 */
package com.daltatro.etnamobile.android.utils;

import android.util.LongSparseArray;

import java.util.ArrayList;
import java.util.List;

public class CollectionUtil {

    /**
     * The values in key order.
     */
    public static <T> List<T> asList(LongSparseArray<T> array) {
        List<T> list = new ArrayList<>(array.size());
        for (int i = 0; i < array.size(); i++) {
            list.add(array.valueAt(i));
        }
        return list;
    }

    public static <T> List<Long> getKeys(LongSparseArray<T> array) {
        List<Long> keys = new ArrayList<>(array.size());
        for (int i = 0; i < array.size(); i++) {
            // keyAt returns a primitive long, which is autoboxed to Long here.
            keys.add(array.keyAt(i));
        }
        return keys;
    }
}
