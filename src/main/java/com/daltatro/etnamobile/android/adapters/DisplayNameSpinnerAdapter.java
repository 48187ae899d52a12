/*
 * A spinner adapter that labels each item with the string for its resource id when the item
 * implements DisplayNameResIdProvider, and with toString otherwise.
 */
package com.daltatro.etnamobile.android.adapters;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;

import java.util.List;

class DisplayNameSpinnerAdapter extends CustomSpinnerAdapter<Object> {

    DisplayNameSpinnerAdapter(@NonNull Context context, @NonNull List<Object> objects) {
        super(context, objects);
    }

    DisplayNameSpinnerAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<Object> objects) {
        super(context, resource, objects);
    }

    public DisplayNameSpinnerAdapter(@NonNull Context context, @LayoutRes int resource, @LayoutRes int dropDownResource, @NonNull List<Object> objects, @IdRes int textViewResourceId) {
        super(context, resource, dropDownResource, objects, textViewResourceId);
    }

    @Override
    protected String itemToText(int position) {
        Object item = getItem(position);
        int itemDisplayNameResId = -1;
        // An item that is not a provider throws ClassCastException and a null item throws
        // NullPointerException; both leave the id at -1, so the fallback below is used.
        try {
            itemDisplayNameResId = ((DisplayNameResIdProvider)item).getDisplayNameResourceId();
        } catch (ClassCastException | NullPointerException e) {
                //go with toString()
        }
        // Only ids above zero are looked up as strings; a null item gets a null label.
        if (itemDisplayNameResId > 0) {
            return getContext().getString(itemDisplayNameResId);
        } else {
            return item != null ? item.toString() : null;
        }
    }

}
