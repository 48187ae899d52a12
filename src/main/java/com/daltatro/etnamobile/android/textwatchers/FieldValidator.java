package com.daltatro.etnamobile.android.textwatchers;

import android.widget.EditText;

/**
 * Kept in an input field's tag; validate puts an error on the field when its text is not
 * acceptable.
 */
public interface FieldValidator {
    void validate(EditText editText);
}
