package com.daltatro.etnamobile.android.entities.enums;

import com.daltatro.etnamobile.android.R;

/**
 * Sort direction of a column or comparator. The direction multiplies a natural comparison, so
 * UNSORTED makes every pair equal.
 */
public enum SortOrder {
    UNSORTED(0, 0),
    ASC(1, R.drawable.arrow_up),
    DESC(-1, R.drawable.arrow_down);

    private final int direction;
    private final int imageResId;

    SortOrder(int direction, int imageResId) {
        this.direction = direction;
        this.imageResId = imageResId;
    }

    public int getDirection() {
        return direction;
    }

    /**
     * The header icon; 0, no icon, while unsorted.
     */
    public int getImageResId() {
        return imageResId;
    }

    /**
     * ASC and DESC swap; UNSORTED stays.
     */
    public static SortOrder reverse(SortOrder sortOrder) {
        switch (sortOrder) {
            case ASC:
                return DESC;
            case DESC:
                return ASC;
            default:
                return UNSORTED;
        }
    }
}
