/*
 * Feeds a fixed-header table in which row -1 is the header row and column -1 is the fixed column;
 * each cell's view, size and view type come from a BaseTFHColumn of the current BaseTFHModel. The
 * adapter holds its own copy of the data. Widths, heights and view types are cached in arrays
 * offset by one, so slot 0 holds the -1 entries, and these caches are rebuilt when the rows or the
 * model change. Sorting is driven by the model: the adapter gives the model a listener, and the
 * comparator the model passes back is stored and reapplied on every invalidate.
 */
package com.daltatro.etnamobile.android.adapters;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.tfh.BaseTFHColumn;
import com.daltatro.etnamobile.android.entities.tfh.BaseTFHModel;
import com.daltatro.etnamobile.android.views.tablefixheaders.adapters.BaseTableAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BaseTFHAdapter<T> extends BaseTableAdapter {

    //type to make caching of view types easier
    private static final int VIEW_TYPE_UNKNOWN = -88;

    private Context context;

    /**
     * Filled in the constructor with a copy of the caller's list, so later changes to that list do
     * not reach the table.
     */
    private List<T> dataList;

    protected BaseTFHModel<T> tableModel;

    /**
     * Null until the model reports a sort through the listener; while it is null, invalidate keeps
     * the current order.
     */
    private Comparator<T> sortComparator;

    /**
     * A zero entry means not yet measured, since new int arrays are zero-filled; with 5 scrolling
     * columns, widthCache has length 6, and slot 0 belongs to the fixed column.
     */
    private int[] widthCache;
    private int[] heightCache;
    private int[][] viewTypeCache;

    private TableSortListener<T> tableSortListener;

    private int paddingBottom;

    public BaseTFHAdapter(final Context context, final BaseTFHModel<T> tableModel, final List<T> data) {
        log("new BaseTFHAdapter");

        this.context = context;
        this.tableModel = tableModel;
        this.dataList = new ArrayList<>();
        this.dataList.addAll(data);

        this.widthCache = new int[getColumnCount() + 1];//+1 for the fixed column "-1"
        this.heightCache = new int[getRowCount() + 1];//+1 to handle real date rows (0, 1,2, 3, 4, ...) and a header row "-1"

        // The listener must be built before refreshTableSorting hands it to the model, and the
        // caches must already exist in case the model sorts right away.
        refreshViewTypeCache();
        setUpTableSorting();
        refreshTableSorting();

        paddingBottom = context.getResources().getDimensionPixelSize(R.dimen.listPaddingBottom);
    }

    @Override
    public View getView(int row, int column, final View convertView, final ViewGroup parent) {
        log("getView: row=" + row + ", column=" + column + ", convertView=" + convertView);

        final Pair<T, BaseTFHColumn<T>> pair = getData(row, column);

        final T data = pair.first;
        final BaseTFHColumn<T> tableColumn = pair.second;

        // Null data marks the header row, because getData returns null only for negative rows.
        if (data == null) {
            return getHeaderView(tableColumn, convertView, parent);
        }

        return getCellView(data, tableColumn, convertView, parent);
    }

    protected Pair<T, BaseTFHColumn<T>> getData(int row, int column) {
        log("getData: row=" + row + ", column=" + column);

        final T data = ifCellHeaderRequested(row) ? null : getItem(row);
        // A negative column selects the fixed column; otherwise the column indexes the scrolling
        // columns directly, so it must lie in 0..getColumnCount()-1.
        final BaseTFHColumn<T> tableColumn = ifFixedCellRequested(column) ? tableModel.getFixedColumn() : tableModel.getScrollingColumns().get(column);//"-1 for fixed area"
        return new Pair<>(data, tableColumn);
    }

    private View getHeaderView(BaseTFHColumn<T> column, View convertView, ViewGroup parent) {
        log("getHeaderView: " + column);
        return column.getHeaderView(convertView, parent);
    }

    private View getCellView(T data, BaseTFHColumn<T> column, View convertView, ViewGroup parent) {
        log("getCellView: element=" + data + ", column=" + column);
        return column.getCellView(data, convertView, parent);
    }

    @Override
    public int getHeight(int row) {
        // Shifted by one so that header row -1 maps to slot 0; for example, row 3 uses
        // heightCache[4].
        final int index = row + 1;
        if (heightCache[index] == 0) {

            // Height depends only on whether the row is the header, so it is read from the fixed
            // column's height resource.
            final BaseTFHColumn<T> column = getData(row, -1).second;
            int height = getContext().getResources().getDimensionPixelSize(column.getHeightResId(ifCellHeaderRequested(row)));
            // The last data row gets the list's bottom padding; with 10 rows, row 9 is taller by
            // listPaddingBottom. The header row (-1) never matches.
            if (!dataList.isEmpty() && row == dataList.size() - 1) {
                height += paddingBottom;
            }
            heightCache[index] = height;
        }
        return heightCache[index];
    }

    @Override
    public int getWidth(int column) {
        final int index = column + 1;
        if (widthCache[index] == 0) {
            // Row -1 is passed only to look up the column, since width does not vary by row.
            final BaseTFHColumn<T> tableColumn = getData(-1, column).second;
            widthCache[index] = getContext().getResources().getDimensionPixelSize(tableColumn.getColumnWidthResId());
        }
        return widthCache[index];
    }

    @Override
    public int getRowCount() {
        log("getRowCount: " + dataList.size());
        return dataList.size();
    }

    @Override
    public int getColumnCount() {
        log("getColumnCount: " + tableModel.getScrollingColumns().size());
        return tableModel.getScrollingColumns().size();
    }

    @Override
    public int getItemViewType(int row, int column) {
        log("getItemViewType: row=" + row + ", column=" + column);
        final int indexRow = row + 1;
        final int indexColumn = column + 1;

        if (viewTypeCache[indexRow][indexColumn] == VIEW_TYPE_UNKNOWN) {
            // The model decides the type from the column and the header flag, and the result is
            // stored per cell.
            viewTypeCache[indexRow][indexColumn] = tableModel.getItemViewType(getData(row, column).second, ifCellHeaderRequested(row));
        }
        return viewTypeCache[indexRow][indexColumn];
    }

    @Override
    public int getViewTypeCount() {
        log("getViewTypeCount: " + tableModel.getViewTypeCount());
        return tableModel.getViewTypeCount();
    }

    public Context getContext() {
        return context;
    }

    public List<T> getDataList() {
        return dataList;
    }

    public T getItem(int position) {
        return dataList.get(position);
    }

    public boolean isEmpty() {
        return dataList.isEmpty();
    }

    public void notifyItemChanged(int row, ResponseType responseType) {
        // Only the columns the model maps to this response type are redrawn for the row; size
        // caches are kept because the row count is unchanged.
        final Collection<Integer> affectedColumns = tableModel.getAffectedColumnsBy(responseType);
        log("notifyItemChanged: pos=" + row + ", affected=" + affectedColumns);
        super.notifyItemChanged(row, affectedColumns);
    }

    @Override
    public void notifyDataSetChanged() {
        log("notifyDataSetChanged");
        // The row count may have changed, so the height cache is resized and cleared; widths are
        // kept because the columns did not change.
        this.heightCache = new int[getRowCount() + 1];
        refreshViewTypeCache();
        super.notifyDataSetChanged();
    }

    public void notifyModelChanged() {
        log("notifyModelChanged");
        // For a new column set, widths are reset and the model re-sorts; the redraw is left to the
        // caller, as updateModel does through invalidate.
        this.widthCache = new int[getColumnCount() + 1];
        refreshViewTypeCache();
        refreshTableSorting();
    }

    public void refreshViewTypeCache() {
        log("refreshViewTypeCache");
        //+1 to handle real date rows (0, 1,2, 3, 4, ...) and a header row "-1"
        int x = getRowCount() + 1;
        int y = getColumnCount() + 1;

        viewTypeCache = new int[x][y];
        for (int[] row : viewTypeCache)
            Arrays.fill(row, VIEW_TYPE_UNKNOWN);
    }

    public void clearAndNotify() {
        log("clearAndNotify");
        dataList.clear();
        notifyDataSetChanged();
    }

    public void update(final List<T> elements) {
        log("update: elements=" + elements);
        dataList.clear();
        if (elements != null) {
            dataList.addAll(elements);
        }
        // Passing null clears the table; invalidate re-sorts with the stored comparator before
        // redrawing.
        invalidate();
    }

    public boolean update(final int position, final T element, ResponseType responseType) {
        log("update: pos=" + position + ", element=" + element + ", responseType" + responseType);
        // Out-of-range positions are ignored and return false; the replaced element is not
        // re-sorted, so it stays in place until the next invalidate.
        if (position >= 0 && position < dataList.size()) {
            dataList.set(position, element);
            notifyItemChanged(position, responseType);
            return true;
        } else {
            return false;
        }
    }


    public boolean insert(final T element) {
        // Null is rejected, which keeps null out of the data list, where getView would treat it as
        // the header.
        if (element != null && dataList.add(element)) {
            invalidate();
            return true;
        } else {
            return false;
        }
    }

    public boolean remove(final T element) {
        // Removes the first element equal to the argument and returns false if none matches.
        if (element != null && dataList.remove(element)) {
            invalidate();
            return true;
        } else {
            return false;
        }
    }

    public void invalidate() {
        log("invalidate");
        // Sorting happens before the notify, so the rebuilt caches and the redraw see the final
        // order.
        updateSorted();
        notifyDataSetChanged();
    }

    public void updateModel(final BaseTFHModel<T> tableModel) {
        log("updateModel: " + tableModel);
        this.tableModel = tableModel;
        // Column settings are saved first; notifyModelChanged then resets widths and re-sorts
        // through the new model, and invalidate redraws.
        tableModel.saveColumnSettings(getContext());
        notifyModelChanged();
        invalidate();
    }

    public void sortWith(final Comparator<T> comparator) {
        log("sortWith: comparator" + comparator);
        this.sortComparator = comparator;
        invalidate();
    }

    private void sortData(final Comparator<T> comparator) {
        log("sortData: comparator=" + comparator);
        if (!dataList.isEmpty()) {
            // Does nothing on empty data or a null comparator; Collections.sort is stable, so
            // equal rows keep their relative order.
            if (comparator != null) {
                Collections.sort(dataList, comparator);
            }
        }
    }

    private void updateSorted() {
        log("updateSorted: comparator=" + sortComparator);
        sortData(sortComparator);
    }

    private boolean isSortingAvailable() {
        log("isSortingAvailable: " + (sortComparator != null));
        return sortComparator != null;
    }

    private void setUpTableSorting() {
        log("setUpModelSorting");

        // Each callback from the model stores the comparator and re-sorts the whole list through
        // invalidate.
        tableSortListener = new TableSortListener<T>() {
            @Override
            public void onPerformTableSort(final Comparator<T> comparator) {
                log("onPerformTableSort: comparator=" + comparator);
                sortWith(comparator);
            }
        };
    }

    private void refreshTableSorting() {
        log("refreshTableSorting");
        tableModel.setUpModelSorting(tableSortListener);
        tableModel.performSortFirstAvailableColumn();
    }

    protected boolean ifCellHeaderRequested(int row) {
        return row < 0;
    }

    protected boolean ifFixedCellRequested(int column) {
        return column < 0;
    }

    /**
     * An empty logging hook; a subclass can override it to trace these calls.
     */
    protected void log(String logMessage) {

    }

    public interface TableSortListener<T> extends Serializable {
        void onPerformTableSort(final Comparator<T> comparator);
    }


}
