/*
 * Screen for editing a table's columns: the BaseTFHModel arrives in the launching intent under
 * "TFH_MODEL_DATA", and its available columns are shown in a RecyclerView. Subclasses decide
 * whether rows can be dragged and swiped, which are handled by an ItemTouchHelper attached to the
 * list. On back, the adapter's edited list is written into the model, and the model is returned to
 * the caller as "TFH_MODEL_DATA_UPDATED" with RESULT_OK. If no model was passed, the activity
 * returns RESULT_CANCELED and finishes.
 */
package com.daltatro.etnamobile.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.adapters.BaseTFHColumnEditorAdapter;
import com.daltatro.etnamobile.android.adapters.helper.SimpleItemTouchHelperCallback;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.entities.tfh.BaseTFHModel;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * Edit table header columns
 */

public abstract class BaseTFHColumnEditorFragment<T> extends BaseFragment implements BaseTFHColumnEditorAdapter.OnStartDragListener {

    protected BaseTFHColumnEditorAdapter<T> adapter;

    protected BaseTFHModel<T> model;

    private ItemTouchHelper mItemTouchHelper;

    public BaseTFHColumnEditorFragment() {
        // No response types are registered, since the editor works only on the model passed in.
        super(Collections.<ResponseType>emptyList());
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_tfh_column_editor_layout, container, false);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast is unchecked: the extra must hold a BaseTFHModel of the subclass's column type.
        model = (BaseTFHModel<T>) getActivity().getIntent().getSerializableExtra("TFH_MODEL_DATA");
        if (model != null) {
            adapter = new BaseTFHColumnEditorAdapter<T>(getContext(), model.getAvailableColumns(), this);
            RecyclerView rv = initRecyclerView(R.id.dataList, adapter);
            // mItemTouchHelper is created only here, so it stays null whenever touch is disabled;
            // onStartDrag relies on that.
            if (isItemTouchEnabled()) {
                ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
                ((SimpleItemTouchHelperCallback)callback).setItemViewSwipeEnabled(isItemViewSwipeEnabled());
                mItemTouchHelper = new ItemTouchHelper(callback);
                mItemTouchHelper.attachToRecyclerView(rv);
            }
        } else {
            // no model passed - cancel and close
            getActivity().setResult(AppCompatActivity.RESULT_CANCELED);
            getActivity().finish();
        }
    }

    public abstract boolean isItemTouchEnabled();

    public abstract boolean isItemViewSwipeEnabled();

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // The adapter may still ask to start a drag while touch is disabled; this check makes that
        // a no-op.
        if (mItemTouchHelper == null) {
            // item touch is disabled
            return;
        }
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onMessageOk(Response response) {
        // this fragment doesn't accept any data messages
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (model != null) {
            // The model is updated in place from the adapter's current order and selection before
            // being returned.
            model.updateColumns(adapter.getDataList());
            getActivity().setResult(AppCompatActivity.RESULT_OK, getActivity().getIntent().putExtra("TFH_MODEL_DATA_UPDATED", model));
        } else {
            // no model - cancel and close
            getActivity().setResult(AppCompatActivity.RESULT_CANCELED);
            getActivity().finish();
        }
    }
}
