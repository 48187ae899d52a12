/*
 * Connects a RecyclerView's ItemTouchHelper to an ItemTouchHelperAdapter and to the view holders.
 * Drags between rows of the same view type become onItemMove calls, and swipes become
 * onItemDismiss calls. Long-press dragging is always on. Swiping can be switched off at runtime
 * through setItemViewSwipeEnabled. Every view holder that is dragged or swiped is cast to
 * ItemTouchHelperViewHolder, so it must implement that interface. Its onItemSelected runs when an
 * active drag or swipe starts, and its onItemClear runs once the interaction ends.
 */
package com.daltatro.etnamobile.android.adapters.helper;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter mAdapter;
    /**
     * Starts true. ItemTouchHelper reads it through isItemViewSwipeEnabled, so turning it off
     * stops swipes even though getMovementFlags still grants swipe directions.
     */
    private boolean itemViewSwipeEnabled = true;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return this.itemViewSwipeEnabled;
    }

    public void setItemViewSwipeEnabled(boolean itemViewSwipeEnabled) {
        this.itemViewSwipeEnabled = itemViewSwipeEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // A row may only swap with rows of its own view type. Returning false leaves it in place,
        // and the adapter is not called.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        // Both adapter positions are read at the moment of the move. Returning true tells
        // ItemTouchHelper that the move was accepted.
        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The swipe direction is ignored, so a swipe to either side dismisses the item the same
        // way.
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public int getMovementFlags(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
        // Every holder gets the same flags: swipe toward start or end, and drag up or down.
        final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only drag or swipe states reach the holder; the idle call is skipped, so the cast never
        // runs for it.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
            itemViewHolder.onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The default clearing runs first, and the holder's own onItemClear runs after it.
        super.clearView(recyclerView, viewHolder);

        ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
        itemViewHolder.onItemClear();
    }
}
