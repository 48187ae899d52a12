/*
 * Screen where the user enters and confirms a new password, sends it to the server and closes
 * according to the reply. Each field carries its validator as its view tag, and the confirmation
 * validator is given this activity so that mismatches come back through handleError. The Done
 * button sends only when neither field reports an error. A SET_PASSWORD reply decides by its auth
 * step whether to return a result and finish; an auth error shows an alert, and other errors go to
 * the superclass.
 */
package com.daltatro.etnamobile.android.activity;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.TraderException;
import com.daltatro.etnamobile.android.entities.responses.AuthResponse;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.interfaces.InputErrorHandler;
import com.daltatro.etnamobile.android.managers.AlertBuilder;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.InputValidationManager;
import com.daltatro.etnamobile.android.textwatchers.ClearFiledOnFocusListener;
import com.daltatro.etnamobile.android.textwatchers.ConfirmationFieldValidator;
import com.daltatro.etnamobile.android.textwatchers.HideErrorOnInputWatcher;
import com.daltatro.etnamobile.android.textwatchers.SingleFieldValidator;

import java.util.Arrays;

public class SetPasswordActivity extends HomeUpToolbarActivity implements InputErrorHandler {

    private EditText newPassword;
    private EditText newPasswordConfirm;
    private Button doneBtn;

    public SetPasswordActivity() {
        // Only SET_PASSWORD replies are requested for this screen.
        super(R.layout.change_password_layout, Arrays.asList(ResponseType.SET_PASSWORD));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.changePasswordScreenTitleMobile);

        newPassword = getEdit(R.id.newPassword, EditText.class);
        newPassword.setTypeface(Typeface.DEFAULT);
        newPassword.setTransformationMethod(new PasswordTransformationMethod());
        // The validator is stored on the field as its tag rather than as a listener;
        // HideErrorOnInputWatcher is attached separately as the text listener.
        newPassword.setTag(new SingleFieldValidator(InputValidationManager.ValidationType.PASSWORD,
                getString(R.string.invalidPasswordMobile),
                getString(R.string.emptyField)));
        newPassword.addTextChangedListener(new HideErrorOnInputWatcher(newPassword));

        newPasswordConfirm = getEdit(R.id.newPasswordConfirm, EditText.class);
        newPasswordConfirm.setTypeface(Typeface.DEFAULT);
        newPasswordConfirm.setTransformationMethod(new PasswordTransformationMethod());
        newPasswordConfirm.setOnFocusChangeListener(new ClearFiledOnFocusListener());
        // The confirmation validator gets the id of the first password field and this activity, so
        // a mismatch is reported through handleError.
        newPasswordConfirm.setTag(new ConfirmationFieldValidator(InputValidationManager.ValidationType.PASSWORD,
                getString(R.string.invalidPasswordMobile),
                getString(R.string.emptyField),
                R.id.newPassword, this, getString(R.string.invalidPasswordConfirmationMobile)));
        newPasswordConfirm.addTextChangedListener(new HideErrorOnInputWatcher(newPasswordConfirm));

        showKeyboard(newPassword);

        doneBtn = (Button) findViewById(R.id.doneBtn);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendChangePassword();
            }
        });
    }

    private void sendChangePassword() {
        // The confirmation field is checked first; because of &&, the password field is checked
        // only when the confirmation has no error.
        if(!isWithError(newPasswordConfirm) && !isWithError(newPassword)) {
            String newPass = newPassword.getText().toString();
            DataManager.getInstance().sendSetPassword(newPass);
        }
    }

    @Override
    public void onMessageOk(Response response) {

        if (response.getResponseType() == ResponseType.SET_PASSWORD) {
            dispatchState((AuthResponse) response);
        }
    }

    private void dispatchState(AuthResponse response) {
        // Step 4 keeps the screen open with no result. Any other step returns RESULT_OK with the
        // whole response under authResponse in the starting intent, then finishes. A missing step
        // finishes without setting a result.
        Integer authStep = response.getResult().getAuthStep();
        if (authStep != null) {
            switch (authStep){
                case 4:
                    break;
                default:
                    setResult(RESULT_OK, getIntent().putExtra("authResponse", response));
                    finish();
            }
        } else {

            finish();
        }
    }

    @Override
    public boolean onMessageError(Response response) {
        // Only ERROR_DURING_AUTH is handled here: the server's description is shown in a simple
        // alert whose OK button gets a content description, and true marks the error as handled.
        TraderException exceptionCode = TraderException.getById(response.getExceptionCode());
        switch (exceptionCode) {
            case ERROR_DURING_AUTH:
                alertDialog = AlertBuilder.createSimpleAlert(this, R.string.alertTitle,
                        response.getResponseDescription());
                alertDialog.show();
                Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                button.setContentDescription(getString(R.string.okMobile));
                return true;
            default:
                return super.onMessageError(response);
        }
    }

    @Override
    public void handleError(int inputId, int confirmationId, String error) {
        EditText input = getEdit(inputId, EditText.class);
        EditText confirmation = getEdit(confirmationId, EditText.class);

        if (!input.getText().toString().equals(confirmation.getText().toString())) {
            input.setError(error);
        } else {
            input.setError(null);
        }
    }
}
