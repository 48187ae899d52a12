/*
 * Defines what a fixed-header table reads for each cell, plus a small observer channel for pushing
 * changes to it. Subclasses supply counts, pixel sizes, view types and bound views, with -1 used
 * for the header row and the fixed column. The table registers one observer and handles both
 * whole-table and per-row change notices.
 */
package com.daltatro.etnamobile.android.views.tablefixheaders.adapters;

import android.database.Observable;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collection;

/**
 * Source of the cells of a {@link com.daltatro.etnamobile.android.views.tablefixheaders.TableFixHeaders}.
 * Row -1 is the header row and column -1 the fixed column.
 */
public abstract class BaseTableAdapter {

    /**
     * Each adapter keeps its own list of observers.
     */
    private final TableObservable observable = new TableObservable();

    public abstract int getRowCount();

    public abstract int getColumnCount();

    public abstract View getView(int row, int column, View convertView, ViewGroup parent);

    /**
     * Pixel widths; the table measures and lays out each cell to exactly this size.
     */
    public abstract int getWidth(int column);

    public abstract int getHeight(int row);

    /**
     * The table keeps one scrap deque per returned value, so views are reused only between cells
     * of the same type.
     */
    public abstract int getItemViewType(int row, int column);

    public abstract int getViewTypeCount();

    public void registerObserver(TableObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterObserver(TableObserver observer) {
        observable.unregisterObserver(observer);
    }

    /**
     * Every cell is bound again.
     */
    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    /**
     * Only the shown cells of the row in the given columns are bound again; null changes none.
     */
    public void notifyItemChanged(int row, Collection<Integer> columns) {
        if (columns != null) {
            observable.notifyItemChanged(row, columns);
        }
    }

    public interface TableObserver {
        void onChanged();

        void onItemChanged(int row, Collection<Integer> columns);
    }

    private static class TableObservable extends Observable<TableObserver> {
        void notifyChanged() {
            synchronized (mObservers) {
                // Calls observers from the last registered to the first while holding the list's
                // lock, so a registration from another thread waits until the notice has been
                // delivered.
                for (int i = mObservers.size() - 1; i >= 0; i--) {
                    mObservers.get(i).onChanged();
                }
            }
        }

        void notifyItemChanged(int row, Collection<Integer> columns) {
            synchronized (mObservers) {
                for (int i = mObservers.size() - 1; i >= 0; i--) {
                    mObservers.get(i).onItemChanged(row, columns);
                }
            }
        }
    }
}
