/*
 * Supplies position rows to a table by passing the context, the PositionTableModel and the
 * positions straight to BaseTFHAdapter, and logs each time an adapter is created.
 */
package com.daltatro.etnamobile.android.adapters;

import android.content.Context;

import com.daltatro.etnamobile.android.entities.Position;
import com.daltatro.etnamobile.android.fragment.position.PositionTableModel;

import java.util.List;

/**
 * {@link BaseTFHAdapter} implementation to represent positions table data.
 */
public class PositionTableAdapter extends BaseTFHAdapter<Position> {

    public PositionTableAdapter(Context context, PositionTableModel tableViewModel,
            List<Position> positions) {

        super(context, tableViewModel, positions);
        log("new PositionTableAdapter");
    }
}
