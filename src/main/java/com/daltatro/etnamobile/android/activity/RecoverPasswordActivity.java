/*
 * Shows a password recovery form where the user enters an email and taps done to send a recovery
 * request. The email field carries a SingleFieldValidator as its tag, and sendRecover checks the
 * field with isWithError before anything is sent. A successful RECOVERY response shows an alert
 * whose OK button closes the screen. An invalid-data error gets its own alert, and all other
 * errors go to the parent. Each way out, whether back, up navigation or OK after success, sets the
 * shared activityState to LOGIN.
 */
package com.daltatro.etnamobile.android.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.enums.ActivityState;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.TraderException;
import com.daltatro.etnamobile.android.entities.operations.RecoveryData;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.managers.AlertBuilder;
import com.daltatro.etnamobile.android.managers.InputValidationManager;
import com.daltatro.etnamobile.android.messaging.messages.rest.RecoveryMessage;
import com.daltatro.etnamobile.android.textwatchers.SingleFieldValidator;
import com.flurry.android.FlurryAgent;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class RecoverPasswordActivity extends HomeUpToolbarActivity {

    private EditText emailEdit;

    public RecoverPasswordActivity() {
        // RECOVERY is the response type this screen takes, matching the only case in onMessageOk.
        super(R.layout.recover, Arrays.asList(ResponseType.RECOVERY));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.recoverAccountMobile);
        FlurryAgent.logEvent("Recovery screen was opened");
        // activityState is the shared BaseToolbarActivity field, so it is set here and put back to
        // LOGIN on each way out.
        activityState = ActivityState.RESTORE_PASSWORD;
        emailEdit = (EditText) findViewById(R.id.emailInput);
        // The tag holds the email rule plus the messages for an invalid and an empty field.
        emailEdit.setTag(new SingleFieldValidator(InputValidationManager.ValidationType.EMAIL, getString(R.string.invalidEmailMobile), getString(R.string.emptyField)));
        showKeyboard(emailEdit);

        toolbar.inflateMenu(R.menu.done_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.doneBtn:
                        sendRecover();
                        return true;
                }
                // Unhandled items return false so they can be processed elsewhere.
                return false;
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the screen closes.
                hideKeyboard(emailEdit);
                BaseToolbarActivity.activityState = ActivityState.LOGIN;
                RecoverPasswordActivity.this.finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The state is set before super runs, so it is already LOGIN when the activity goes away.
        activityState = ActivityState.LOGIN;
        super.onBackPressed();
    }

    private void sendRecover() {
        // A field that fails validation stops the request; nothing is sent.
        if (isWithError(emailEdit)) {
            return;
        }
        String email = emailEdit.getText().toString();
        // The text is sent exactly as typed, without trimming.
        sendMessage(new RecoveryMessage(new RecoveryData(this, email)));
    }

    @Override
    public void onMessageOk(Response response) {
        switch (response.getResponseType()) {
            case RECOVERY:
                // Responses of other types fall through the switch and show nothing.
                alertDialog = AlertBuilder.createSimpleAlert(this, R.string.alertTitle, R.string.emailSentMobile);
                //noinspection ConstantConditions
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(@NotNull DialogInterface dialog, int which) {
                        activityState = ActivityState.LOGIN;
                        RecoverPasswordActivity.this.finish();
                    }
                });
                alertDialog.show();
                //noinspection ConstantConditions
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setContentDescription(getString(R.string.okMobile));
                break;
        }
    }

    @Override
    public boolean onMessageError(Response response) {
        TraderException exception = TraderException.getById(response.getExceptionCode());
        // Only this exception code is handled here; any other code, including one getById doesn't
        // know, goes to the parent.
        if (exception == TraderException.RECOVER_ERROR_INVALID_DATA) {
            alertDialog = AlertBuilder.createSimpleAlert(this, R.string.alertTitle, exception.getMessageCode());
            alertDialog.show();
            //noinspection ConstantConditions
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setContentDescription(getString(R.string.okMobile));
            // Returning true marks the error as handled, so the parent's handling is skipped.
            return true;
        }
        return super.onMessageError(response);
    }


}
