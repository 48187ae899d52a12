/*
 * Runs the sign-up form. onCreate sets up five validated fields and a done menu item.
 * sendRegistration checks every field and sends a RegistrationMessage only when none fails.
 * onMessageOk handles the REGISTRATION response by storing the returned login and password, then
 * setting RESULT_OK and finishing. The shared activityState is REGISTRATION while the form is
 * open, and both ways out, the back key and a successful reply, set it back to LOGIN.
 */
package com.daltatro.etnamobile.android.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.enums.ActivityState;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.RegistrationData;
import com.daltatro.etnamobile.android.entities.responses.DemoRegistrationResponse;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.InputValidationManager;
import com.daltatro.etnamobile.android.messaging.messages.rest.RegistrationMessage;
import com.daltatro.etnamobile.android.textwatchers.HideErrorOnInputWatcher;
import com.daltatro.etnamobile.android.textwatchers.SingleFieldValidator;
import com.flurry.android.FlurryAgent;

import java.util.Arrays;

/**
 * Sign-up form. The new account's credentials are stored for the active environment and the
 * screen returns RESULT_OK, so the login screen signs in with them.
 */
public class RegistrationActivity extends HomeUpToolbarActivity {

    private EditText usernameEdit;
    private EditText passwordEdit;
    private EditText emailEdit;
    private EditText firstNameEdit;
    private EditText lastNameEdit;

    public RegistrationActivity() {
        // REGISTRATION is the only response type given to the base class, and onMessageOk handles
        // only that type.
        super(R.layout.registration_layout, Arrays.asList(ResponseType.REGISTRATION));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.registrationMobile);
        FlurryAgent.logEvent("Registration screen was opened");
        // Replayed by the login screen when it resumes, until an exit path sets LOGIN again.
        activityState = ActivityState.REGISTRATION;

        // Both name fields share one invalid-input message, and every field shares the empty-field
        // message.
        usernameEdit = setUpField(R.id.LoginTextbox, InputValidationManager.ValidationType.USERNAME, R.string.incorrectLoginPasswordMobile);
        passwordEdit = setUpField(R.id.PasswordTextbox, InputValidationManager.ValidationType.PASSWORD, R.string.invalidPasswordMobile);
        // Masking is added after setUpField, so the password field gets the same validator and
        // watcher as the others.
        passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
        emailEdit = setUpField(R.id.emailInput, InputValidationManager.ValidationType.EMAIL, R.string.invalidEmailMobile);
        firstNameEdit = setUpField(R.id.firstNameInput, InputValidationManager.ValidationType.FIRST_NAME, R.string.invalidNameMobile);
        lastNameEdit = setUpField(R.id.lastNameInput, InputValidationManager.ValidationType.LAST_NAME, R.string.invalidNameMobile);
        showKeyboard(usernameEdit);

        // The done item is the only way to submit, and clicks on any other menu item are left
        // unhandled.
        toolbar.inflateMenu(R.menu.done_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.doneBtn) {
                    sendRegistration();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Stores the field's validator as its view tag and adds a watcher that hides the field's error
     * as the user types. The id must name an EditText in registration_layout, or else the cast or
     * setTag fails.
     */
    private EditText setUpField(int id, InputValidationManager.ValidationType type, int invalidMessageId) {
        EditText field = (EditText) findViewById(id);
        field.setTag(new SingleFieldValidator(type, getString(invalidMessageId), getString(R.string.emptyField)));
        field.addTextChangedListener(new HideErrorOnInputWatcher(field));
        return field;
    }

    @Override
    public void onBackPressed() {
        // The state is reset before the screen closes, so the login screen does not replay
        // registration once this form is left.
        activityState = ActivityState.LOGIN;
        super.onBackPressed();
    }

    private void sendRegistration() {
        boolean withError = false;
        for (EditText field : Arrays.asList(usernameEdit, passwordEdit, emailEdit, firstNameEdit, lastNameEdit)) {
            // Every field is checked, so each shows its own error.
            withError |= isWithError(field);
        }
        if (withError) {
            return;
        }
        // The keyboard is hidden only when every field passes. On an error it stays up so the user
        // can correct the input.
        hideKeyboard(usernameEdit, passwordEdit, emailEdit, firstNameEdit, lastNameEdit);

        // The typed credentials are only sent to the server. onMessageOk stores the credentials
        // the server returns, not these.
        RegistrationData data = new RegistrationData(this, usernameEdit.getText().toString(), passwordEdit.getText().toString());
        data.setEmail(emailEdit.getText().toString());
        data.setFirstName(firstNameEdit.getText().toString());
        data.setLastName(lastNameEdit.getText().toString());
        sendMessage(new RegistrationMessage(data));
    }

    @Override
    public void onMessageOk(Response response) {
        switch (response.getResponseType()) {
            case REGISTRATION:
                // A REGISTRATION reply is read as a DemoRegistrationResponse, and its login and
                // password are wrapped in a new RegistrationData to be saved.
                DemoRegistrationResponse.Credentials credentials = ((DemoRegistrationResponse) response).getResult();
                AccountInfoStoreManager.saveAccountInfo(this, new RegistrationData(this, credentials.getLogin(), credentials.getPassword()));
                // The state, the result and finish() come in this order, so the login screen sees
                // LOGIN and RESULT_OK when it returns.
                activityState = ActivityState.LOGIN;
                setResult(RESULT_OK);
                finish();
                break;
        }
    }
}
