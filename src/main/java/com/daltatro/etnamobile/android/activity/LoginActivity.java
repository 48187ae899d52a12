/*
 * Login screen that drives sign-in from app start to the main tabs. initUI builds one radio button
 * per configured environment, picks the environment from the intent or from stored settings, and
 * signIn either fills in stored credentials and sends a login at once or shows the form. Server
 * replies come back through onMessageOk and onMessageError, and dispatchAuthenticationStep uses
 * the auth step of a successful reply to request user info or to open the PIN, terms or
 * set-password screens. A successful user-info reply opens TabsSwipeActivity. One delayed timer
 * shows a progress dialog while a request is pending, and switchContent and goToMainActivity
 * cancel it, so the timer must exist before initUI runs.
 */
package com.daltatro.etnamobile.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.IdRes;
import android.support.v4.content.ContextCompat;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daltatro.etnamobile.android.ApplicationConfigurator;
import com.daltatro.etnamobile.android.CustomAppActions;
import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.TraderApplication;
import com.daltatro.etnamobile.android.entities.AppSettings;
import com.daltatro.etnamobile.android.entities.KeyValueInfo;
import com.daltatro.etnamobile.android.entities.SignUpLinkSettings;
import com.daltatro.etnamobile.android.entities.Ticket;
import com.daltatro.etnamobile.android.entities.enums.ActivityState;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.TraderException;
import com.daltatro.etnamobile.android.entities.operations.LoginData;
import com.daltatro.etnamobile.android.entities.operations.RegistrationData;
import com.daltatro.etnamobile.android.entities.operations.RequestData;
import com.daltatro.etnamobile.android.entities.operations.SetPasswordOperation;
import com.daltatro.etnamobile.android.entities.responses.AuthResponse;
import com.daltatro.etnamobile.android.entities.responses.DemoRegistrationResponse;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.AlertBuilder;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.InputValidationManager;
import com.daltatro.etnamobile.android.messaging.messages.rest.DemoRegistrationMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.LoginMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.UserInfoMessage;
import com.daltatro.etnamobile.android.textwatchers.ClearFiledOnFocusListener;
import com.daltatro.etnamobile.android.textwatchers.HideErrorOnInputWatcher;
import com.daltatro.etnamobile.android.textwatchers.SingleFieldValidator;
import com.daltatro.etnamobile.android.utils.ApplicationUpdaterEx;
import com.daltatro.etnamobile.android.utils.Constant;
import com.daltatro.etnamobile.android.utils.EventFileLogger;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;
import com.daltatro.etnamobile.android.utils.IntentCodes;
import com.daltatro.etnamobile.android.utils.Logger;
import com.flurry.android.FlurryAgent;

import java.util.Arrays;

/**
 * Extends BaseToolbarActivity, which supplies sendMessage, the alert helpers, activityState and
 * the two message callbacks overridden below.
 */
public class LoginActivity extends BaseToolbarActivity {

    private static final String ADDRESS_INTENT = "serviceAddress";

    /**
     * LOGO hides the login controls section and LOGIN shows it; switchContent applies the
     * visibility.
     */
    private enum State {
        LOGO, LOGIN
    }

    /**
     * Static, so the value belongs to the class and outlives any single instance of this screen;
     * ifShowProgressOnMessage reads it when a request is sent.
     */
    private static State uiState = State.LOGO;
    private View loginControlsSection;

    /**
     * onMessageOk saves whatever these fields hold when an auth reply succeeds, so they must still
     * show the credentials that were sent.
     */
    private EditText usernameInput, passwordInput;
    /**
     * Holds one RadioButton per entry of R.array.environments, in array order;
     * getButtonByEnvironment depends on child index i matching array index i.
     */
    private RadioGroup environmentSelector;

    /**
     * One-shot delay timer: ifShowProgressOnMessage starts it, and switchContent or
     * goToMainActivity cancel it before it fires.
     */
    private CountDownTimer showProgressTimer;

    public LoginActivity() {
        // Passes the layout and the response types this screen handles to the base activity.
        super(R.layout.login_layout, Arrays.asList(
                ResponseType.LOGIN,
                ResponseType.LOGIN_CUSTOM,
                ResponseType.ENTER_PIN,
                ResponseType.CREATE_PIN,
                ResponseType.DEMO_REGISTRATION,
                ResponseType.GET_USER_INFO,
                ResponseType.GET_APP_SETTINGS,
                ResponseType.ACCEPT_AGREEMENT,
                ResponseType.INIT));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the application already reports running, the login is skipped; the return also
        // skips creating the timer and initUI, so the fields stay null on this path and
        // goToMainActivity null-checks the timer.
        if (((TraderApplication) getApplication()).isRunning()) {
            goToMainActivity();
            return;
        }

        // Download cleanup runs only with write-storage permission, and any exception is just
        // logged so it cannot stop the login screen from starting.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            try {
                new ApplicationUpdaterEx(this).clearDownload();
            } catch (Exception ignore) {
                Logger.printToLog(ignore);
            }
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Created before initUI because initUI calls switchContent, which cancels this timer.
        // Interval and duration are the same value, so only onFinish matters: after
        // Constant.LOGO_PROGRESS_DELAY ms it shows the progress dialog.
        showProgressTimer = new CountDownTimer(Constant.LOGO_PROGRESS_DELAY, Constant.LOGO_PROGRESS_DELAY) {
            public void onTick(long millisUntilFinished) {
                // nothing
            }

            public void onFinish() {
                showProgressDialog();
            }
        };

        // initUI can already start a sign-in, through selectEnvironment and then signIn.
        initUI();
    }

    @Override
    protected void onResume() {
        // A pending restore-password or registration state is replayed as the matching button
        // action. activityState is reset to LOGIN first so the next resume does not open that
        // screen again.
        switch (activityState) {
            case RESTORE_PASSWORD:
                activityState = ActivityState.LOGIN;
                onAction(R.id.forgotPasswordBtn);
                break;
            case REGISTRATION:
                activityState = ActivityState.LOGIN;
                onAction(R.id.registrationBtn);
                break;
            default:
                break;
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back always calls exit() and never returns to an earlier screen.
        exit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Signing in again after RegistrationActivity picks up the account it stored for the active
        // environment.
        if (requestCode == Constant.REGISTRATION_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            // signIn writes performAutoSignIn=false into the intent each time, so the extra is
            // removed here. signIn then decides from stored credentials alone, and
            // RegistrationActivity has just stored them, so the login is sent at once.
            getIntent().removeExtra("performAutoSignIn");
            signIn(AccountInfoStoreManager.getActiveEnvironment());
        } else if (requestCode == IntentCodes.CHANGE_PASSWORD_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            // Change password activity returns here - then need to insert new
            // password data
            String newPasswordData = data.getStringExtra("NEW_PASSWORD_DATA");
            // The stored account for the active environment is updated only if one exists, but the
            // new password always goes into the field and a fresh login is sent with it.
            data.removeExtra("NEW_PASSWORD_DATA");

            if (AccountInfoStoreManager.isAccountInfoStored(AccountInfoStoreManager.getActiveEnvironment())) {
                RegistrationData store = AccountInfoStoreManager.getRegistrationData(AccountInfoStoreManager.getActiveEnvironment());
                store.setPassword(newPasswordData);
                AccountInfoStoreManager.saveAccountInfo(this, store);
            }

            passwordInput.setText(newPasswordData);
            checkDataAndSend();
        } else if (requestCode == IntentCodes.SET_PASSWORD_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            // This code comes from SetPasswordActivity. The new password is read from the returned
            // auth response, and the flow continues with that response rather than with a fresh
            // login.
            AuthResponse authResponse = (AuthResponse) data.getSerializableExtra("authResponse");

            data.removeExtra("authResponse");
            // The message data of this response is cast to SetPasswordOperation to read the new
            // password; any other data type would throw ClassCastException here.
            String newPassword = ((SetPasswordOperation) authResponse.getMessage().getData()).getPassword();

            if (AccountInfoStoreManager.isAccountInfoStored(AccountInfoStoreManager.getActiveEnvironment())) {
                RegistrationData store = AccountInfoStoreManager.getRegistrationData(AccountInfoStoreManager.getActiveEnvironment());
                store.setPassword(newPassword);
                AccountInfoStoreManager.saveAccountInfo(this, store);
            }

            passwordInput.setText(newPassword);

            // The returned response is routed by its own auth step, the same way a login reply is
            // in onMessageOk.
            dispatchAuthenticationStep(authResponse);
        }

        // The base handler runs for every request code, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shared click handler: hides the keyboard, then routes by the clicked view's id.
     */
    public void onClick(View v) {
        hideKeyboard();
        onAction(v.getId());
    }

    /**
     * Also called from onResume with a bare id, so it needs no view. Ids not listed fall through
     * and do nothing.
     */
    private void onAction(int id) {
        switch (id) {
            case R.id.LoginButton:
                checkDataAndSend();
                break;
            case R.id.forgotPasswordBtn:
                // alert may be visible, go back to login view
                hideAlert();
                // The custom forgot-password action runs only when a custom handler exists and the
                // configured recover-link settings allow it for the current environment; otherwise
                // the built-in RecoverPasswordActivity opens.
                if (CustomAppActions.hasCustomForgotPassword() && isCustomRecoveryEnabled()) {
                    CustomAppActions.onCustomForgotButton(LoginActivity.this);
                } else {
                    startActivity(new Intent(LoginActivity.this, RecoverPasswordActivity.class));
                }
                break;
            case R.id.registrationBtn:
                hideAlert();
                if (CustomAppActions.hasCustomSignUp() && isCustomSignUpEnabled()) {
                    CustomAppActions.onCustomSignUp(LoginActivity.this);
                } else {
                    // Started for a result so that onActivityResult can sign in with the account
                    // registration stored.
                    startActivityForResult(new Intent(LoginActivity.this, RegistrationActivity.class), Constant.REGISTRATION_ACTIVITY_REQUEST_CODE);
                }
                break;
            case R.id.tryDemoBtn:
                signInDemo();
                break;
        }
    }

    /**
     * The environment number is the index of the active name in R.array.environments; a name not
     * in the array gives -1, which goes to isEnabledFor as is. Without custom sign-up link
     * settings the answer is false.
     */
    private boolean isCustomSignUpEnabled() {
        String selectedEnv = AccountInfoStoreManager.getActiveEnvironment();
        int envNumber = Arrays.asList(getResources().getStringArray(R.array.environments)).indexOf(selectedEnv);

        SignUpLinkSettings customSettings = DataManager.getInstance().getApplicationConfigurator().getCustomSignUpLinkSettings();

        return customSettings != null && customSettings.isEnabledFor(envNumber);
    }

    /**
     * Same index lookup as isCustomSignUpEnabled, but checked against the custom recover-link
     * settings.
     */
    private boolean isCustomRecoveryEnabled() {
        String selectedEnv = AccountInfoStoreManager.getActiveEnvironment();
        int envNumber = Arrays.asList(getResources().getStringArray(R.array.environments)).indexOf(selectedEnv);

        SignUpLinkSettings customSettings = DataManager.getInstance().getApplicationConfigurator().getCustomRecoverLinkSettings();

        return customSettings != null && customSettings.isEnabledFor(envNumber);
    }


    private void hideKeyboard() {
        hideKeyboard(usernameInput, passwordInput);
    }

    @SuppressWarnings("deprecation")
    private void initUI() {

        // Must be found before switchContent, which sets this section's visibility.
        loginControlsSection = findViewById(R.id.loginControlsSection2);

        // Starts in LOGO with the controls hidden, until signIn decides between an automatic login
        // and the form.
        switchContent(State.LOGO);

        usernameInput = (EditText) findViewById(R.id.LoginTextbox);
        usernameInput.addTextChangedListener(new HideErrorOnInputWatcher(usernameInput));

        passwordInput = (EditText) findViewById(R.id.PasswordTextbox);
        passwordInput.setTypeface(Typeface.DEFAULT);
        passwordInput.setTransformationMethod(new PasswordTransformationMethod());
        // The validator is kept as the view's tag, and HideErrorOnInputWatcher is attached to both
        // fields.
        passwordInput.setOnFocusChangeListener(new ClearFiledOnFocusListener());
        passwordInput.setTag(new SingleFieldValidator(InputValidationManager.ValidationType.PASSWORD, getString(R.string.invalidPasswordMobile), getString(R.string.emptyField)));
        passwordInput.addTextChangedListener(new HideErrorOnInputWatcher(passwordInput));

        // A disabled footer is set INVISIBLE, not GONE, so it still takes up its space in the
        // layout. The custom footer action runs only when the footer is enabled.
        boolean isEnableFotter = DataManager.getInstance().getApplicationConfigurator().isEnableLoginFooter();
        View loginFooter = findViewById(R.id.loginFooter);
        loginFooter.setVisibility(isEnableFotter ? View.VISIBLE : View.INVISIBLE);
        if (isEnableFotter) {
            CustomAppActions.onCustomFooter(this);
        }

        TextView versionText = (TextView) findViewById(R.id.versionName);
        String formattedVerText = FieldFormatUtil.getLabeledStringFormatted(this, R.string.versionMobile, "3.23.25");
        versionText.setText(formattedVerText);

        // The four arrays are read in parallel by index, so addresses, routings and keys need at
        // least as many entries as environments, or the loop below throws
        // ArrayIndexOutOfBoundsException.
        String[] environments = getResources().getStringArray(R.array.environments);
        String[] addresses = getResources().getStringArray(R.array.defaultAddresses);
        String[] xApiRoutings = getResources().getStringArray(R.array.x_api_routing_s);
        String[] xApiKeys = getResources().getStringArray(R.array.x_api_key_s);

        environmentSelector = (RadioGroup) findViewById(R.id.environmentSelector);
        // When the switcher is disabled the group is GONE, but its buttons are still built and an
        // environment is still selected below.
        boolean isSelector = DataManager.getInstance().getApplicationConfigurator().isEnableEnvironmentSwitcher();
        environmentSelector.setVisibility(isSelector ? View.VISIBLE : View.GONE);

        LayoutInflater layoutInflater = getLayoutInflater();
        for (int i = 0; i < environments.length; i++) {

            // inflate with attachToRoot true returns the RadioGroup itself, so getChildAt(i) is
            // the button just added; this holds only if the group starts with no children.
            RadioButton environmentButton = (RadioButton) ((RadioGroup) layoutInflater.inflate(R.layout.environment_radio_button, environmentSelector, true)).getChildAt(i);
            environmentButton.setText(environments[i]);
            // The tags hold all of the environment's data, but only tag_env_name is read in this
            // class.
            environmentButton.setTag(R.id.tag_env_name, environments[i]);
            environmentButton.setTag(R.id.tag_env_address, addresses[i]);
            environmentButton.setTag(R.id.tag_env_x_api_routing, xApiRoutings[i]);
            environmentButton.setTag(R.id.tag_env_x_api_key, xApiKeys[i]);
        }

        // A selectedEnvironment intent extra takes priority over the stored active environment.
        String defEnv = AccountInfoStoreManager.getActiveEnvironment();
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("selectedEnvironment")) {
            defEnv = intent.getStringExtra("selectedEnvironment");
        }
        // getButtonByEnvironment yields View.NO_ID for an unknown name, and checking NO_ID clears
        // the selection. The change listener is attached only afterwards, so this initial check does
        // not call selectEnvironment a second time.
        environmentSelector.check(getButtonByEnvironment(defEnv));
        // Runs the full selection for the initial environment: a possible environment switch, the
        // button setup and then signIn.
        selectEnvironment(defEnv);

        environmentSelector.setOnCheckedChangeListener(new EnvironmentChangeListener());
    }

    /**
     * Linear search matching each child's name tag; environment must not be null because equals is
     * called on it. A name with no matching button gives View.NO_ID.
     */
    private int getButtonByEnvironment(String environment) {
        String[] environments = getResources().getStringArray(R.array.environments);
        for (int i = 0; i < environments.length; i++) {
            RadioButton button = (RadioButton) environmentSelector.getChildAt(i);
            if (environment.equals(button.getTag(R.id.tag_env_name))) {
                return button.getId();
            }
        }

        return View.NO_ID;
    }

    /**
     * isChecked returns false only when the id resolves to a RadioButton that is not checked; for
     * NO_ID or a view of another type it returns true, and only then does onCheckedChanged select
     * an environment.
     */
    private class EnvironmentChangeListener implements RadioGroup.OnCheckedChangeListener {
        private boolean isChecked(final RadioGroup radioGroup, final int checkedId) {
            if (checkedId != View.NO_ID) {
                View radioButton = radioGroup.findViewById(checkedId);
                if (radioButton instanceof RadioButton) {
                    return ((RadioButton) radioButton).isChecked();
                }
            }

            return true;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
            if (!isChecked(group, checkedId)) {
                return;
            }
            RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
            selectEnvironment((String) radioButton.getTag(R.id.tag_env_name));
        }
    }

    /**
     * The environment is reinitialised only when the name differs from the stored active one, but
     * the buttons are set up and signIn runs every time, so picking an environment with stored
     * credentials logs in straight away.
     */
    private void selectEnvironment(String selectedEnv) {
        if (!selectedEnv.equals(AccountInfoStoreManager.getActiveEnvironment())) {
            switchEnvironment(selectedEnv);
        }
        setUpEnvironmentButtons(selectedEnv);
        signIn(selectedEnv);
    }

    /**
     * The active environment is saved first, and the server address handed to initEnvironment is
     * then read back through AccountInfoStoreManager.getServerAddress().
     */
    private void switchEnvironment(String selectedEnv) {
        AccountInfoStoreManager.setActiveEnvironment(this, selectedEnv);
        DataManager.getInstance().initEnvironment(this, AccountInfoStoreManager.getServerAddress());
    }

    /**
     * Without stored credentials for the environment both fields are set to empty text; in either
     * case old field errors are cleared.
     */
    private void signIn(String environment) {
        boolean performAutosignIn = AccountInfoStoreManager.isAccountInfoStored(environment);
        String username = "", password = "";
        if (performAutosignIn) {
            RegistrationData regData = AccountInfoStoreManager.getRegistrationData(environment);
            username = regData.getUserId();
            password = regData.getPassword();
        }
        setTextAndClearError(usernameInput, username);
        setTextAndClearError(passwordInput, password);

        Intent intent = getIntent();
        if (intent != null) {
            // An explicit performAutoSignIn extra overrides the stored-credentials decision.
            // Writing false back means every later signIn on this activity, such as after an
            // environment switch, never auto-signs in while this intent is kept.
            if (intent.hasExtra("performAutoSignIn")) {
                performAutosignIn = intent.getBooleanExtra("performAutoSignIn", performAutosignIn);
            }
            intent.putExtra("performAutoSignIn", false);
        }

        // Auto sign-in goes through checkDataAndSend, which itself falls back to the form if the
        // username field has an error.
        if (performAutosignIn) {
            checkDataAndSend();
        } else {
            switchContent(State.LOGIN);
        }
    }

    /**
     * Every state change cancels a pending progress timer. The status bar is painted with the
     * theme's primary color only in LOGIN and only on Lollipop and later; LOGO leaves the window
     * untouched.
     */
    private void switchContent(State newState) {
        showProgressTimer.cancel();
        uiState = newState;

        boolean isLogin = State.LOGIN.equals(uiState);
        loginControlsSection.setVisibility(isLogin ? View.VISIBLE : View.GONE);

        if (isLogin) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(getColorById(R.attr.colorPrimary));
            }
        }
    }

    /**
     * Stored demo credentials are reused. Otherwise a demo registration is requested, and its
     * DEMO_REGISTRATION reply stores the new credentials and calls loginDemo.
     */
    private void signInDemo() {
        if (AccountInfoStoreManager.isDemoAccountInfoStored()) {
            loginDemo();
        } else {
            sendMessage(new DemoRegistrationMessage(new RequestData(this)));
        }
    }

    /**
     * Uses the one-argument sendMessage, so the progress timer is not started for a demo login.
     */
    private void loginDemo() {
        RegistrationData store = AccountInfoStoreManager.getDemoRegistrationData();
        setTextAndClearError(usernameInput, store.getUserId());
        setTextAndClearError(passwordInput, store.getPassword());
        LoginData loginData = new LoginData(this, store.getUserId(), store.getPassword());
        sendMessage(new LoginMessage(loginData));
    }

    /**
     * Only the username field's error state is checked before sending; if it has an error the form
     * is shown and any alert is hidden instead.
     */
    private void checkDataAndSend() {
        if (!isWithError(usernameInput)) {
            String username = usernameInput.getText().toString();
            String password = passwordInput.getText().toString();

            LoginData loginData = new LoginData(this, username, password);
            // ifShowProgressOnMessage starts the delay timer, and its result goes to sendMessage
            // as the second argument.
            sendMessage(new LoginMessage(loginData), ifShowProgressOnMessage());
        } else {
            switchContent(State.LOGIN);
            hideAlert();
        }
    }

    /**
     * setError(null) removes an error left over from earlier input.
     */
    private void setTextAndClearError(EditText input, String value) {
        input.setText(value);
        input.setError(null);
    }


    /**
     * Called either when the user-info request succeeds or from onCreate when the application is
     * already running.
     */
    private void goToMainActivity() {
        // The sign-in is done: the delayed progress dialog must not pop up over the main screen.
        if (showProgressTimer != null) {
            showProgressTimer.cancel();
        }
        Intent intent = new Intent(this, TabsSwipeActivity.class);
        // finish() takes the login screen off the back stack, so Back from the main screen does
        // not return here.
        startActivity(intent);
        finish();
    }

    // //// Callbacks from BaseToolbarActivity

    @Override
    public void onMessageOk(Response msg) {
        // Any alert still showing is hidden first, whatever the response type.
        hideAlert();

        switch (msg.getResponseType()) {
            case ENTER_PIN:
            case CREATE_PIN:
            // All five auth reply types get the same handling: credentials saved, analytics ids
            // set, then routing by auth step.
            case LOGIN:
            case LOGIN_CUSTOM:
            case ACCEPT_AGREEMENT:
                // remember the entered username and password
                AuthResponse authResponse = (AuthResponse) msg;
                String username = usernameInput.getText().toString();
                String password = passwordInput.getText().toString();
                AccountInfoStoreManager.saveAccountInfo(this, new RegistrationData(this, username, password));
                // The analytics user id is the app name plus ": " plus the username, e.g. "App:
                // alice"; onMessageError resets it to the app name alone.
                FlurryAgent.setUserId(getString(R.string.applicationNameMobile) + ": " + username);
                EventFileLogger.getInstance().setUsername(username);
                dispatchAuthenticationStep(authResponse);
                break;
            case DEMO_REGISTRATION:
                Logger.printToLog("REGISTRATION_SUCCESS");
                Logger.printToLog(msg.toString());
                DemoRegistrationResponse demoResponse = (DemoRegistrationResponse) msg;
                // Demo credentials come from the registration result and are stored before
                // loginDemo reads them back and logs in.
                AccountInfoStoreManager.saveDemoAccountInfo(this, new RegistrationData(this, demoResponse.getResult().getLogin(), demoResponse.getResult().getPassword()));
                loginDemo();
                break;
            case GET_USER_INFO:
                // A successful user-info reply is the end of the sign-in flow.
                goToMainActivity();
                break;
            case GET_APP_SETTINGS:
                // The buttons are recomputed for the active environment and then the received
                // settings are saved.
                setUpEnvironmentButtons(AccountInfoStoreManager.getActiveEnvironment());
                AccountInfoStoreManager.saveAppSettings(this, (AppSettings) msg.getResult());
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onMessageError(Response msg) {
        // Every error first shows the login form and resets the analytics user id.
        switchContent(State.LOGIN);
        FlurryAgent.setUserId(getString(R.string.applicationNameMobile));

        TraderException exceptionCode = TraderException.getById(msg.getExceptionCode());
        switch (msg.getResponseType()) {
            case LOGIN_CUSTOM:
            case LOGIN:
                switch (exceptionCode) {
                    case ERROR_DURING_AUTH:
                        AuthResponse authResponse = (AuthResponse) msg;

                        String errorMessage = "";

                        // Server errors are joined with a newline after each one, e.g. values "A"
                        // and "B" give "A\nB\n". With no result or no error list the text stays
                        // empty and the generic wrong-login message is shown.
                        if (authResponse.getResult() != null && authResponse.getResult().getErrors() != null) {
                            StringBuilder sb = new StringBuilder();

                            for (KeyValueInfo error : authResponse.getResult().getErrors()) {
                                sb.append(error.getValue());
                                sb.append("\n");
                            }

                            errorMessage = sb.toString();
                        }

                        alertDialog = AlertBuilder.createSimpleAlert(this, R.string.alertTitle,
                                errorMessage.isEmpty() ? getString(R.string.incorrectLoginPasswordMobile) : errorMessage);
                        alertDialog.show();
                        // getButton is called after show, when the dialog's buttons exist, to give
                        // the OK button a content description.
                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setContentDescription(getString(R.string.okMobile));

                        // Returning true marks the error as handled here; other exception codes
                        // fall through to the base handler.
                        return true;
                    default:
                        break;
                }
                break;
            case ENTER_PIN:
            case CREATE_PIN:
                // PIN errors return false at once, with no alert and no call to the base handler.
                return false;
            case DEMO_REGISTRATION:
                switch (exceptionCode) {
                    case INTERNAL_SERVER_ERROR:
                        alertDialog = AlertBuilder.createSimpleAlert(this, R.string.alertTitle, R.string.tryDemoNoAccessMessage);
                        alertDialog.show();
                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setContentDescription(getString(R.string.okMobile));
                        return true;
                    default:
                        break;
                }
                break;
            case GET_USER_INFO:
                // no user details. skip this error and assume that user is not authorized. for now we show simple alert.
                alertDialog = AlertBuilder.createSimpleAlert(this, R.string.alertTitle, R.string.NoAccountErrorMessageIOS);
                alertDialog.show();
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setContentDescription(getString(R.string.okMobile));
                return true;
            case GET_APP_SETTINGS:
            case INIT:
                // Settings and init errors only hide the alert here, then fall through to the base
                // handler.
                hideAlert();
                break;
            default:
                break;
        }

        return super.onMessageError(msg);
    }

    /**
     * A null auth step, or a step other than the cases below, just shows the login form.
     */
    private void dispatchAuthenticationStep(AuthResponse response) {
        hideKeyboard(usernameInput, passwordInput);

        Integer authStep = response.getResult().getAuthStep();

        if (authStep != null) {
            switch (authStep) {
                case 0: // final auth step
                    // With the final step the ticket is sent in a user-info request, and its
                    // success reply calls goToMainActivity.
                    sendMessage(new UserInfoMessage(new Ticket(response.getResult().getTicket())), ifShowProgressOnMessage());
                    break;
                case 1: // PIN required
                case 2: // PIN creation required
                    switchContent(State.LOGIN);
                    // The PIN screen is started without a result, and the whole auth response is
                    // passed in the intent extra.
                    startActivity(new Intent(this, EnterPinActivity.class).putExtra("authResponse", response));
                    break;
                case 3: // TOS acceptance needed
                    switchContent(State.LOGIN);
                    // The terms screen is started the same way as the PIN screen, with the
                    // response as an extra.
                    startActivity(new Intent(this, TermsOfServiceInfoActivity.class).putExtra("authResponse", response));
                    break;
                case 4: // password change needed
                    switchContent(State.LOGIN);
                    // The result arrives in onActivityResult under SET_PASSWORD_ACTIVITY_REQUEST_CODE.
                    startActivityForResult(new Intent(this, SetPasswordActivity.class), IntentCodes.SET_PASSWORD_ACTIVITY_REQUEST_CODE);
                    break;
                default:
                    switchContent(State.LOGIN);
                    break;
            }
        } else {
            switchContent(State.LOGIN);
        }
    }

    /**
     * Starts the delay timer on every call and returns true only in LOGIN. Whatever the answer,
     * showProgressDialog runs after the delay unless switchContent or goToMainActivity cancels the
     * timer first.
     */
    private boolean ifShowProgressOnMessage() {
        showProgressTimer.start();
        return State.LOGIN.equals(uiState);
    }

    /**
     * Each button's visibility comes from its configured settings for the environment's index in
     * R.array.environments.
     */
    private void setUpEnvironmentButtons(String selectedEnv) {
        int envNumber = Arrays.asList(getResources().getStringArray(R.array.environments)).indexOf(selectedEnv);
        ApplicationConfigurator configurator = DataManager.getInstance().getApplicationConfigurator();
        boolean isSignUpEnabled = configurator.getSignUpButtonSettings().isEnabledFor(envNumber);
        boolean isTryDemoEnabled = configurator.getTryDemoButtonSettings().isEnabledFor(envNumber);
        boolean isForgotPasswordEnabled = configurator.getRecoverButtonSettings().isEnabledFor(envNumber);

        Button signUpBtn = (Button) findViewById(R.id.registrationBtn);
        Button tryDemoButton = (Button) findViewById(R.id.tryDemoBtn);
        Button forgotPasswordBtn = (Button) findViewById(R.id.forgotPasswordBtn);

        signUpBtn.setVisibility(isSignUpEnabled ? View.VISIBLE : View.GONE);
        tryDemoButton.setVisibility(isTryDemoEnabled ? View.VISIBLE : View.GONE);
        forgotPasswordBtn.setVisibility(isForgotPasswordEnabled ? View.VISIBLE : View.GONE);

        // Only when both sign-up and try-demo are visible do they get a small gap, sign-up's left
        // margin and try-demo's right margin; otherwise both margins are reset to zero.
        if (isSignUpEnabled && isTryDemoEnabled) {
            ((LinearLayout.LayoutParams) signUpBtn.getLayoutParams()).leftMargin = getResources().getDimensionPixelSize(R.dimen.smallPadding);
            ((LinearLayout.LayoutParams) tryDemoButton.getLayoutParams()).rightMargin = getResources().getDimensionPixelSize(R.dimen.smallPadding);
        } else {
            ((LinearLayout.LayoutParams) signUpBtn.getLayoutParams()).leftMargin = 0;
            ((LinearLayout.LayoutParams) tryDemoButton.getLayoutParams()).rightMargin = 0;
        }

        signUpBtn.invalidate();
        tryDemoButton.invalidate();
    }
}
