package com.daltatro.etnamobile.android.entities.picker;

/**
 * Item of a picker or spinner; its text is what the picker shows.
 */
public abstract class PickerEntity {

    public abstract CharSequence convertToString();

    @Override
    public String toString() {
        return convertToString().toString();
    }
}
