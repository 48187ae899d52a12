package com.daltatro.etnamobile.android.fragment.watchlist;

import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.fragment.BaseTFHColumnEditorFragment;

/**
 * Column editor for the quotes table, the columns tab of the quote screen editor. The quotes
 * screen opens it with its table model.
 */
public class QuoteColumnEditorFragment extends BaseTFHColumnEditorFragment<WatchListSecurity> {

    /**
     * Swipes are left to the editor's tabs; columns are reordered by dragging.
     */
    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isItemTouchEnabled() {
        return true;
    }
}
