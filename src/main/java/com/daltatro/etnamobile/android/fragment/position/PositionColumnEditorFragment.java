/*
 * Column editor screen for the positions table. When the host activity is ready, it sets the title
 * to the columns label and logs an analytics event through FlurryAgent.
 */
package com.daltatro.etnamobile.android.fragment.position;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.Position;
import com.daltatro.etnamobile.android.fragment.BaseTFHColumnEditorFragment;
import com.flurry.android.FlurryAgent;

public class PositionColumnEditorFragment extends BaseTFHColumnEditorFragment<Position> {

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.columnsMobile);
        FlurryAgent.logEvent("Positions columns editor screen was opened");
    }

    /**
     * Swipe gestures on rows are disabled, while touch on rows stays enabled through the next
     * override.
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
