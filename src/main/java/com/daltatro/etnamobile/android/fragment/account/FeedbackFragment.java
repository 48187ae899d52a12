/*
 * Collects a support message made of a subject, a text, contact details and up to five picked
 * images, and sends it through DataManager.sendFeedback. Each text field has a length filter plus
 * a CountWatcher that shows how many characters remain. A separate CountWatcher counts attached
 * images and controls whether the attach button is enabled. Tapping an image toggles it in a
 * selection map, and a non-empty selection swaps the main toolbar for a remove-items toolbar whose
 * delete action drops the selected images. The done action submits once the subject, the text or
 * the images are present, and a FEEDBACK response closes the activity.
 */
package com.daltatro.etnamobile.android.fragment.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.BaseToolbarActivity;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.fragment.BaseFragment;
import com.daltatro.etnamobile.android.managers.AlertBuilder;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.utils.Logger;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackFragment extends BaseFragment {

    /**
     * Each limit is used twice: by the field's LengthFilter and by its remaining-characters
     * counter.
     */
    private static final int CONTACTS_MAX_CHARS = 200;
    private static final int SUBJECT_MAX_CHARS = 200;
    private static final int FEEDBACK_TEXT_MAX_CHARS = 10000;
    private static final int SCREENSHOTS_MAX_COUNT = 5;
    /**
     * Request code that matches the image picker's result in onActivityResult.
     */
    private static final int PICK_IMAGE = 9263;

    /**
     * Maps each displayed ImageView to the content URI string it was loaded from; the values are
     * what get sent with the feedback.
     */
    private Map<ImageView, String> screenshots;
    /**
     * Used as a set of selected images: only the keys matter, and every value is an empty string.
     */
    private Map<ImageView, String> screenshotsToDelete;
    private ControlsViewHolder vh;
    private CountWatcher screensCountWatcher;

    public FeedbackFragment() {
        super(Arrays.asList(ResponseType.FEEDBACK));
    }


    /**
     * Looks views up through getView(), so it must be built after onCreateView. mainMenu is not
     * found here; initMenu assigns it.
     */
    private class ControlsViewHolder {
        public EditText feedbackSubject;
        public EditText feedbackText;
        public EditText feedbackContactDetails;
        public TextView feedbackSubjectCounter;
        public TextView feedbackTextCounter;
        public TextView feedbackContactCounter;
        public TextView feedbackScreenshotsCounter;
        public Button feedbackAttachScreenshots;
        public LinearLayout screenshotBar;
        public Toolbar mainMenu;
        public Toolbar removeItemsMenu;

        public ControlsViewHolder() {
            feedbackSubject = (EditText) getView().findViewById(R.id.feedbackSubject);
            feedbackText = (EditText) getView().findViewById(R.id.feedbackText);
            feedbackContactDetails = (EditText) getView().findViewById(R.id.feedbackContactDetails);
            feedbackSubjectCounter = (TextView) getView().findViewById(R.id.feedbackSubjectCounter);
            feedbackTextCounter = (TextView) getView().findViewById(R.id.feedbackTextCounter);
            feedbackContactCounter = (TextView) getView().findViewById(R.id.feedbackContactCounter);
            feedbackScreenshotsCounter = (TextView) getView().findViewById(R.id.feedbackScreenshotsCounter);
            feedbackAttachScreenshots = (Button) getView().findViewById(R.id.feedbackAttachScreenshots);
            screenshotBar = (LinearLayout) getView().findViewById(R.id.screenshotBar);
            removeItemsMenu = (Toolbar) getView().findViewById(R.id.removeItemsToolbar);
        }
    }

    /**
     * Tracks a count from 0 to max and shows max - current, starting with the text set to max.
     * setCount rejects any value outside 0..max and leaves both the count and the text unchanged.
     * For example, with max 5 and current 5, incCount calls setCount(6), which returns false while
     * the text stays "0".
     */
    private class CountWatcher {
        TextView view;
        int max;
        int current;

        public CountWatcher(TextView view, int max) {
            this.view = view;
            this.max = max;

            this.view.setText(String.valueOf(max));
        }

        public boolean setCount(int current) {
            boolean res = current >= 0 && current <= max;
            if (res) {
                this.current = current;
                this.view.setText(String.valueOf(max - current));
            }
            return res;
        }

        public boolean incCount() {
            return setCount(current + 1);
        }

        public boolean decCount() {
            return setCount(current - 1);
        }

    }

    /**
     * Only afterTextChanged acts, setting the count to the whole text length; because the
     * LengthFilter caps input at the same max, that count stays within range.
     */
    private class FeedbackTextWatcher implements TextWatcher {
        private CountWatcher countWatcher;

        public FeedbackTextWatcher(CountWatcher countWatcher) {
            this.countWatcher = countWatcher;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            countWatcher.setCount(s.length());
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.feedback_form, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Records an analytics event each time the screen opens.
        FlurryAgent.logEvent("Contact support screen was opened");

        // Must come before initMenu and initRemoveItemsMenu, which both write to and read from vh.
        vh = new ControlsViewHolder();

        initMenu(((BaseToolbarActivity) getActivity()).getToolbar());
        initRemoveItemsMenu();

        // Counters
        vh.feedbackSubject.addTextChangedListener(new FeedbackTextWatcher(
            new CountWatcher(vh.feedbackSubjectCounter, SUBJECT_MAX_CHARS)));

        vh.feedbackText.addTextChangedListener(new FeedbackTextWatcher(
            new CountWatcher(vh.feedbackTextCounter, FEEDBACK_TEXT_MAX_CHARS)));

        vh.feedbackContactDetails.addTextChangedListener(new FeedbackTextWatcher(
            new CountWatcher(vh.feedbackContactCounter, CONTACTS_MAX_CHARS)));

        // Length limit
        vh.feedbackSubject.setFilters(new InputFilter[] {
            new InputFilter.LengthFilter(SUBJECT_MAX_CHARS)
        });

        vh.feedbackText.setFilters(new InputFilter[] {
            new InputFilter.LengthFilter(FEEDBACK_TEXT_MAX_CHARS)
        });

        vh.feedbackContactDetails.setFilters(new InputFilter[]{
            new InputFilter.LengthFilter(CONTACTS_MAX_CHARS)
        });

        // Screenshot logic
        screensCountWatcher = new CountWatcher(vh.feedbackScreenshotsCounter, SCREENSHOTS_MAX_COUNT);
        vh.feedbackAttachScreenshots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/png");
                intent.setAction(Intent.ACTION_GET_CONTENT);

                startActivityForResult(Intent.createChooser(intent, getString(R.string.attachScreenshotsMobile)), PICK_IMAGE);
            }
        });

        // Both maps must exist before updateMenu, which reads screenshotsToDelete; the first call
        // shows the main toolbar and hides the remove toolbar.
        screenshots = new HashMap<>();
        screenshotsToDelete = new HashMap<>();

        updateMenu();
    }

    private void updateAttachScreenshotsButton() {
        // Enabled while the count is below the maximum: at 4 of 5 the button stays enabled, and at
        // 5 it becomes disabled.
        vh.feedbackAttachScreenshots.setEnabled(screensCountWatcher.current < screensCountWatcher.max);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other request codes are ignored.
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getData() != null) {
                final Uri imageUri = data.getData();

                try {
                    // Any failure to load the image is caught at the end of this block and logged,
                    // and no image is added.
                    Bitmap bmp = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri);

                    if (bmp == null) return;

                    ImageView image = new ImageView(getActivity());
                    image.setAdjustViewBounds(true);
                    image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    image.setImageBitmap(bmp);
                    image.setBackgroundResource(R.drawable.option_select_background);

                    // The padding leaves room for the selection background to show around the
                    // bitmap.
                    int padding = getResources().getDimensionPixelSize(R.dimen.selectedLegStroke);
                    image.setPadding(padding, padding, padding, padding);

                    // The image is shown, newest first at index 0, and recorded only if the count
                    // accepts one more; at the maximum it is built but never added.
                    if (screensCountWatcher.incCount()) {
                        vh.screenshotBar.addView(image, 0);
                        screenshots.put(image, imageUri.toString());
                        updateAttachScreenshotsButton();
                    }

                    // Each tap toggles the image in or out of the delete selection, and its
                    // selected state drives the background; the toolbars then update.
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!screenshotsToDelete.containsKey(v)) {
                                screenshotsToDelete.put((ImageView) v, "");
                                v.setSelected(true);
                            } else {
                                screenshotsToDelete.remove(v);
                                v.setSelected(false);
                            }

                            updateMenu();
                        }
                    });

                } catch (Exception e) {
                    Logger.printToLog(e);
                }
            }
        }
    }

    /**
     * Shows exactly one of the two toolbars: the remove toolbar while any image is selected, and
     * the main toolbar otherwise.
     */
    private void updateMenu() {
        boolean showMenu = !screenshotsToDelete.isEmpty();

        // Update main menu
        vh.mainMenu.setVisibility(showMenu ? View.GONE : View.VISIBLE);

        // Update remove items menu
        vh.removeItemsMenu.setVisibility(showMenu ? View.VISIBLE : View.GONE);
        // The remove toolbar's title is the number of selected images.
        vh.removeItemsMenu.setTitle(String.valueOf(screenshotsToDelete.size()));
    }

    @Override
    public void initMenu(Toolbar mainMenu) {
        // The toolbar is kept in vh so updateMenu can hide it. The menu is cleared before
        // inflating so repeated calls do not duplicate the done item.
        vh.mainMenu = mainMenu;
        vh.mainMenu.setTitle(R.string.feedbackTitleMobile);
        vh.mainMenu.getMenu().clear();
        vh.mainMenu.inflateMenu(R.menu.done_menu);
        vh.mainMenu.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() != R.id.doneBtn) {
                    return false;
                }
                // The keyboard is hidden before sending, whether or not the form passes
                // validation.
                hideKeyboard(vh.feedbackContactDetails, vh.feedbackSubject, vh.feedbackText);
                processSendAction();
                return true;
            }
        });

        super.initMenu(mainMenu);
    }

    private void initRemoveItemsMenu() {
        // Cancel deselects every chosen image without deleting any and returns to the main
        // toolbar.
        vh.removeItemsMenu.setNavigationIcon(R.drawable.action_cancel);
        vh.removeItemsMenu.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (ImageView iv : screenshotsToDelete.keySet()) {
                    iv.setSelected(false);
                }

                screenshotsToDelete.clear();

                updateMenu();
            }
        });

        vh.removeItemsMenu.getMenu().clear();
        vh.removeItemsMenu.inflateMenu(R.menu.delete_menu);
        vh.removeItemsMenu.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() != R.id.deleteBtn) {
                    return false;
                }

                // Each selected image lowers the count and is removed from the bar and from
                // screenshots; decCount refuses only when the count is already 0. The selection is
                // then cleared and the attach button and toolbars are refreshed.
                for (View v : screenshotsToDelete.keySet()) {
                    if (screensCountWatcher.decCount()) {
                        vh.screenshotBar.removeView(v);
                        screenshots.remove(v);
                    }
                }

                screenshotsToDelete.clear();

                updateAttachScreenshotsButton();
                updateMenu();

                return true;
            }
        });
    }


    @Override
    public void onMessageOk(Response response) {
        // hideAlert runs on success and on error alike, before the outcome is handled.
        hideAlert();
        switch (response.getResponseType()) {
            // On success the host activity is finished and a long toast confirms that the feedback
            // was sent.
            case FEEDBACK:
                getActivity().finish();
                Toast.makeText(getActivity(), getString(R.string.feedbackSuccessMobile), Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public boolean onMessageError(Response response) {
        hideAlert();
        return super.onMessageError(response);
    }

    /**
     * The URIs are collected in HashMap iteration order, which need not be the order the images
     * were attached. When validation fails, the OK button's content description is set after
     * show() because the dialog's buttons exist only once it is shown.
     */
    private void processSendAction() {
        if (readyToSubmit()) {
            List<String> s = new ArrayList<>();
            s.addAll(screenshots.values());

            showProgressDialog(R.string.sendingProgress);
            DataManager.getInstance().sendFeedback(
                vh.feedbackContactDetails.getText().toString(),
                vh.feedbackSubject.getText().toString(),
                vh.feedbackText.getText().toString(),
            s);
        } else {
            alertDialog = AlertBuilder.createSimpleAlert(getActivity(), R.string.FeedbackNotFilledTitleIOS, R.string.FeedbackNotFilledMessageIOS);
            alertDialog.show();
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setContentDescription(getString(R.string.okMobile));
        }
    }

    /**
     * Any one of these is enough: for example, a subject of only spaces, empty text and one
     * attached image still returns true, while three blank inputs with no images return false.
     */
    private boolean readyToSubmit() {
        boolean subjectIsEmpty = vh.feedbackSubject.getText().toString().trim().isEmpty();
        boolean feedbackIsEmpty = vh.feedbackText.getText().toString().trim().isEmpty();

        return !subjectIsEmpty || !feedbackIsEmpty || screenshots.size() > 0;
    }
}
