package com.daltatro.etnamobile.android.adapters;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.view.ViewGroup;

import java.util.Collection;

/**
 * LayoutAdapter whose default data rows are created by {@link #createViewHolder(ViewGroup)} and
 * bound by {@link #onBind(LayoutViewHolderEx, Object)}.
 */
public abstract class LayoutElementAdapter<E> extends LayoutAdapter<E> {

    public LayoutElementAdapter(Context context) {
        super(context);
    }

    public LayoutElementAdapter(Context context, Collection<E> data) {
        super(context, data);
    }

    public LayoutElementAdapter(Context context, Collection<E> data, boolean showProgressIndicator) {
        super(context, data, showProgressIndicator);
    }

    public LayoutElementAdapter(Context context, boolean showProgressIndicator) {
        super(context, showProgressIndicator);
    }

    @Override
    public DataType defineDefaultDataType() {
        return new DataType() {
            @Override
            LayoutViewHolder createViewHolder(ViewGroup parent) {
                return LayoutElementAdapter.this.createViewHolder(parent);
            }
        };
    }

    protected abstract LayoutViewHolderEx createViewHolder(ViewGroup parent);

    public abstract void onBind(LayoutViewHolderEx holder, E data);

    /**
     * Row holder that hands its binding to the adapter's onBind.
     */
    public class LayoutViewHolderEx extends LayoutViewHolder {
        // Id of the element last bound, so a row can tell a new element from an update.
        private long contentID;

        public LayoutViewHolderEx(ViewGroup parent, @LayoutRes int layoutId, @IdRes int... viewIds) {
            super(parent, layoutId, viewIds);
        }

        @Override
        void onBind(E data) {
            LayoutElementAdapter.this.onBind(this, data);
        }

        public long getContentID() {
            return contentID;
        }

        public void setContentID(long contentID) {
            this.contentID = contentID;
        }
    }
}
