/*
 * A table column whose cell shows a single comparable field. A subclass supplies that field
 * through defineField, and this class binds it to the theField text view of the single-field cell
 * layout.
 */
package com.daltatro.etnamobile.android.entities.tfh;

import android.content.Context;

import com.daltatro.etnamobile.android.R;

import java.util.Arrays;
import java.util.List;

/**
 * Table column with just one comparable field:
 * <pre>
 *      -----------------------------
 *     |          header-name        |
 *     |                             |
 *     |          field              |
 *     |                             |
 *      -----------------------------
 * </pre>
 *
 * @param <T> The item class definition
 * @param <F> The items field comparable key
 */
public abstract class SimpleSortableTFHColumn<T, F extends Comparable<F>> extends BaseSortableTFHColumn<T, F> {

    public SimpleSortableTFHColumn(boolean defaultValue) {
        super(defaultValue);
    }

    @Override
    protected int[] defineCellViewIDs() {
        return new int[]{
                R.id.theField,
        };
    }

    @Override
    protected int defineCellLayoutResId() {
        log("defineCellLayoutResId");
        return R.layout.single_field_tfh_cell;
    }

    @Override
    protected List<SortableField<T, F>> defineSortableFields() {
        // Returns a one-element list, which is why onBindCell reads only position 0 from
        // getFields.
        return Arrays.asList(
                defineField()
        );
    }

    protected abstract SortableField<T, F> defineField();

    @Override
    protected void onBindCell(CellViewHolder viewHolder, T element) {
        log("CellViewHolder.onBind: element=" + element);
        Context context = viewHolder.itemView.getContext();
        getFields().get(0)
                .onBindField(context,
                        viewHolder.getTextView(R.id.theField),
                        element);
    }

}
