package com.daltatro.etnamobile.android.comparators;

import com.daltatro.etnamobile.android.entities.enums.SortOrder;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Compares items by one field in the current sort order. Items whose field is null sort after all
 * others in either direction, and UNSORTED leaves every pair equal.
 */
public abstract class SortOrderComparator<T, F extends Comparable<F>> implements Comparator<T>, Serializable {

    /**
     * The order a column gets on its first click, and a new comparator's order.
     */
    public static SortOrder initialSortOrder = SortOrder.ASC;

    protected SortOrder sortOrder;

    public SortOrderComparator() {
        this(initialSortOrder);
    }

    public SortOrderComparator(SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }

    public abstract F getField(T item);

    public SortOrder getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public int compare(T first, T second) {
        return compareFields(first == null ? null : getField(first), second == null ? null : getField(second));
    }

    protected <V extends Comparable<V>> int compareFields(V first, V second) {
        if (sortOrder == SortOrder.UNSORTED || first == null && second == null) {
            return 0;
        }
        if (first == null) {
            return 1;
        }
        if (second == null) {
            return -1;
        }
        return sortOrder.getDirection() * first.compareTo(second);
    }
}
