package com.daltatro.etnamobile.android.adapters.helper;

/**
 * Adapter side of {@link SimpleItemTouchHelperCallback}: receives drags and swipes by position.
 */
public interface ItemTouchHelperAdapter {

    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
