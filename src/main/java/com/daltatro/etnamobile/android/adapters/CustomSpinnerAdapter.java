/*
 * The base for spinner adapters whose row and drop-down labels come from the subclass's
 * itemToText. A negative position binds the view of position 0 but is still passed to itemToText
 * and drawn in italics.
 */
package com.daltatro.etnamobile.android.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

abstract class CustomSpinnerAdapter<T> extends BaseSpinnerAdapter<T> {

	CustomSpinnerAdapter(@NonNull Context context, @NonNull List<T> objects) {
		super(context, objects);
	}

	CustomSpinnerAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<T> objects) {
		super(context, resource, objects);
	}

	public CustomSpinnerAdapter(@NonNull Context context, @LayoutRes int resource,  @LayoutRes int dropDownResource, @NonNull List<T> objects, @IdRes int textViewResourceId) {
		super(context, resource, dropDownResource, objects, textViewResourceId);
	}

	@NonNull
	@Override
	public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
		// For position -1, the base adapter binds item 0, while the label comes from
		// itemToText(-1).
		return overrideItemToText(super.getView(position < 0 ? 0 : position, convertView, parent), position);
	}

	@Override
	public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
		return overrideItemToText(super.getDropDownView(position < 0 ? 0 : position, convertView, parent), position);
	}

	private View overrideItemToText(View view, final int position) {
		TextView textView = null;
		if (view instanceof TextView) {
			textView = (TextView) view;
		} else if (this.textViewResourceId != 0) {
			textView = (TextView) view.findViewById(this.textViewResourceId);
		}
		if (textView != null) {
			textView.setText(itemToText(position));
			// The typeface is set on every bind so that a recycled view does not keep italics from
			// a negative position.
			textView.setTypeface(Typeface.DEFAULT, position < 0 ? Typeface.ITALIC : Typeface.NORMAL);
		}
		return view;
	}

	protected abstract String itemToText(int position);
}
