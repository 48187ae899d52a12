package com.daltatro.etnamobile.android.textwatchers;

import android.widget.EditText;

import com.daltatro.etnamobile.android.managers.InputValidationManager;

/**
 * An empty field gets emptyMessage, a value that fails the rule of its ValidationType gets
 * invalidMessage. A valid value leaves the field's error as it is.
 */
public class SingleFieldValidator implements FieldValidator {

    private InputValidationManager.ValidationType type;
    private String invalidMessage;
    private String emptyMessage;

    public SingleFieldValidator(InputValidationManager.ValidationType type, String invalidMessage, String emptyMessage) {
        this.type = type;
        this.invalidMessage = invalidMessage;
        this.emptyMessage = emptyMessage;
    }

    @Override
    public void validate(EditText editText) {
        String value = editText.getText().toString();
        if (value.isEmpty()) {
            editText.setError(emptyMessage);
        } else if (!InputValidationManager.validate(value, type)) {
            editText.setError(invalidMessage);
        }
    }
}
