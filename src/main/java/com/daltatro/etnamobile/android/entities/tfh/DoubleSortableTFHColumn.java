/*
 * A table column whose cell shows two fields of the same comparable type in one layout. A subclass
 * supplies the two fields, and this class binds them to the layout's firstField and secondField
 * text views.
 */
package com.daltatro.etnamobile.android.entities.tfh;

import android.content.Context;

import com.daltatro.etnamobile.android.R;

import java.util.Arrays;
import java.util.List;

/**
 * Table column with 2 comparable fields:
 * <pre>
 *      -----------------------------
 *     |        header-name          |
 *     |                             |
 *     |    field1       field2      |
 *     |                             |
 *      -----------------------------
 * </pre>
 *
 * @param <T> The item class definition
 * @param <F> The items field comparable key
 */
public abstract class DoubleSortableTFHColumn<T, F extends Comparable<F>> extends BaseSortableTFHColumn<T, F> {


    public DoubleSortableTFHColumn(boolean defaultValue) {
        super(defaultValue);
    }

    @Override
    protected int[] defineCellViewIDs() {
        // onBindCell fetches both IDs from the view holder as TextViews.
        return new int[]{
                R.id.firstField,
                R.id.secondField,
        };
    }

    @Override
    protected int defineCellLayoutResId() {
        log("defineCellLayoutResId");
        return R.layout.vertical_double_field_tfh_cell;
    }

    /**
     * The fields come first, then second, matching the positions 0 and 1 that onBindCell reads
     * from getFields; swapping them here swaps what each view shows.
     */
    @Override
    protected List<SortableField<T, F>> defineSortableFields() {
        return Arrays.asList(
                defineFirstField(),
                defineSecondField()
        );
    }

    protected abstract SortableField<T, F> defineFirstField();

    protected abstract SortableField<T, F> defineSecondField();

    @Override
    protected void onBindCell(CellViewHolder viewHolder, T element) {
        log("CellViewHolder.onBind: element=" + element);
        Context context = viewHolder.itemView.getContext();
        getFields().get(0)
                .onBindField(context,
                        viewHolder.getTextView(R.id.firstField),
                        element);
        getFields().get(1)
                .onBindField(context,
                        viewHolder.getTextView(R.id.secondField),
                        element);
    }

}
