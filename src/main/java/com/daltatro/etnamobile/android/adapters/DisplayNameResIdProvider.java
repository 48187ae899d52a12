/*
 * Items implement this to supply a string resource id for their label.
 */
package com.daltatro.etnamobile.android.adapters;

public interface DisplayNameResIdProvider {
    int getDisplayNameResourceId();
}
