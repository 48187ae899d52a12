/*
 * Builds the pinned column of the positions table that shows symbol, quantity and average open
 * price together in one cell. defineSortableFields creates the three fields, defineCellViewIDs
 * lists the three matching text views of position_fixed_tfh_cell, and onBindCell binds each field
 * to its view by list index, so all three must keep the same order.
 */
package com.daltatro.etnamobile.android.fragment.position.columns;

import android.content.Context;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.Position;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.tfh.BaseSortableTFHColumn;
import com.daltatro.etnamobile.android.entities.tfh.CellViewHolder;
import com.daltatro.etnamobile.android.entities.tfh.SortableField;
import com.daltatro.etnamobile.android.fragment.position.fields.AvgOpenPriceField;
import com.daltatro.etnamobile.android.fragment.position.fields.QtyField;
import com.daltatro.etnamobile.android.fragment.position.fields.SymbolField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Implements a pinned position column with symbol, quantity and average open price fields
 * for the positions table.
 */
public class PositionFixedSortableColumn extends BaseSortableTFHColumn<Position, Double> {
    /**
     * Constructs an instance of this class.
     * @param selected true if the column is shown.
     */
    public PositionFixedSortableColumn(boolean selected) {
        super(selected);
    }

    @Override
    protected int defineId() {
        return 12;
    }

    /**
     * Unlike the quote-based columns in this package, only POSITION_UPDATE is listed here, not
     * QUOTE_UPDATE.
     */
    @Override
    protected Collection<ResponseType> defineResponseTypes() {
        return Arrays.asList(ResponseType.POSITION_UPDATE);
    }

    @Override
    protected List<SortableField<Position, Double>> defineSortableFields() {
        // Index 0 is the symbol, 1 the quantity and 2 the average open price, and onBindCell reads
        // the fields by exactly these indexes.
        final List<SortableField<Position, Double>> list = new ArrayList<SortableField<Position, Double>>();
        list.add(new SymbolField());
        list.add(new QtyField());
        list.add(new AvgOpenPriceField());

        return list;
    }

    @Override
    protected int[] defineCellViewIDs() {
        return new int[] {
                R.id.positionSecurityName,
                R.id.positionQuantity,
                R.id.positionAvgPrice,
        };
    }

    @Override
    protected void onBindCell(final CellViewHolder holder, final Position position) {
        // The context comes from the cell's own view, and each get(i) call must line up with the
        // view id beside it, e.g. get(1) is the QtyField and writes to positionQuantity.
        final Context context = holder.itemView.getContext();
        getFields().get(0).onBindField(context, holder.getTextView(R.id.positionSecurityName), position);
        getFields().get(1).onBindField(context, holder.getTextView(R.id.positionQuantity), position);
        getFields().get(2).onBindField(context, holder.getTextView(R.id.positionAvgPrice), position);
    }

    /**
     * Defines row height for new TableFixedHeaders.
     * @return resId of height of cell dimen.
     */
    @Override
    protected int defineCellHeightResId() {
        return R.dimen.commonRowHeightPositions;
    }

    @Override
    protected int defineCellLayoutResId() {
        return R.layout.position_fixed_tfh_cell;
    }

    @Override
    protected int defineColumnWidthResId() {
        // Width uses its own fixed-column dimen rather than the field column widths of the other
        // columns.
        return R.dimen.fixedColumnWidthPositions;
    }

}
