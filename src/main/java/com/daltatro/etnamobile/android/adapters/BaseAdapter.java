package com.daltatro.etnamobile.android.adapters;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * ArrayAdapter that keeps its row layout and its values for subclasses that build their own rows.
 */
public class BaseAdapter<T> extends ArrayAdapter<T> {

    protected int layoutRes;
    protected List<T> mValues;

    public BaseAdapter(Context context, @LayoutRes int layoutRes, List<T> values) {
        super(context, layoutRes, values);
        this.layoutRes = layoutRes;
        this.mValues = values;
    }
}
