/*
 * Lets the user set a new password: the old one arrives in the intent extra, and two masked fields
 * carry validators in their view tags. The done button runs isWithError on both fields and sends
 * the change through DataManager. A CHANGE_PASSWORD response either returns the new password to
 * the caller and finishes, or maps the server's error string to an explanation alert. handleError
 * compares the two fields for the confirmation validator.
 */
package com.daltatro.etnamobile.android.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.ChangePasswordOperation;
import com.daltatro.etnamobile.android.entities.responses.ChangePasswordResponse;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.interfaces.InputErrorHandler;
import com.daltatro.etnamobile.android.managers.AlertBuilder;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.InputValidationManager;
import com.daltatro.etnamobile.android.textwatchers.ClearFiledOnFocusListener;
import com.daltatro.etnamobile.android.textwatchers.ConfirmationFieldValidator;
import com.daltatro.etnamobile.android.textwatchers.HideErrorOnInputWatcher;
import com.daltatro.etnamobile.android.textwatchers.SingleFieldValidator;
import com.daltatro.etnamobile.android.utils.Logger;

import java.util.Arrays;

public class ChangePasswordActivity extends HomeUpToolbarActivity implements InputErrorHandler {

    private EditText newPassword;
    private EditText newPasswordConfirm;
    private Button doneBtn;
    private String oldPassword;

    public ChangePasswordActivity() {
        // Subscribes only to CHANGE_PASSWORD responses.
        super(R.layout.change_password_layout, Arrays.asList(ResponseType.CHANGE_PASSWORD));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.changePasswordScreenTitleMobile);

        // May be null when the extra is absent; it is passed to the request unchanged.
        oldPassword = getIntent().getStringExtra("EXPIRED_PASSWORD_DATA");

        newPassword = getEdit(R.id.newPassword, EditText.class);
        // The default typeface with a password transformation masks the text while keeping the
        // normal font.
        newPassword.setTypeface(Typeface.DEFAULT);
        newPassword.setTransformationMethod(new PasswordTransformationMethod());
        // The validator in the tag is what isWithError runs when done is pressed.
        newPassword.setTag(new SingleFieldValidator(InputValidationManager.ValidationType.PASSWORD, getString(R.string.invalidPasswordMobile), getString(R.string.emptyField)));
        newPassword.addTextChangedListener(new HideErrorOnInputWatcher(newPassword));

        newPasswordConfirm = getEdit(R.id.newPasswordConfirm, EditText.class);
        newPasswordConfirm.setTypeface(Typeface.DEFAULT);
        newPasswordConfirm.setTransformationMethod(new PasswordTransformationMethod());
        newPasswordConfirm.setOnFocusChangeListener(new ClearFiledOnFocusListener());
        // The confirmation validator gets the id of the first field and this activity as
        // InputErrorHandler, so a mismatch can be reported through handleError.
        newPasswordConfirm.setTag(new ConfirmationFieldValidator(InputValidationManager.ValidationType.PASSWORD, getString(R.string.invalidPasswordMobile), getString(R.string.emptyField), R.id.newPassword, this, getString(R.string.invalidPasswordConfirmationMobile)));
        newPasswordConfirm.addTextChangedListener(new HideErrorOnInputWatcher(newPasswordConfirm));

        showKeyboard(newPassword);

        doneBtn = (Button) findViewById(R.id.doneBtn);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendChangePassword(oldPassword);
            }
        });
    }

    private void sendChangePassword(String oldPassword) {

        // The confirmation field is checked first, and the short-circuit skips validating
        // newPassword when the confirmation already has an error.
        if (isWithError(newPasswordConfirm) || isWithError(newPassword)) {
            return;
        }

        final String password = newPassword.getText().toString();

        // The outcome comes back through onMessageOk.
        DataManager.getInstance().sendChangePassword(oldPassword, password);
    }

    @Override
    public void onMessageOk(Response message) {
        final ResponseType responseType = message.getResponseType();
        switch (responseType) {
            case CHANGE_PASSWORD:
                final ChangePasswordResponse changePasswordResponse = (ChangePasswordResponse) message;
                if (changePasswordResponse.getResult().getChanged()) {
                    Toast.makeText(ChangePasswordActivity.this, R.string.changePasswordSuccessMessageMobile, Toast.LENGTH_SHORT).show();

                    // The new password is read from the operation carried in the response, not
                    // from the field.
                    String newPassword = ((ChangePasswordOperation) (message.getMessage().getData())).getNewPassword();

                    // The caller receives the new password under NEW_PASSWORD_DATA.
                    setResult(RESULT_OK, getIntent().putExtra("NEW_PASSWORD_DATA", newPassword));
                    finish();
                } else {
                    // An error string that matches no constant, including null, falls back to
                    // Unknown.
                    final ChangePasswordErrorType changePasswordErrorType = ChangePasswordErrorType.fromValue(changePasswordResponse.getResult().getError());
                    alertDialog = AlertBuilder.createSimpleAlert(this, R.string.alertTitle, changePasswordErrorType.explanationResId);
                    alertDialog.show();
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setContentDescription(getString(R.string.okMobile));
                }
                break;
        }
    }

    @Override
    public void handleError(int fieldId, int confirmationId, String errorMessage) {
        final EditText fieldToPerformError = getEdit(fieldId, EditText.class);
        final String password = fieldToPerformError.getText().toString();
        final String confirmedPassword = getEdit(confirmationId, EditText.class).getText().toString();
        if (!password.equals(confirmedPassword)) {
            fieldToPerformError.setError(errorMessage);
        } else {
            fieldToPerformError.setError(null);
        }
    }

    private enum ChangePasswordErrorType {

        Unknown(R.string.changePasswordUnknownError),
        WrongOldPassword(R.string.changePasswordWrongOldPassword),
        InvalidPasswordLength(R.string.changePasswordInvalidPasswordLength),
        InvalidPasswordSymbols(R.string.changePasswordInvalidPasswordSymbols),
        NewPasswordEqualsOld(R.string.changePasswordNewPasswordEqualsOld)
        ;

        int explanationResId;

        ChangePasswordErrorType(int explanationResId) {
            this.explanationResId = explanationResId;
        }

        /**
         * The value must match a constant name exactly, case included: "WrongOldPassword" maps to
         * WrongOldPassword, while "wrongoldpassword" is logged and gives Unknown.
         */
        public static ChangePasswordErrorType fromValue(String value) {
            try {
                return ChangePasswordErrorType.valueOf(value);
            } catch (Exception e) {
                Logger.printToLog(new Exception("Unable to parse change password error: " + value));
                Logger.printToLog(e);
                return Unknown;
            }
        }

    }

}
