/*
 * Provides the shared base for toolbar screens: the constructor records a layout and a list of
 * response types, onCreate applies the theme on Lollipop and later, inflates the layout,
 * subscribes a MessageHandler for those types and finds the toolbar, and onDestroy unsubscribes it
 * and cancels the timer. Subclasses use its helpers for the keyboard, vertical recycler lists,
 * adapter refreshes, field validation and colors resolved from theme attributes. One alertDialog
 * field holds whichever progress or alert dialog is current, and the progress, error and update
 * paths dismiss and replace it. onMessageError turns a server error code into an alert, and a
 * too-old-client error leads into the update flow, which may first ask for storage permission.
 */
package com.daltatro.etnamobile.android.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import com.daltatro.etnamobile.android.ApplicationConfigurator;
import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.adapters.BaseViewHolderAdapter;
import com.daltatro.etnamobile.android.entities.enums.ActivityState;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.TraderException;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.entities.settings.ExtendedUserSettings;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.AlertBuilder;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.InternalMessagingManagerImpl;
import com.daltatro.etnamobile.android.messaging.RestSendingManager;
import com.daltatro.etnamobile.android.messaging.internal.MessageHandler;
import com.daltatro.etnamobile.android.messaging.internal.ResponseProcessor;
import com.daltatro.etnamobile.android.messaging.messages.rest.BaseRestMessage;
import com.daltatro.etnamobile.android.textwatchers.FieldValidator;
import com.daltatro.etnamobile.android.utils.ApplicationUpdaterEx;
import com.daltatro.etnamobile.android.utils.Constant;
import com.daltatro.etnamobile.android.utils.Logger;
import com.daltatro.etnamobile.android.views.HorizontalItemDecoration;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseToolbarActivity extends AppCompatActivity implements ResponseProcessor {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int TRADER_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 3;

    /**
     * Static, so one value is shared by every activity instance.
     */
    protected static ActivityState activityState = ActivityState.LOGIN;
    protected ApplicationConfigurator configurator;
    /**
     * Built in the constructor with this activity as its processor, subscribed in onCreate and
     * unsubscribed in onDestroy.
     */
    protected final MessageHandler mMessageHandler;
    protected RestSendingManager mRestSendingManager;
    protected AlertDialog alertDialog;
    /**
     * The same list is passed to subscribe and unsubscribe, so changing it between onCreate and
     * onDestroy would leave a different set subscribed.
     */
    protected final List<ResponseType> mResponseTypes;
    protected Toolbar toolbar;
    protected ExtendedUserSettings userSettings;

    /**
     * Volatile because the TimerTask clears it on the timer's thread while exit reads and sets it
     * on the UI thread.
     */
    private volatile boolean exiting = false;
    protected Timer timer = new Timer();
    private int mLayoutId;

    protected BaseToolbarActivity(int layoutId, List<ResponseType> responseTypes) {
        mResponseTypes = responseTypes;
        mMessageHandler = new MessageHandler(this);
        mLayoutId = layoutId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set after super.onCreate but before setContentView, so the layout inflates
        // with it; below Lollipop the manifest theme stays. Non-login screens also paint the decor
        // view with windowBackground, resolved from the theme just applied.
        final Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (this instanceof LoginActivity) {
                setTheme(AccountInfoStoreManager.getUserSettings().getTheme().getSplashThemeResourceId());
            } else {
                setTheme(AccountInfoStoreManager.getUserSettings().getTheme().getThemeResourceId());
                getWindow().getDecorView().setBackgroundColor(getColorById(android.R.attr.windowBackground));
            }
        }
        // Keeps the screen on while this window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(mLayoutId);
        mRestSendingManager = DataManager.getInstance();

        final InternalMessagingManagerImpl messagingManager = InternalMessagingManagerImpl.getInstance();
        // Responses of the listed types are routed to this activity through mMessageHandler from
        // here on, so the subscription must come before any request is sent.
        messagingManager.subscribe(mMessageHandler, mResponseTypes);

        configurator = DataManager.getInstance().getApplicationConfigurator();
        // Stays null if the layout has no R.id.toolbar; both setTitle overrides and getToolbar
        // depend on it.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    @Override
    @SuppressWarnings("all")
    protected void onResume() {
        super.onResume();
        // Runs on every resume: tablets may rotate freely except on the login screen, while phones
        // and the login screen are held in portrait.
        setRequestedOrientation(Constant.IS_TABLET && !(this instanceof LoginActivity) ? ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        final InternalMessagingManagerImpl messagingManager = InternalMessagingManagerImpl.getInstance();
        // Unsubscribes with the same handler and list used in onCreate, and cancels the timer so a
        // pending exit reset no longer runs.
        messagingManager.unsubscribe(mMessageHandler, mResponseTypes);
        timer.cancel();
    }

    @Override
    public void setTitle(CharSequence title) {
        // Titles go to the toolbar instead of the window title, so this only works after onCreate
        // has found the toolbar.
        toolbar.setTitle(title);
    }

    @Override
    public void setTitle(int resId) {
        toolbar.setTitle(resId);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    protected <T extends View> T getEdit(int fieldId, Class<T> clazz) {
        // The cast is unchecked, so a view of another type fails with a ClassCastException where
        // the caller assigns the result.
        return (T) findViewById(fieldId);
    }

    protected void showKeyboardDelayed(final View editText) {
        // One-shot countdown: total and interval are both 300 ms, onTick does nothing, and
        // onFinish shows the keyboard after the delay.
        CountDownTimer countDownTimer = new CountDownTimer(300, 300) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                showKeyboard(editText);
            }
        };
        countDownTimer.start();
    }

    protected void showKeyboard(View editText) {
        if (editText != null) {
            // Focus is requested first because the input method shows for the focused view; a null
            // view or a missing input method service is ignored.
            editText.requestFocus();
            final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    protected void hideKeyboard(View... focusViews) {
        final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses each view's window token to hide the keyboard; null views are skipped.
        for (View viewToFocus : focusViews) {
            if (viewToFocus != null) {
                inputMethodManager.hideSoftInputFromWindow(viewToFocus.getWindowToken(), 0);
            }
        }
    }

    protected <VH extends RecyclerView.ViewHolder> RecyclerView initRecyclerView(int recyclerViewId, RecyclerView.Adapter<VH> adapter) {
        RecyclerView recyclerView = (RecyclerView) findViewById(recyclerViewId);
        // Looks the view up by id and delegates to the overload below.
        return initRecyclerView(recyclerView, adapter);
    }

    /**
     * Sets up a vertical, non-reversed linear list with HorizontalItemDecoration; the cast below
     * assumes the RecyclerView still has a SimpleItemAnimator.
     */
    protected <VH extends RecyclerView.ViewHolder> RecyclerView initRecyclerView(RecyclerView recyclerView, RecyclerView.Adapter<VH> adapter) {
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new HorizontalItemDecoration(this));

        // disable change animations so updated items don't blink
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        return recyclerView;
    }

    protected <VH extends RecyclerView.ViewHolder, T> void updateAdapter(BaseViewHolderAdapter<VH, T> adapter, List<T> dataList) {
        // Replaces the whole content: clear, add all, then one notify; an empty list leaves the
        // adapter empty.
        adapter.clear();
        adapter.addAll(dataList);
        adapter.notifyDataSetChanged();
    }

    protected <T> void updateAdapter(ArrayAdapter<T> adapter, List<T> dataList) {
        // Same clear, add and notify sequence for an ArrayAdapter.
        adapter.clear();
        adapter.addAll(dataList);
        adapter.notifyDataSetChanged();
    }

    protected void showProgressDialog() {
        try {
            // Any dialog already held is dismissed before the progress dialog replaces it, so only
            // one dialog is referenced; failures are logged, not thrown.
            if (alertDialog != null) {
                if (alertDialog.isShowing()) {
                    alertDialog.hide();
                }
                alertDialog.dismiss();
            }
            alertDialog = AlertBuilder.createProgressDialog(BaseToolbarActivity.this, getString(R.string.loading));
            alertDialog.show();
        } catch (Exception e) {
            Logger.printToLog("Can't show progress dialog: " + e.toString());
        }
    }

    /**
     * Press twice to exit: the first call shows a toast and sets exiting, and a second call within
     * 3000 ms kills the process. If no second call comes, the timer task clears the flag after 3
     * seconds, for example a call at 0 s and another at 4 s just shows the toast twice.
     */
    protected void exit() {
        if (!exiting) {
            final Toast toast = Toast.makeText(this, R.string.exitMessage, Toast.LENGTH_SHORT);
            exiting = true;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    exiting = false;
                }
            }, 3000);
            toast.show();
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            exiting = false;
        }
    }

    @Override
    public void hideAlert() {
        try {
            if (alertDialog != null) {
                if (alertDialog.isShowing()) {
                    alertDialog.hide();
                }
                alertDialog.dismiss();
            }
        } catch (Exception ex) {
            alertDialog = null;
            Logger.printToLog(ex);
        }
    }

    @Deprecated
    protected void sendMessage(BaseRestMessage msg) {
        // Shows the progress dialog by default.
        sendMessage(msg, true);
    }

    @Deprecated
    protected void sendMessage(BaseRestMessage msg, boolean showAlert) {
        // The progress dialog goes up before the request is sent and is not hidden here, so a
        // later hideAlert or replacement dialog must close it.
        if (showAlert) {
            showProgressDialog();
        }
        mRestSendingManager.sendMessage(msg);
    }

    /**
     * Marks a visible empty field with the empty-field error, then runs the FieldValidator stored
     * in the view tag, which may replace that error. The result is whether any error is set after
     * both steps; a hidden field skips the empty check but is still validated.
     */
    protected boolean isWithError(EditText editText) {

        if (editText.getVisibility() == View.VISIBLE && editText.getText().toString().isEmpty()) {
            editText.setError(getString(R.string.emptyField));
        }

        final Object validatorObj = editText.getTag();
        if (validatorObj != null && validatorObj instanceof FieldValidator) {
            final FieldValidator fieldValidator = (FieldValidator) validatorObj;
            fieldValidator.validate(editText);
        }

        return editText.getError() != null;
    }

    public int getFieldColorByValue(Double amount) {
        // The index picks neutral, rise or fall: null, NaN or zero give 0, positive gives 1,
        // negative gives 2. For example -0.5 gives 2, the fall color. Null is tested first so
        // unboxing never meets null, and -0.0 equals 0.0 so it counts as neutral.
        final TypedArray attrs = obtainStyledAttributes(new int[]{R.attr.quoteFieldNeutralColor, R.attr.quoteFieldRiseColor, R.attr.quoteFieldFallColor});
        //take 0 when no value, NaN value or zero
        final int i = amount == null || amount.isNaN() || amount == 0.0 ? 0 : amount > 0.0 ? 1 : 2;
        final int color = attrs.getColor(i, 0);
        attrs.recycle();
        return color;
    }

    public int getColorById(int id) {
        // Resolves a theme attribute to a color, 0 if it is not set; the TypedArray is recycled
        // after reading.
        TypedArray attrs = obtainStyledAttributes(new int[]{id});
        final int color = attrs.getColor(0, 0);
        attrs.recycle();
        return color;
    }

    public ColorStateList getColorStateListById(int id) {
        TypedArray attrs = obtainStyledAttributes(new int[]{id});
        // Null when the attribute is not defined in the theme.
        ColorStateList colorStateList = attrs.getColorStateList(0);
        attrs.recycle();
        return colorStateList;
    }

    public int getColorByStatus(boolean isRise) {
        final TypedArray attrs = obtainStyledAttributes(new int[]{R.attr.quoteFieldRiseColor, R.attr.quoteFieldFallColor});
        // Index 0 is the rise color, 1 the fall color, 0 if unset.
        final int color = attrs.getColor(isRise ? 0 : 1, 0);
        attrs.recycle();
        return color;
    }

    /**
     * Resolves a theme attribute to a drawable, null if it is not set.
     */
    public Drawable getDrawableById(int id) {
        TypedArray attrs = obtainStyledAttributes(new int[]{id});
        final Drawable drawable = attrs.getDrawable(0);
        attrs.recycle();
        return drawable;
    }

    protected void updateApplicationUsingGooglePlay() {
        final String packageName = getPackageName();
        // Tries the Play Store app through a market URI first; if starting it throws, for example
        // when no app handles the URI, it falls back to the Play Store web page.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (Exception e) {
            Logger.printToLog(e);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    protected void updateApplicationUsingUpdater() {
        // With storage permission already granted the update starts at once. Otherwise the
        // permission is requested, either directly or from the OK button of an explanation dialog,
        // and the outcome arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // The current dialog is closed before the explanation alert takes its place in
                // alertDialog.
                hideAlert();
                alertDialog = AlertBuilder.createSimpleAlert(this, getString(R.string.alertTitle), getString(R.string.updateApplicationWriteStoragePermissionRequestExplanationAndroid),
                        getString(R.string.okMobile),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(BaseToolbarActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, TRADER_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                            }
                        });
                alertDialog.show();

            } else {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, TRADER_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

            }
        } else {

            performApplicationUpdate();

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case TRADER_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                // Only the first entry is checked because a single permission was requested; an
                // empty result, as on a cancelled request, does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    performApplicationUpdate();
                }
                break;
            default:
                //do nothing
        }
    }

    protected void performApplicationUpdate() {
        // The progress dialog is shown before the updater runs; if the updater throws, it is
        // closed and replaced by a failure alert.
        showProgressDialog();
        try {
            new ApplicationUpdaterEx(BaseToolbarActivity.this).run();
        } catch (Exception ex) {
            Logger.printToLog(ex);
            hideAlert();
            alertDialog = AlertBuilder.createSimpleAlert(BaseToolbarActivity.this, R.string.alertTitle, "Upgrade failed");
            alertDialog.show();
            // The button is fetched after show because AlertDialog creates its buttons only when
            // shown.
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setContentDescription(getString(R.string.okMobile));
        }
    }

    @Override
    public boolean onMessageError(final Response response) {
        // The exception code is mapped to a TraderException and its message resolved before the
        // switch, even for cases that do not use it. A too-old client gets an update alert, an
        // internal server error shows nothing, and every other error gets a simple alert with that
        // message; the method always returns true.
        final TraderException e = TraderException.getById(response.getExceptionCode());
        final String message = getString(e.getMessageCode());

        switch (e) {
            case CLIENT_VERSION_IS_TOO_OLD:
                alertDialog = AlertBuilder.createUpdateApplicationAlert(this,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            hideAlert();
                            // The configurator flag is read from DataManager at click time and
                            // chooses the built-in updater or the Play Store.
                            if (DataManager.getInstance().getApplicationConfigurator().isEnableTraderUpdateToolAndroid()) {
                                updateApplicationUsingUpdater();
                            } else {
                                updateApplicationUsingGooglePlay();
                            }
                        }
                    });
                alertDialog.show();
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setContentDescription(getString(R.string.ForceUpgradeNowIOS));
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setContentDescription(getString(R.string.ForceUpgradeLaterIOS));
                break;

            case INTERNAL_SERVER_ERROR:
                break;

            default:
                alertDialog = AlertBuilder.createSimpleAlert(this, R.string.alertTitle, message);
                alertDialog.show();
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setContentDescription(getString(R.string.okMobile));
                break;
        }
        return true;
    }

}
