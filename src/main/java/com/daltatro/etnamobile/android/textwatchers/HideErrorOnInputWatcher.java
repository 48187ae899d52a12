package com.daltatro.etnamobile.android.textwatchers;

import android.text.Editable;
import android.widget.EditText;

/**
 * Clears the field's error as soon as its text is edited.
 */
public class HideErrorOnInputWatcher extends TextWatcherAdapter {

    private EditText editText;

    public HideErrorOnInputWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (editText.getError() != null) {
            editText.setError(null);
        }
    }
}
