/*
 * Tests the login screen's own features: choosing an environment, the demo account, sign-up,
 * password recovery, and the field rules in InputValidationManager. The sign-up and recovery tests
 * use the helpers from AuthStepsTest to fill forms, press Done, pass results back and wait for
 * alerts. Server-side results are checked through the stub server's session counts.
 */
package com.daltatro.etnamobile.android.signin;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.daltatro.etnamobile.android.AppRun;
import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.LoginActivity;
import com.daltatro.etnamobile.android.activity.RecoverPasswordActivity;
import com.daltatro.etnamobile.android.activity.RegistrationActivity;
import com.daltatro.etnamobile.android.activity.TabsSwipeActivity;
import com.daltatro.etnamobile.android.managers.InputValidationManager.ValidationType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.daltatro.etnamobile.android.managers.InputValidationManager.validate;
import static com.daltatro.etnamobile.android.signin.AuthStepsTest.assertAlert;
import static com.daltatro.etnamobile.android.signin.AuthStepsTest.done;
import static com.daltatro.etnamobile.android.signin.AuthStepsTest.returnResult;
import static com.daltatro.etnamobile.android.signin.AuthStepsTest.type;
import static com.daltatro.etnamobile.android.signin.AuthStepsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The login screen's own jobs: environments, demo account, sign-up, password recovery. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    @After
    public void close() {
        AppRun.closeActivities();
    }

    @Test
    public void paperEnvironmentChosenOnLoginScreenIsTheOneSignedInto() throws Exception {
        LoginActivity login = AppRun.loginScreen();
        // The selector must be visible; its second radio button is the paper environment.
        RadioGroup environments = login.findViewById(R.id.environmentSelector);
        assertEquals(View.VISIBLE, environments.getVisibility());
        ((RadioButton) environments.getChildAt(1)).performClick();
        // Idling lets the environment choice take effect before the credentials are sent.
        AppRun.idle(1000);
        AppRun.typeCredentials(login, "trader", "trader1");
        TabsSwipeActivity main = AppRun.next(login, TabsSwipeActivity.class, 20000);
        // After idling, the main screen's delay field shows "PAPER", proving that the chosen
        // environment was the one signed into.
        AppRun.idle(2000);
        assertEquals("PAPER", text(main, R.id.delayField));
    }

    @Test
    public void demoAccountIsRegisteredAndSignedInto() throws Exception {
        LoginActivity login = AppRun.loginScreen();
        login.findViewById(R.id.tryDemoBtn).performClick();
        AppRun.next(login, TabsSwipeActivity.class, 20000);
        // The demo login is generated, so it is read back from the login field; the server must
        // hold exactly one session for it.
        String demoUser = text(login, R.id.LoginTextbox);
        assertTrue(demoUser.startsWith("demo"));
        assertEquals(1, AppRun.server().sessions(demoUser));
    }

    @Test
    public void signUpSignsInWithTheNewAccount() throws Exception {
        LoginActivity login = AppRun.loginScreen();
        login.findViewById(R.id.registrationBtn).performClick();
        RegistrationActivity form = AppRun.next(login, RegistrationActivity.class, 5000);
        type(form, R.id.LoginTextbox, "newbie");
        type(form, R.id.PasswordTextbox, "newbie12");
        type(form, R.id.emailInput, "newbie@example.com");
        type(form, R.id.firstNameInput, "Nia");
        type(form, R.id.lastNameInput, "Newbie");
        // Every field is filled and valid, so Done sends the registration.
        done(form);
        // The form's result goes back to the login screen, which signs in with the new account.
        returnResult(login, form);
        AppRun.next(login, TabsSwipeActivity.class, 20000);
        assertEquals("newbie", text(login, R.id.LoginTextbox));
        assertEquals(1, AppRun.server().sessions("newbie"));
    }

    @Test
    public void signUpShowsFieldErrorsAndRefusesATakenName() throws Exception {
        LoginActivity login = AppRun.loginScreen();
        login.findViewById(R.id.registrationBtn).performClick();
        RegistrationActivity form = AppRun.next(login, RegistrationActivity.class, 5000);
        // "trader" is already taken, the email has no top-level domain and the last name is left
        // empty.
        type(form, R.id.LoginTextbox, "trader");
        type(form, R.id.PasswordTextbox, "trader12");
        type(form, R.id.emailInput, "other@example");
        type(form, R.id.firstNameInput, "Tom");
        done(form);
        // The email and last-name errors are set on the form, while the login field gets none; the
        // taken name is found only after the fields pass.
        assertEquals(form.getString(R.string.invalidEmailMobile), ((EditText) form.findViewById(R.id.emailInput)).getError().toString());
        assertEquals(form.getString(R.string.emptyField), ((EditText) form.findViewById(R.id.lastNameInput)).getError().toString());
        assertNull(((EditText) form.findViewById(R.id.LoginTextbox)).getError());

        type(form, R.id.emailInput, "other@example.com");
        type(form, R.id.lastNameInput, "Other");
        done(form);
        // With the fields corrected, the server refuses the name with an alert and the form stays
        // open.
        assertAlert(form, R.string.existingUsernameMobile);
        assertFalse(form.isFinishing());
        // Back leaves the form that was kept open.
        form.onBackPressed();
    }

    @Test
    public void recoveryMailGoesOnlyToAKnownAddress() throws Exception {
        LoginActivity login = AppRun.loginScreen();
        login.findViewById(R.id.forgotPasswordBtn).performClick();
        RecoverPasswordActivity recover = AppRun.next(login, RecoverPasswordActivity.class, 5000);
        // An address the server does not know gets the "not sent" alert.
        type(recover, R.id.emailInput, "nobody@example.com");
        done(recover);
        assertAlert(recover, R.string.emailNotSentMobile);

        // A known address gets the "sent" alert, and its positive button finishes the recovery
        // screen.
        type(recover, R.id.emailInput, "trader@example.com");
        done(recover);
        assertAlert(recover, R.string.emailSentMobile);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.waitFor(recover::isFinishing, 2000));
    }

    @Test
    public void fieldRulesAcceptOnlyWellFormedValues() {
        // Usernames: "a-b" passes, while two characters or an inner space fail.
        assertTrue(validate("a-b", ValidationType.USERNAME));
        assertFalse(validate("ab", ValidationType.USERNAME));
        assertFalse(validate("a b", ValidationType.USERNAME));
        // PINs: six digits pass, while three digits or a letter fail.
        assertTrue(validate("123456", ValidationType.PIN));
        assertFalse(validate("123", ValidationType.PIN));
        assertFalse(validate("12a4", ValidationType.PIN));
        // A passphrase may hold a space but not a comma.
        assertTrue(validate("Blue river", ValidationType.PASSPHRASE));
        assertFalse(validate("Blue, river", ValidationType.PASSPHRASE));
        // Emails: a long top-level domain such as "travel" passes, while "a@c" without a dot
        // fails.
        assertTrue(validate("a.b@c.org", ValidationType.EMAIL));
        assertTrue(validate("a.b@c.travel", ValidationType.EMAIL));
        assertFalse(validate("a@c", ValidationType.EMAIL));
        // A first name may hold a diacritic, a space and an apostrophe; an empty last name fails.
        assertTrue(validate("Zoë O'Neil", ValidationType.FIRST_NAME));
        assertFalse(validate("", ValidationType.LAST_NAME));
    }
}
