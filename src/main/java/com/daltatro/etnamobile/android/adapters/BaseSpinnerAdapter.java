/*
 * An ArrayAdapter for spinners that sets a separate drop-down layout and remembers the id of the
 * label view inside each row. The shorter constructors fill in defaults: the checked-item
 * drop-down layout and the platform text1 id.
 */
package com.daltatro.etnamobile.android.adapters;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.widget.ArrayAdapter;

import com.daltatro.etnamobile.android.R;

import java.util.List;

public class BaseSpinnerAdapter<T> extends ArrayAdapter<T> {

	/**
	 * Kept so that subclasses can find the label in rows whose root view is not itself a TextView.
	 */
	protected int textViewResourceId = 0;

	public BaseSpinnerAdapter(@NonNull Context context, @LayoutRes int resource, @LayoutRes int dropDownResource, @NonNull List<T> objects, @IdRes int textViewResourceId) {
		super(context, resource, textViewResourceId, objects);
		setDropDownViewResource(dropDownResource);
		this.textViewResourceId = textViewResourceId;
	}

	public BaseSpinnerAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<T> objects) {
		this(context, resource, R.layout.spinner_checked_item, objects, android.R.id.text1);
	}

	public BaseSpinnerAdapter(@NonNull Context context, @NonNull List<T> objects) {
		this(context, R.layout.spinner_item_size_secondary, R.layout.spinner_checked_item, objects, android.R.id.text1);
	}
}
