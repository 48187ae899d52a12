/*
 * Common contract for list adapters: read, replace, clear and count the backing list, register
 * header, footer and data row types, and sort the data with a comparator.
 */
package com.daltatro.etnamobile.android.adapters;

import android.content.Context;

import java.util.Comparator;
import java.util.List;

public interface UnifiedAdapterInterface<E> {
    List<E> getDataList();

    E getDataItem(int position);

    Context getContext();

    boolean isEmpty();

    void clear();

    void addAll(List<E> data);

    int getItemCount();

    void update(List<E> data);

    void add(LayoutAdapter.HeaderType headerType);

    void add(LayoutAdapter.FooterType footerType);

    void add(LayoutAdapter.DataType dataType);


    void sort(Comparator<E> comparator);
}
