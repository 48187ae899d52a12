/*
 * A base RecyclerView adapter over a list of elements that inflates one layout for every view type
 * and lets subclasses build the holder from the inflated view. The given list is kept rather than
 * copied, so add, set, remove and clear change the caller's list. None of those methods notify the
 * RecyclerView; only sort does, leaving the notify to callers of the others.
 */
package com.daltatro.etnamobile.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class BaseViewHolderAdapter<T extends RecyclerView.ViewHolder, V> extends RecyclerView.Adapter<T> {

    private List<V> dataList;

    private int layoutId;

    private Context context;

    /**
     * Set by sort and reused by updateSorted; it stays null until sort is first called.
     */
    private Comparator<V> lastUsedComparator;

    protected BaseViewHolderAdapter(Context context, List<V> dataList, int layoutId) {
        this.context = context;
        this.dataList = dataList;
        this.layoutId = layoutId;
    }

    protected Context getContext() {
        return context;
    }

    public void remove(int position) {
        this.dataList.remove(position);
    }

    public List<V> getDataList() {
        return dataList;
    }

    @Override
    public final int getItemCount() {
        return dataList.size();
    }

    @Override
    public final T onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored: every row is inflated from layoutId.
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        final T viewHolder = getViewHolder(itemView);
        // The holder is also stored as the view's tag, so code that holds only the view can reach
        // it.
        itemView.setTag(viewHolder);
        return viewHolder;
    }

    protected abstract T getViewHolder(View itemView);

    public boolean isEmpty() {
        return dataList.isEmpty();
    }

    public V getItem(int position) {
        return dataList.get(position);
    }

    public void addAll(List<V> dataList) {
        this.dataList.addAll(dataList);
    }

    public void add(V element) {
        this.dataList.add(element);
    }

    public void add(int position, V element) {
        this.dataList.add(position, element);
    }

    public void set(int position, V element) {
        this.dataList.set(position, element);
    }

    public void clear() {
        this.dataList.clear();
    }

    public int indexOf(V element) {
        return dataList.indexOf(element);
    }

    public void sort(final Comparator<V> comparator) {
        this.lastUsedComparator = comparator;
        Collections.sort(dataList, comparator);
        notifyDataSetChanged();
    }

    public void updateSorted() {
        // Does nothing until sort has been called once, so elements added before that keep their
        // insertion order.
        if (lastUsedComparator != null) {
            sort(lastUsedComparator);
        }
    }

}
