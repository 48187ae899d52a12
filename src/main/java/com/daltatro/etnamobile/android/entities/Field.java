/*
 * Describes one label-and-value row of the kind returned by getDetailsFields: a styled text value,
 * a label given either as a resource id or as a literal string, a color resource id, and an
 * optional click listener. Unless a behavior or color is passed, the color defaults to the neutral
 * color of FieldBehavior.
 */
package com.daltatro.etnamobile.android.entities;

import android.text.SpannableString;
import android.view.View;

import com.daltatro.etnamobile.android.entities.enums.FieldBehavior;

public class Field {
    private SpannableString mValue;
    private int mFieldNameId;
    private String mFieldNameStr;
    private int colorResId;
    private View.OnClickListener clickListener;

    /**
     * Only this constructor sets the literal label; mFieldNameId stays 0, so readers must check
     * which label form is present.
     */
    public Field(String value, String fieldNameStr) {
        mValue = new SpannableString(value);
        mFieldNameStr = fieldNameStr;
        colorResId = FieldBehavior.NEUTRAL.getColorId();
    }

    public Field(String value, int fieldNameId) {
        mValue = new SpannableString(value);
        mFieldNameId = fieldNameId;
        colorResId = FieldBehavior.NEUTRAL.getColorId();
    }

    /**
     * The only constructor that stores a click listener; all others leave it null.
     */
    public Field(String value, int fieldNameId, View.OnClickListener clickListener) {
        this(value, fieldNameId);
        this.clickListener = clickListener;
    }

    public Field(String value, int fieldNameId, FieldBehavior fieldBehavior) {
        mValue = new SpannableString(value);
        mFieldNameId = fieldNameId;
        colorResId = fieldBehavior.getColorId();
    }

    /**
     * Keeps the given SpannableString as is, so spans the caller already applied are preserved.
     */
    public Field(SpannableString value, int fieldNameId, FieldBehavior fieldBehavior) {
        mValue = value;
        mFieldNameId = fieldNameId;
        colorResId = fieldBehavior.getColorId();
    }

    /**
     * Takes a color resource id directly instead of deriving it from a FieldBehavior.
     */
    public Field(String value, int fieldNameId, int colorResId) {
        mValue = new SpannableString(value);
        mFieldNameId = fieldNameId;
        this.colorResId = colorResId;
    }

    public SpannableString getValue() {
        return mValue;
    }

    public int getFieldNameId() {
        return mFieldNameId;
    }

    public String getmFieldNameStr() {
        return mFieldNameStr;
    }

    public int getColorResId() {
        return colorResId;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }
}
