/*
 * Shows the table's columns in an editable list where a checkbox toggles each column's selected
 * flag and a drag handle starts reordering. Touch-helper callbacks reorder or drop entries in the
 * adapter's data list in place and notify the RecyclerView, so that list carries the user's column
 * order and choices.
 */
package com.daltatro.etnamobile.android.adapters;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.adapters.helper.ItemTouchHelperAdapter;
import com.daltatro.etnamobile.android.entities.tfh.BaseTFHColumn;

import java.util.List;

public class BaseTFHColumnEditorAdapter<T> extends LayoutElementAdapter<BaseTFHColumn<T>> implements ItemTouchHelperAdapter {

    private final OnStartDragListener mDragStartListener;

    public BaseTFHColumnEditorAdapter(Context context, List<BaseTFHColumn<T>> dataList, OnStartDragListener dragListener) {
        super(context, dataList);
        mDragStartListener = dragListener;
    }

    @Override
    protected LayoutViewHolderEx createViewHolder(ViewGroup parent) {
        return new LayoutViewHolderEx(parent, R.layout.base_tfh_column_editor_row, R.id.columnCheck, R.id.handle);
    }

    @Override
    public void onBind(final LayoutViewHolderEx vh, final BaseTFHColumn<T> element) {
        CheckBox cb = vh.getCheckBox(R.id.columnCheck);
        // The old listener is cleared before setChecked; otherwise a recycled row's previous
        // listener would write this state into the column it was last bound to.
        cb.setOnCheckedChangeListener(null);
        cb.setChecked(element.isSelected());
        cb.setText(element.getDisplayName(getContext()));
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                element.setSelected(isChecked);
            }
        });
        vh.getView(R.id.handle).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A drag starts only on touch-down; returning false leaves the event to other
                // handlers.
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    mDragStartListener.onStartDrag(vh);
                }
                return false;
            }
        });
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Remove-then-insert shifts the elements in between: moving from 1 to 3 in [A,B,C,D] gives
        // [A,C,D,B].
        final BaseTFHColumn<T> column = getDataList().remove(fromPosition);
        getDataList().add(toPosition, column);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemDismiss(int position) {
        // Dismissing drops the column from the list entirely rather than just unselecting it.
        getDataList().remove(position);
        notifyItemRemoved(position);
    }

    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

}
