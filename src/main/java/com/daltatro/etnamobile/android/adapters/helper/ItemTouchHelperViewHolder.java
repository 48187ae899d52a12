package com.daltatro.etnamobile.android.adapters.helper;

/**
 * View holder side of {@link SimpleItemTouchHelperCallback}: told when a drag or swipe starts and
 * ends.
 */
public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}
