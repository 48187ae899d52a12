package com.daltatro.etnamobile.android.textwatchers;

import android.widget.EditText;

import com.daltatro.etnamobile.android.interfaces.InputErrorHandler;
import com.daltatro.etnamobile.android.managers.InputValidationManager;

/**
 * Validates the field as SingleFieldValidator does; a field that passes is then compared with the
 * field it confirms by the InputErrorHandler, which sets or clears mismatchMessage on it.
 */
public class ConfirmationFieldValidator extends SingleFieldValidator {

    private int confirmedFieldId;
    private InputErrorHandler errorHandler;
    private String mismatchMessage;

    public ConfirmationFieldValidator(InputValidationManager.ValidationType type, String invalidMessage, String emptyMessage,
                                      int confirmedFieldId, InputErrorHandler errorHandler, String mismatchMessage) {
        super(type, invalidMessage, emptyMessage);
        this.confirmedFieldId = confirmedFieldId;
        this.errorHandler = errorHandler;
        this.mismatchMessage = mismatchMessage;
    }

    @Override
    public void validate(EditText editText) {
        super.validate(editText);
        if (editText.getError() == null) {
            errorHandler.handleError(editText.getId(), confirmedFieldId, mismatchMessage);
        }
    }
}
