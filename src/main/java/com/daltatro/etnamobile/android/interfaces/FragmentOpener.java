/*
 * Callback that opens a fragment of the given class for one data item.
 */
package com.daltatro.etnamobile.android.interfaces;

public interface FragmentOpener<T> {
    void openDataFragment(T data, Class fragmentClass);
}
