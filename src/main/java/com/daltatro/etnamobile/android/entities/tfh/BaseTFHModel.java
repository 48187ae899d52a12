/*
 * Keeps the column layout of a table that has one fixed column plus an ordered, user-chosen set of
 * scrolling columns, and passes sort requests from those columns to a listener. The constructor
 * gets the columns from the subclass, reorders and filters the scrolling ones by the settings
 * stored under getColumnSettingsKey, and hands them to updateColumns. updateColumns rebuilds the
 * selected list, the fixed-plus-selected list, the view type table and the response type index
 * together. Each current column gets the shared ModelDataProcessorImpl, through which an action on
 * a sortable column reaches dispatchSortModel. saveColumnSettings writes the available columns
 * back in their current order.
 */
package com.daltatro.etnamobile.android.entities.tfh;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.daltatro.etnamobile.android.adapters.BaseTFHAdapter;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <pre>
 *     The base Model of TFH component
 * </pre>
 *
 * @param <T> The table entries Class
 */
public abstract class BaseTFHModel<T> implements Serializable {


    /**
     * Layout resource IDs, where a layout's position in the list is the item view type reported by
     * getItemViewType; entries are only ever appended, never removed or reordered.
     */
    private List<Integer> viewTypes;
    /**
     * Every column the user can pick from, selected or not, in display order; this is the list
     * saveColumnSettings stores.
     */
    private List<BaseTFHColumn<T>> availableColumns;
    private List<BaseTFHColumn<T>> scrollingColumns;
    /**
     * The fixed column at index 0, then the selected scrolling columns, so entry i here is
     * scrolling column i - 1.
     */
    private List<BaseTFHColumn<T>> actualColumns;

    private BaseTFHColumn<T> fixedColumn;
    private ModelDataProcessor<T> dataProcessor;
    private BaseTFHAdapter.TableSortListener<T> tableSortListener;
    /**
     * Transient, so it is null after deserialization, and toString then prints raw IDs.
     */
    private transient Context context;
    // This is another index because, position 0 is the fixed column.
    private Map<ResponseType, Set<Integer>> columnsByResponseType;
    private transient List<ColumnSetting> columnSettings;

    /**
     * Constructor that takes the mandatory Context
     *
     * @param context the base context
     */
    public BaseTFHModel(Context context) {
        this.context = context;
        log("new BaseTFHModel");
        dataProcessor = new ModelDataProcessorImpl();
        viewTypes = new ArrayList<>();

        columnsByResponseType = new HashMap<>();

        // The fixed column must exist before updateColumns runs, because updateColumns reads its
        // view types and places it first in actualColumns.
        fixedColumn = defineFixedColumn();
        availableColumns = new ArrayList<>();
        scrollingColumns = new ArrayList<>();
        actualColumns = new ArrayList<>();

        updateColumns(applySavedColumnSettings(defineScrollingColumns()));
    }

    /**
     * @return the fixed Column for the table
     */
    public BaseTFHColumn<T> getFixedColumn() {
        log("getFixedColumn: " + fixedColumn);
        return fixedColumn;
    }

    /**
     * @return all the selected columns in order. (non-fixed)
     */
    public List<BaseTFHColumn<T>> getScrollingColumns() {
        return scrollingColumns;
    }

    /**
     * @return all available columns
     */
    public List<BaseTFHColumn<T>> getAvailableColumns() {
        return availableColumns;
    }

    /**
     * @return { fixed column } += { selected columns }
     */
    private List<BaseTFHColumn<T>> getActualColumns() {
        return actualColumns;
    }


    /**
     * Given a column and if it is a header, the Item View Type will be returned
     *
     * @param column     the column to find its view type
     * @param isHeader   if the Item View Type belongs to a postion like a header
     * @return the column Item View Type
     */
    public int getItemViewType(BaseTFHColumn<T> column, boolean isHeader) {
        log("getItemViewType: column=" + column + ", header=" + isHeader);
        // Returns the position of the header or cell layout in viewTypes; for example, with
        // viewTypes [A, B] a column whose cell layout is B gives 1, and a layout never registered
        // through updateColumns gives -1.
        return viewTypes.indexOf(
                isHeader ?
                        column.getHeaderLayoutResId() :
                        column.getCellLayoutResId());
    }

    /**
     * @return the number of Item View Types
     */
    public int getViewTypeCount() {
        log("getViewTypeCount: " + viewTypes.size());
        return viewTypes.size();
    }

    /**
     * Updates the current columns
     *
     * @param columns the new collection of columns
     */
    public void updateColumns(List<BaseTFHColumn<T>> columns) {
        log("updateColumns: columns=" + columns);

        availableColumns.clear();
        availableColumns.addAll(columns);

        Set<Integer> layoutSet = new HashSet<>();
        layoutSet.addAll(fixedColumn.getViewTypes());
        scrollingColumns.clear();
        for (BaseTFHColumn<T> column : columns) {
            // Unselected columns still register their layouts below, so selecting one later and
            // calling updateColumns again adds no new view type.
            if (column.isSelected()) {
                scrollingColumns.add(column);
            }
            layoutSet.addAll(column.getViewTypes());
        }

        // Removing layouts that are already known before appending keeps existing view type
        // indexes stable; only new layouts are added at the end, in HashSet iteration order.
        layoutSet.removeAll(viewTypes);
        viewTypes.addAll(layoutSet);

        actualColumns.clear();
        actualColumns.add(fixedColumn);
        actualColumns.addAll(scrollingColumns);

        for (BaseTFHColumn<T> column : actualColumns) {
            column.setDataProcessor(dataProcessor);
        }

        columnsByResponseType.clear();
        // Example: with actualColumns [fixed, A, B], where A and B both declare type X, X maps to
        // {0, 1}; if the fixed column also declares X, the set also holds -1.
        for (int i = 0; i < actualColumns.size(); i++) {
            BaseTFHColumn<T> column = actualColumns.get(i);
            for (ResponseType type : column.getResponseTypes()) {
                if (!columnsByResponseType.containsKey(type)) {
                    columnsByResponseType.put(type, new HashSet<Integer>());
                }
                columnsByResponseType.get(type).add(i - 1); // minus one because, the first element is the fixed one
            }
        }
    }

    /**
     * Returns the indexes built in updateColumns, with -1 standing for the fixed column, or null
     * when no current column declares the type, because HashMap.get gives null for an absent key.
     */
    public Collection<Integer> getAffectedColumnsBy(ResponseType responseType) {
        return columnsByResponseType.get(responseType);
    }

    /// Sorting capabilities

    /**
     * Sets the listener notified when the table has to be sorted
     * <p/>
     * Only sortable columns trigger the sorting.
     *
     * @param tableSortListener the event handler
     */
    public void setUpModelSorting(BaseTFHAdapter.TableSortListener<T> tableSortListener) {
        log("setUpModelSorting");
        this.tableSortListener = tableSortListener;
    }

    public void performSortFirstAvailableColumn() {
        // Checks the fixed column first, then the selected columns in order, and sorts by the
        // first sortable one; if none is sortable, nothing happens.
        for (BaseTFHColumn<T> c : getActualColumns()) {
            if (c instanceof BaseSortableTFHColumn) {
                BaseSortableTFHColumn<T, ? extends Comparable> sortingColumn = ((BaseSortableTFHColumn<T, ? extends Comparable>) c);
                dispatchSortModel(sortingColumn, sortingColumn.performSort());
                break;
            }
        }
    }

    private void dispatchSortModel(BaseSortableTFHColumn<T, ? extends Comparable> sortingColumn, Comparator<T> comparator) {
        // Clearing before notifying leaves only the chosen column with a sort state, and the
        // columns are updated even when no listener is set.
        clearSortExcept(sortingColumn);

        if (tableSortListener != null) {
            tableSortListener.onPerformTableSort(comparator);
        }
    }

    private void clearSortExcept(BaseSortableTFHColumn<T, ? extends Comparable> shouldNotBeCleaned) {
        for (BaseTFHColumn<T> c : getActualColumns()) {
            // When null is passed, every sortable column is cleared, because equals(null) is false
            // for a non-null column.
            if (c instanceof BaseSortableTFHColumn && !c.equals(shouldNotBeCleaned)) {
                ((BaseSortableTFHColumn<T, ? extends Comparable>) c).clearSort();
            }
        }
    }

    /**
     * Removes all sorting event handlers
     */
    public void removeModelSortListeners() {
        log("removeModelSortListeners");
        this.tableSortListener = null;
        clearSortExcept(null);
    }

    protected List<BaseTFHColumn<T>> applySavedColumnSettings(List<BaseTFHColumn<T>> defaultColumns) {
        columnSettings = AccountInfoStoreManager.getSortedTFHColumns(context, getColumnSettingsKey(), getInitialSettingsStringRes());

        List<BaseTFHColumn<T>> sortedColumns = new ArrayList<>();

        // The result follows the stored order. Each setting claims the first remaining default
        // column that matches by ID or by name, applies its selected flag, and removes that column
        // so it cannot match twice. Example: settings [7 off, 4 on] with defaults [4, 7, 9] give
        // [7 unselected, 4 selected]; column 9 has no setting and is left out.
        for (ColumnSetting setting : columnSettings) {
            for (Iterator<BaseTFHColumn<T>> iterator = defaultColumns.iterator(); iterator.hasNext(); ) {
                BaseTFHColumn<T> column = iterator.next();
                if (column.getId() == setting.id ||
                        column.getSettingNameCompat(context).equals(setting.name)) {
                    column.setSelected(setting.selected);
                    sortedColumns.add(column);
                    iterator.remove();
                    break;
                }
            }
        }

        return sortedColumns;
    }

    public void saveColumnSettings(Context context) {
        // Each column gets the passed context before getSettingNameCompat runs against it; the
        // model's own context field stays unchanged.
        this.fixedColumn.setContext(context);
        this.columnSettings = new ArrayList<>();
        // Settings are written in availableColumns order with each column's current selection,
        // which is the order applySavedColumnSettings restores on the next construction.
        for (BaseTFHColumn<T> c : availableColumns) {
            c.setContext(context);
            this.columnSettings.add(new ColumnSetting(c.getId(), c.getSettingNameCompat(context), c.isSelected()));
        }

        AccountInfoStoreManager.saveSortedTFHColumns(context, getColumnSettingsKey(), this.columnSettings);

    }

    protected void log(String msg) {
    }

    @Override
    public String toString() {
        return "BaseTFHModel{" +
                "viewTypes=" + getViewTypesDisplay() +
                ", fixedColumn=" + fixedColumn +
                ", availableColumns=" + availableColumns +
                ", scrollingColumns=" + scrollingColumns +
                '}';
    }


    private String getViewTypesDisplay() {
        // Without a context, for example after deserialization, resource names cannot be looked
        // up, so the integer IDs are printed instead.
        if (context != null) {
            List<String> viewTypesStr = new ArrayList<>(viewTypes.size());
            for (Integer i : viewTypes) {
                viewTypesStr.add(context.getResources().getResourceEntryName(i));
            }
            return TextUtils.join(", ", viewTypesStr);
        } else {
            return viewTypes.toString();
        }
    }

    public abstract int getInitialSettingsStringRes();

    protected abstract BaseTFHColumn<T> defineFixedColumn();

    protected abstract List<BaseTFHColumn<T>> defineScrollingColumns();

    protected abstract String getColumnSettingsKey();

    /**
     * Non-static, so it calls back into this model's dispatchSortModel; the constructor creates
     * one instance, and updateColumns shares it across all current columns.
     */
    private class ModelDataProcessorImpl implements ModelDataProcessor<T>, Serializable {


        @Override
        public void processData(int op, final BaseTFHColumn<T> column, final View processView) {
            // Action 1 on a sortable column sorts the table by that column
            if (op == 1 && column instanceof BaseSortableTFHColumn) {
                final BaseSortableTFHColumn<T, ? extends Comparable> sortingColumn = ((BaseSortableTFHColumn<T, ? extends Comparable>) column);
                dispatchSortModel(sortingColumn, sortingColumn.performSort());
            }
        }
    }

    public static class ColumnSetting {

        int id;
        @Deprecated
        String name;
        boolean selected;

        ColumnSetting(int id, String name, boolean selected) {
            this.selected = selected;
            this.name = name;
            this.id = id;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ColumnSetting that = (ColumnSetting) o;
            return id == that.id;
        }
    }
}
