/*
 * Tests sign-in steps that come after the credentials and keeps small static helpers that
 * LoginScreenTest imports. The helpers fill fields, press toolbar items, wait for alerts, and pass
 * a finished screen's result back to its parent, which Robolectric does not do by itself. The
 * first test enters a wrong and then a right PIN; the second walks a new user through creating a
 * PIN, accepting the terms and setting a password.
 */
package com.daltatro.etnamobile.android.signin;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.daltatro.etnamobile.android.AppRun;
import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.EnterPinActivity;
import com.daltatro.etnamobile.android.activity.LoginActivity;
import com.daltatro.etnamobile.android.activity.PickImageActivity;
import com.daltatro.etnamobile.android.activity.SetPasswordActivity;
import com.daltatro.etnamobile.android.activity.TabsSwipeActivity;
import com.daltatro.etnamobile.android.activity.TermsOfServiceInfoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sign-in steps the server asks for (PIN, new PIN, terms, new password). */
@RunWith(RobolectricTestRunner.class)
public class AuthStepsTest {

    @After
    public void close() {
        // Runs after each test so that the next one begins without screens left open.
        AppRun.closeActivities();
    }

    static String text(Activity screen, int id) {
        // Searching from the decor view finds the view anywhere in the window, including toolbar
        // parts.
        return AppRun.text(screen.getWindow().getDecorView(), id);
    }

    /**
     * The text is set directly, with no key events.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Presses the toolbar's done item. */
    static void done(Activity screen) {
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.doneBtn, 0);
    }

    /** Hands a screen's result to the screen that started it, as the host does once it finishes. */
    static void returnResult(Activity parent, Activity child) {
        // The test waits for the child to finish and then delivers the child's starting intent,
        // result code and result data to the parent.
        assertTrue(AppRun.waitFor(child::isFinishing, 10000));
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Waits until the latest dialog shows the given text. */
    static void assertAlert(Activity screen, int textId) {
        String expected = screen.getString(textId);
        // The wait's result is not checked, so a timeout shows up as the assertEquals failure that
        // follows.
        AppRun.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // A missing dialog or a dialog without a message view counts as not ready yet.
            TextView message = d == null ? null : d.findViewById(android.R.id.message);
            return message != null && d.isShowing() && expected.contentEquals(message.getText());
        }, 10000);
        assertEquals(expected, ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * Clicks the given buttons in the order listed.
     */
    private static void press(Activity screen, int... buttons) {
        for (int id : buttons) {
            screen.findViewById(id).performClick();
        }
    }

    @Test
    public void wrongPinShakesAndClearsThenRightPinOpensMainScreen() throws Exception {
        LoginActivity login = AppRun.loginScreen();
        AppRun.typeCredentials(login, "pinuser", "pinuser1");
        EnterPinActivity pin = AppRun.next(login, EnterPinActivity.class, 20000);
        // "Blue river" is the phrase the server holds for this user, shown so that the user can
        // recognise the real screen.
        assertEquals("Blue river", text(pin, R.id.phrase));
        RatingBar progress = pin.findViewById(R.id.pinProgress);

        // Each digit fills one step of the rating bar: three presses give 3.
        press(pin, R.id.button9, R.id.button9, R.id.button9);
        assertEquals(3f, progress.getRating(), 0);
        // The fourth digit completes the wrong PIN 9999, which starts a shake animation and resets
        // the progress to 0.
        press(pin, R.id.button9);
        assertTrue(AppRun.waitFor(() -> !shadowOf(progress).getAnimations().isEmpty(), 10000));
        assertEquals(0f, progress.getRating(), 0);

        // 1234 is the right PIN; it opens the main screen and finishes the PIN screen.
        press(pin, R.id.button1, R.id.button2, R.id.button3, R.id.button4);
        AppRun.next(login, TabsSwipeActivity.class, 20000);
        assertTrue(pin.isFinishing());
    }

    @Test
    public void newUserCreatesPinAcceptsTermsAndSetsPassword() throws Exception {
        LoginActivity login = AppRun.loginScreen();
        AppRun.typeCredentials(login, "newuser", "newuser1");
        EnterPinActivity pin = AppRun.next(login, EnterPinActivity.class, 20000);

        // The secret image in the create-PIN section opens PickImageActivity.
        pin.findViewById(R.id.createPinSection).findViewById(R.id.secretImage).performClick();
        PickImageActivity pick = AppRun.next(pin, PickImageActivity.class, 5000);
        GridView grid = pick.findViewById(R.id.gridview);
        // The grid offers 6 images, and position 2 (the third) is chosen.
        assertEquals(6, grid.getAdapter().getCount());
        grid.performItemClick(null, 2, 0);
        // Handing the result back gives the PIN screen the chosen image before the phrase and PIN
        // are filled in.
        returnResult(pin, pick);
        type(pin, R.id.phraseInput, "Green hill");
        type(pin, R.id.pinInput, "2468");
        done(pin);

        TermsOfServiceInfoActivity terms = AppRun.next(login, TermsOfServiceInfoActivity.class, 20000);
        assertEquals("Terms of Service", ((Toolbar) terms.findViewById(R.id.toolbar)).getTitle().toString());
        terms.findViewById(R.id.agreeBtn).performClick();

        SetPasswordActivity password = AppRun.next(login, SetPasswordActivity.class, 20000);
        type(password, R.id.newPassword, "newuser22");
        // "newuser2" does not match "newuser22", so the first press of Done sets an error on the
        // confirm field instead of going on.
        type(password, R.id.newPasswordConfirm, "newuser2");
        password.findViewById(R.id.doneBtn).performClick();
        assertEquals(password.getString(R.string.invalidPasswordConfirmationMobile),
                ((EditText) password.findViewById(R.id.newPasswordConfirm)).getError().toString());
        type(password, R.id.newPasswordConfirm, "newuser22");
        password.findViewById(R.id.doneBtn).performClick();
        // Once the password result reaches the login screen, sign-in continues to the main screen.
        returnResult(login, password);

        AppRun.next(login, TabsSwipeActivity.class, 20000);
        // The login screen's password field then holds the new password.
        assertEquals("newuser22", text(login, R.id.PasswordTextbox));
    }
}
