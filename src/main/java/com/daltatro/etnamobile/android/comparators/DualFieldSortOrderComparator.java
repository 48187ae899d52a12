package com.daltatro.etnamobile.android.comparators;

import com.daltatro.etnamobile.android.entities.enums.SortOrder;

/**
 * Compares by the primary field and, where it ties, by the secondary field in the same order.
 */
public abstract class DualFieldSortOrderComparator<T, F extends Comparable<F>, S extends Comparable<S>>
        extends SortOrderComparator<T, F> {

    public DualFieldSortOrderComparator() {
        super();
    }

    public DualFieldSortOrderComparator(SortOrder sortOrder) {
        super(sortOrder);
    }

    public abstract S getSecondaryField(T item);

    @Override
    public int compare(T first, T second) {
        int result = super.compare(first, second);
        if (result == 0 && first != null && second != null) {
            result = compareFields(getSecondaryField(first), getSecondaryField(second));
        }
        return result;
    }
}
