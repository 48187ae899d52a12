package com.daltatro.etnamobile.android.textwatchers;

import android.view.View;
import android.widget.EditText;

/**
 * Empties a (password) field each time it gains focus.
 */
public class ClearFiledOnFocusListener implements View.OnFocusChangeListener {

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            ((EditText) v).getText().clear();
        }
    }
}
