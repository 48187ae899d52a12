/*
 * Drives a two-mode PIN screen chosen from an authentication response: entering an existing PIN on
 * a digit keypad, or creating a PIN together with a passphrase and a secret picture. onCreate
 * reads the AuthResponse from the intent and passes it to dispatchState, which sets the shared
 * state field and then calls initSections and initUI in that order. Digits build up enteredPin_,
 * which is sent through DataManager and cleared again on error. Server replies come back through
 * onMessageOk and onMessageError; a successful reply runs dispatchState again with the new
 * response, so the screen can move to the next step.
 */
package com.daltatro.etnamobile.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.daltatro.etnamobile.android.ApplicationConfigurator;
import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.TraderException;
import com.daltatro.etnamobile.android.entities.responses.AuthResponse;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.interfaces.InputErrorHandler;
import com.daltatro.etnamobile.android.managers.AlertBuilder;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.InputValidationManager;
import com.daltatro.etnamobile.android.textwatchers.HideErrorOnInputWatcher;
import com.daltatro.etnamobile.android.textwatchers.SingleFieldValidator;
import com.daltatro.etnamobile.android.utils.AssetUtil;
import com.daltatro.etnamobile.android.utils.BitmapUtil;
import com.daltatro.etnamobile.android.utils.Constant;
import com.flurry.android.FlurryAgent;

import java.util.Arrays;

/**
 * Activity class to handle pin enter/creation
 */
public class EnterPinActivity extends HomeUpToolbarActivity implements InputErrorHandler
{
    /**
     * Chosen in dispatchState from the response's auth step: 1 gives ENTER and 2 gives CREATE.
     */
    private enum State
    {
        ENTER, CREATE
    }

    private abstract class PinViewHolder {}

    /**
     * Looks up the enter-mode views when it is constructed, so it must be built only after
     * super.onCreate has set up the layout.
     */
    private class EnterPinViewHolder extends PinViewHolder
    {
        /**
         * The child views below are searched inside this section, so they do not clash with views
         * of the same id in the create section.
         */
        public LinearLayout enterPinSection = (LinearLayout) findViewById(R.id.enterPinSection);
        public RatingBar pinProgress = (RatingBar) enterPinSection.findViewById(R.id.pinProgress);
        public ImageView secretImage = (ImageView) enterPinSection.findViewById(R.id.secretImage);
        public TextView phrase = (TextView) enterPinSection.findViewById(R.id.phrase);
        public Button buttonSubmit = (Button) enterPinSection.findViewById(R.id.buttonSubmit);

        private EnterPinViewHolder()
        {
        }
    }

    /**
     * Its field initializers run findViewById when the object is built, which is why onCreate
     * creates it after super.onCreate.
     */
    private class CreatePinViewHolder extends PinViewHolder
    {
        public LinearLayout createPinSection = (LinearLayout) findViewById(R.id.createPinSection);
        public ImageView secretImage = (ImageView) createPinSection.findViewById(R.id.secretImage);
        public EditText phraseInput = getEdit(R.id.phraseInput, EditText.class);
        public EditText pinInput = getEdit(R.id.pinInput, EditText.class);

        public CreatePinViewHolder()
        {
        }
    }

    /** Max pin length */
    private final int MAX_PIN_LENGTH = 6;
    /**
     * Both holders are always created, whatever the state, because initSections and clearPin use
     * their views in either mode.
     */
    private EnterPinViewHolder enterPinViewHolder;
    private CreatePinViewHolder createPinViewHolder;
    /**
     * Read by initSections and initUI, so dispatchState must set it before calling them.
     */
    private State state;
    /**
     * Asset folder prefix that is joined directly to picture file names, for example path +
     * "x.png", and is also passed to the picker screen.
     */
    private String path;
    /** Entered pin code value */
    private String enteredPin_ = "";
    /** Chosen picture file name */
    private String chosenPicture_ = "";
    /**
     * True only in enter mode when the server sent a PIN length and the configurator's PIN mode
     * allows it; it decides whether the entry sends itself automatically and whether clearPin
     * hides the progress bar.
     */
    boolean isPinCodeLengthProvided;

    public EnterPinActivity()
    {
        // Hands the superclass the layout and the three response types this screen works with.
        super(R.layout.pin_activity_layout, Arrays.asList(ResponseType.ENTER_PIN, ResponseType.CREATE_PIN, ResponseType.LOGIN));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Read before any state is dispatched, because initUI and the picture picker both build
        // asset paths from it.
        path = getString(R.string.secureImagesPath);
        // Without the extra there is nothing to dispatch on, so the screen closes at once.
        if (getIntent().hasExtra("authResponse"))
        {
            final AuthResponse response = (AuthResponse) getIntent().getSerializableExtra("authResponse");
            enterPinViewHolder = new EnterPinViewHolder();
            createPinViewHolder = new CreatePinViewHolder();
            dispatchState(response);
        }
        else
        {
            finish();
        }
    }

    /**
     * Turns the auth step into a state and builds the UI for it; any other step, or a missing one,
     * closes the activity without touching the views.
     */
    private void dispatchState(final AuthResponse response)
    {
        final Integer authStep = response.getResult().getAuthStep();
        if (authStep != null)
        {
            switch (authStep)
            {
                case 1:
                    state = State.ENTER;
                    break;
                case 2:
                    state = State.CREATE;
                    break;
                default:
                    finish();
                    return;
            }
            // initSections must run before initUI so that only the section being set up is
            // visible.
            initSections();
            initUI(response);
        }
        else
        {
            finish();
        }
    }

    private void initUI(final AuthResponse response)
    {
        switch (state)
        {
            case ENTER:
                // we can enter pin only if we successfully
                // provided pinCodeLength from server and mode is entire code
                // otherwise we will accept pin only on submit button click
                isPinCodeLengthProvided = response.getResult().getPinLength() != null &&
                        DataManager.getInstance().getApplicationConfigurator().getPinCodeMode() == ApplicationConfigurator.PIN_CODE_LENGTH_PROVIDED;
                // Submit stays hidden until a digit is typed, and it only appears when no PIN
                // length is known.
                enterPinViewHolder.buttonSubmit.setVisibility(View.INVISIBLE);
                setTitle(R.string.enterPinTitleMobile);
                FlurryAgent.logEvent("Enter PIN screen was opened");
                final Bitmap bmp = AssetUtil.getBitmapFromAsset(getAssets(), path + response.getResult().getSecretImage());
                enterPinViewHolder.secretImage.setImageBitmap(bmp != null ? BitmapUtil.getRoundedCornerBitmap(bmp) : null);
                enterPinViewHolder.phrase.setText(response.getResult().getPersonalPhrase());
                if (isPinCodeLengthProvided)
                {
                    // With a known length, for example 4, the bar shows 4 empty stars from the
                    // start and fills one per digit.
                    enterPinViewHolder.pinProgress.setNumStars(response.getResult().getPinLength());
                }
                else
                {
                    enterPinViewHolder.pinProgress.setVisibility(View.INVISIBLE);
                }
                // A step of 1 with a rating of 0 makes each typed digit fill exactly one whole
                // star.
                enterPinViewHolder.pinProgress.setStepSize(1f);
                enterPinViewHolder.pinProgress.setRating(0f);

                // all buttons listener
                View.OnClickListener listener = new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Ignores any further taps once six digits are held, until clearPin resets
                        // the entry.
                        if (enteredPin_.length() >= MAX_PIN_LENGTH)
                        {
                            return;
                        }

                        // apply new digit
                        final Button digitButton = (Button) v;
                        // Appends the tapped button's label, so each keypad button's text must be
                        // its digit.
                        enteredPin_ = enteredPin_.concat(digitButton.getText().toString());
                        enterPinViewHolder.pinProgress.setVisibility(View.VISIBLE);
                        if (!isPinCodeLengthProvided)
                        {
                            // With no known length the bar grows with the input: after three taps
                            // it shows 3 stars, all filled, and the submit button becomes visible.
                            enterPinViewHolder.pinProgress.setNumStars(enteredPin_.length());
                            enterPinViewHolder.buttonSubmit.setVisibility(View.VISIBLE);
                        }
                        enterPinViewHolder.pinProgress.setRating(enteredPin_.length());

                        // if pin code length is known and the entered digit count matches it,
                        // or the max length is reached - just send it for validation
                        boolean forceSendBecauseUIOfLength = isPinCodeLengthProvided && (response.getResult().getPinLength().intValue() == enteredPin_.length());
                        boolean forceSendBecauseMaxTypedLength = enteredPin_.length() >= MAX_PIN_LENGTH;
                        if (forceSendBecauseUIOfLength || forceSendBecauseMaxTypedLength)
                        {
                            performSendEnteredPin();
                        }
                    }
                };
                // button1 to button10 share the digit listener, while button11 clears the entry
                // instead.
                findViewById(R.id.button1).setOnClickListener(listener);
                findViewById(R.id.button2).setOnClickListener(listener);
                findViewById(R.id.button3).setOnClickListener(listener);
                findViewById(R.id.button4).setOnClickListener(listener);
                findViewById(R.id.button5).setOnClickListener(listener);
                findViewById(R.id.button6).setOnClickListener(listener);
                findViewById(R.id.button7).setOnClickListener(listener);
                findViewById(R.id.button8).setOnClickListener(listener);
                findViewById(R.id.button9).setOnClickListener(listener);
                findViewById(R.id.button10).setOnClickListener(listener);
                findViewById(R.id.button11).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        clearPin();
                    }
                });

                // submit button listener
                enterPinViewHolder.buttonSubmit.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        performSendEnteredPin();
                    }
                });

                break;
            case CREATE:
                setTitle(R.string.addPinTitleMobile);
                FlurryAgent.logEvent("Add PIN screen was opened");

                // toolbar done menu button listener
                toolbar.inflateMenu(R.menu.done_menu);
                // Only the done item is handled here; returning false leaves other items to the
                // default handling.
                toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
                {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem)
                    {
                        switch (menuItem.getItemId())
                        {
                            case R.id.doneBtn:
                                checkDataAndSend();
                                return true;
                            default:
                                return false;
                        }
                    }
                });

                // toolbar back/home button listener
                toolbar.setNavigationOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // hide keyboard
                        hideKeyboard(createPinViewHolder.phraseInput, createPinViewHolder.phraseInput);
                        // exit
                        finish();
                    }
                });

                // add passphrase listener
                createPinViewHolder.phraseInput.setTag(new SingleFieldValidator(InputValidationManager.ValidationType.PASSPHRASE, getString(R.string.invalidPassphraseMobile), getString(R.string.emptyField)));
                createPinViewHolder.phraseInput.addTextChangedListener(new HideErrorOnInputWatcher(createPinViewHolder.phraseInput));

                // add pin input listener
                createPinViewHolder.pinInput.setTag(new SingleFieldValidator(InputValidationManager.ValidationType.PIN, getString(R.string.invalidPinMobile), getString(R.string.emptyField)));
                createPinViewHolder.pinInput.addTextChangedListener(new HideErrorOnInputWatcher(createPinViewHolder.pinInput));

                // pick image listener
                createPinViewHolder.secretImage.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // send to pick image screen
                        startActivityForResult(new Intent(EnterPinActivity.this, PickImageActivity.class).putExtra("picturesPath", path), Constant.CHOOSE_PICTURE_ACTIVITY_REQUEST_CODE);
                    }
                });
                break;
        }
    }

    /**
     * Invoke pin validation on backend
     */
    private void performSendEnteredPin()
    {
        // Hiding submit first stops a second send while the first is in progress; enteredPin_ is
        // kept until an error reply clears it.
        enterPinViewHolder.buttonSubmit.setVisibility(View.INVISIBLE);
        DataManager.getInstance().sendEnteredPin(enteredPin_);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // A picture is accepted only for this request code, an OK result and a chosenPicture
        // extra; super is called in every case.
        if (requestCode == Constant.CHOOSE_PICTURE_ACTIVITY_REQUEST_CODE)
        {
            if (resultCode == RESULT_OK)
            {
                if (data.hasExtra("chosenPicture"))
                {
                    processChooseSecretImage(data.getStringExtra("chosenPicture"));
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initSections()
    {
        // Makes exactly one of the two sections visible; the other is set to GONE so it takes no
        // layout space.
        final boolean isEnterState = State.ENTER.equals(state);
        enterPinViewHolder.enterPinSection.setVisibility(isEnterState ? View.VISIBLE : View.GONE);
        createPinViewHolder.createPinSection.setVisibility(isEnterState ? View.GONE : View.VISIBLE);
    }

    private void checkDataAndSend()
    {
        // Both fields must be free of errors before anything is sent; because of &&, the PIN field
        // is not checked when the passphrase field already has an error.
        if (!isWithError(createPinViewHolder.phraseInput) && !isWithError(createPinViewHolder.pinInput))
        {
            // An empty file name means no picture has been picked yet, so an alert is shown
            // instead of sending.
            if (chosenPicture_.isEmpty())
            {
                alertDialog = AlertBuilder.createSimpleAlert(this, R.string.alertTitle, R.string.chooseSecurePictureMobile);
                alertDialog.show();
                // Sets a content description on the OK button so accessibility tools can read it.
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setContentDescription(getString(R.string.okMobile));
            }
            else
            {
                showProgressDialog();
                // Sends the PIN, picture file name and passphrase together; the reply arrives as a
                // CREATE_PIN response.
                DataManager.getInstance().sendCreatePin(createPinViewHolder.pinInput.getText().toString(), chosenPicture_, createPinViewHolder.phraseInput.getText().toString());
            }
        }
    }

    private void processOKPin()
    {
    }

    @Override
    public void onMessageOk(final Response response)
    {
        // Both PIN replies carry a new auth step, so dispatchState rebuilds the screen for it or
        // closes it; other response types are ignored here.
        switch (response.getResponseType())
        {
            case ENTER_PIN:
                dispatchState((AuthResponse) response);
                break;
            case CREATE_PIN:
                dispatchState((AuthResponse) response);
                break;
        }
    }

    @Override
    public boolean onMessageError(final Response response)
    {
        // clear pin anyway
        clearPin();
        final TraderException exception = TraderException.getById(response.getExceptionCode());
        switch (exception)
        {
            // Only an auth error on an ENTER_PIN or CREATE_PIN message is handled here and marked
            // as consumed with true; everything else falls through to the superclass.
            case ERROR_DURING_AUTH:
                switch (response.getMessage().getResponseType())
                {
                    case ENTER_PIN:
                        processInvalidEnteredPin();
                        return true;
                    case CREATE_PIN:
                        processInvalidCreatedPin();
                        return true;
                }
                break;
        }
        return super.onMessageError(response);
    }

    private void processInvalidEnteredPin()
    {
        // Shakes the progress bar to signal a wrong PIN and clears the entry again once the shake
        // finishes.
        final Animation shakeAnim = AnimationUtils.loadAnimation(EnterPinActivity.this, R.anim.shake);

        shakeAnim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(final Animation animation)
            {

            }

            @Override
            public void onAnimationRepeat(final Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(final Animation animation)
            {
                clearPin();
            }
        });

        enterPinViewHolder.pinProgress.startAnimation(shakeAnim);
    }

    /**
     * A failed PIN creation shows a generic internal-error alert, and the entered fields are left
     * as they are.
     */
    private void processInvalidCreatedPin()
    {
        alertDialog = AlertBuilder.createSimpleAlert(this, R.string.alertTitle, R.string.internalErrorMobile);
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setContentDescription(getString(R.string.okMobile));
    }

    /**
     * Resets the typed digits and the stars; when the length is unknown, the bar and submit are
     * hidden again, just as before the first digit.
     */
    private void clearPin()
    {
        enteredPin_ = "";
        enterPinViewHolder.pinProgress.setRating(0f);
        if (!isPinCodeLengthProvided)
        {
            enterPinViewHolder.pinProgress.setVisibility(View.INVISIBLE);
            enterPinViewHolder.buttonSubmit.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The picture is shown before its name is stored, and a non-empty chosenPicture_ is what lets
     * checkDataAndSend go on to send.
     */
    private void processChooseSecretImage(final String imageFileName)
    {
        createPinViewHolder.secretImage.setImageBitmap(BitmapUtil.getRoundedCornerBitmap(AssetUtil.getBitmapFromAsset(getAssets(), path + imageFileName)));
        chosenPicture_ = imageFileName;
    }

    /**
     * Compares the field with its confirmation field: the message is set as the error when their
     * texts differ and cleared when they match.
     */
    @Override
    public void handleError(final int fieldID, final int confirmationId, final String message)
    {
        final EditText pin = getEdit(fieldID, EditText.class);
        if (!pin.getText().toString().equals(getEdit(confirmationId, EditText.class).getText().toString()))
        {
            pin.setError(message);
        }
        else
        {
            pin.setError(null);
        }
    }
}
