package com.daltatro.etnamobile.android.fragment;

import android.app.Dialog;
import android.app.FragmentManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import com.daltatro.etnamobile.android.ApplicationConfigurator;
import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.utils.Logger;
import com.daltatro.etnamobile.android.utils.NumberFormatter;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * All fragments with input controls must inherit this class.
 * It contains a lot of utility methods on inputs, such as getValueFrom, processBoundsGetValue, showDatePickerDialog, showTimePickerDialog etc.
 */
public abstract class BaseInputFragment extends BaseDataFragment {
    /**
     * To reduce findViewById calls of controls.
     */
    protected BaseInputControlsViewHolder vha;
    /**
     * Keyed by view id and filled by initInput. These are the inputs whose focus and keyboard this
     * class manages.
     */
    protected Map<Integer, EditText> inputsInitialized;
    /**
     * Per input id, whether the user has edited it. It starts false on registration, and while
     * false setFieldValue may overwrite the text.
     */
    protected Map<Integer, Boolean> mapWithChangeEditFieldByUser;
    protected ApplicationConfigurator configurator;

    protected BaseInputFragment(List<ResponseType> responseTypes) {
        super(responseTypes);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The maps must exist before initControls, because its touch listener iterates
        // inputsInitialized.
        configurator = DataManager.getInstance().getApplicationConfigurator();
        mapWithChangeEditFieldByUser = new HashMap<>();
        inputsInitialized = new HashMap<>();
        // Must run after the view exists: the holder looks up touchInterceptor in getView().
        vha = new BaseInputControlsViewHolder();
        initControls(configurator);
    }

    /**
     * The method is used to initialization some controls.
     */
    protected void initControls(final ApplicationConfigurator configurator) {

        //check blank zone for intercept touch
        vha.touchInterceptor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Reacts only to ACTION_DOWN. Returning false leaves the touch to normal handling.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                    for (EditText input : inputsInitialized.values()) {
                        clearFocusOnTouchOutsideEdit(input, view, motionEvent);
                    }
                return false;
            }
        });
    }

    @Override
    public void onPause() {
        // Hides the keyboard for every registered input before the fragment pauses.
        hideKeyboard();
        super.onPause();
    }

    protected void hideKeyboard() {
        // Only registered inputs are covered; an empty map hides nothing.
        super.hideKeyboard(inputsInitialized.values().toArray(new View[inputsInitialized.size()]));
    }

    /**
     * Check if input focused, and is it belongs to event source.
     * If it is true, clear focus from input, and hides the keyboard.
     *
     * @param inputEditText input for check
     * @param view          contains the input
     * @param motionEvent   from OnTouch event ACTION_DOWN type
     */
    protected void clearFocusOnTouchOutsideEdit(EditText inputEditText, View view, MotionEvent motionEvent) {
        if (inputEditText.isFocused()) {
            Rect outRect = new Rect();
            inputEditText.getGlobalVisibleRect(outRect);
            // Both the touch and the rect are in screen coordinates. A touch inside the focused
            // input keeps focus.
            if (!outRect.contains((int) motionEvent.getRawX(), (int) motionEvent.getRawY())) {
                inputEditText.clearFocus();
                ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Get from input value in corrected format.
     *
     * @param input     input for change
     * @param precision rounds value for the received size after decimal point.
     * @return Gets from input value in corrected format.
     */
    protected double getValueFrom(EditText input, int precision) {
        // With null bounds, min is 10^-precision and max 9999999.99, and the field text is
        // rewritten. For example, precision 2 on an empty field gives 0.01.
        return processBoundsGetValue(input, null, null, precision);
    }

    /**
     * Set value from parameter with rounds it for the received size after decimal point to input field.
     *
     * @param input     input field for change
     * @param val       value for input
     * @param precision rounds value for the received size after decimal point.
     */
    public void setFieldValue(EditText input, Double val, Double maxVal, int precision) {
        Logger.printToLog("setFieldValue: value=" + val);
        initInput(input, maxVal, precision);
        // A zero value leaves the text unchanged, though the input is still configured above.
        if (Double.valueOf(0.0).equals(val)) return;
        // Writes only into an empty field or one the user hasn't edited. Passing val as both
        // bounds forces the field to exactly val rounded to precision.
        if (input.getText().toString().isEmpty() || ((mapWithChangeEditFieldByUser.containsKey(input.getId()) && !mapWithChangeEditFieldByUser.get(input.getId()))))
            processBoundsGetValue(input, true, val, val, precision);
    }

    private void initInput(EditText input, Double maxVal, int inputPrecision) {
        // Precision 0 gives an integer keyboard. Any other precision allows a decimal point.
        input.setInputType(inputPrecision == 0 ? InputType.TYPE_CLASS_NUMBER : (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL));
        // Replaces any filters set earlier on this input.
        input.setFilters(new InputFilter[]{new PrecisionInputFilter(inputPrecision)});
        // The watcher and map entries are added once per id. Input type, filter and focus listener
        // are reset on every call.
        if (!inputsInitialized.containsKey(input.getId())) {
            inputsInitialized.put(input.getId(), input);
            mapWithChangeEditFieldByUser.put(input.getId(), false);
            // The custom listener is set to handle changes in editText
            input.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    // Only changes starting past index 0 count as user edits. setText replaces
                    // from index 0, so programmatic writes never set the flag.
                    if (start > 0) {
                        mapWithChangeEditFieldByUser.put(input.getId(), true);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View yourEditText, boolean hasFocus) {
                final EditText edit = (EditText) yourEditText;
                // On both gaining and losing focus, the value is clamped to the default min and
                // the given max, then reformatted.
                processBoundsGetValue(edit, null, maxVal, inputPrecision);
                clearFormattingOnFocus(edit, hasFocus, inputPrecision);
            }
        });
    }

    /**
     * Working around formatted values that are only on focus of edittext
     */
    public void clearFormattingOnFocus(EditText input, boolean hasFocus, int precision) {
        if (hasFocus) {
            Double currValue = getFieldValue(input);
            // The exact TYPE_CLASS_NUMBER type appears only for precision 0. Formatting uses
            // Locale.US with no grouping, so 1234.5 at precision 2 becomes "1234.50" for raw
            // editing.
            if (input.getInputType() == InputType.TYPE_CLASS_NUMBER) {
                input.setText(String.valueOf(currValue.intValue()));
            } else {
                input.setText(String.format(Locale.US, "%." + precision+"f", currValue));
            }
        }
    }

    /**
     * Check and on correct bounds. If value goes over bounds, than set value to max value; if value is lower, than set to minimum (possible least value);
     *
     * @param input     input to process
     * @param precision rounds value for the received size after decimal point.
     */
    public double processBoundsGetValue(EditText input, Double minVal, Double maxVal, int precision) {
        return processBoundsGetValue(input, true, minVal, maxVal, precision);
    }

    /**
     * Check and on correct bounds. If value goes over bounds, than set value to max value; if value is lower, than set to minimum (possible least value);
     *
     * @param input     input to process
     * @param setValue  true means set new value to input. In many cases - user sees text in input without change after dot. Least value at all still be set to
     *                  input. Because inputs can have some formula or automatisation on change, and for it we need new least value.
     * @param precision rounds value for the received size after decimal point.
     */
    public double processBoundsGetValue(EditText input, boolean setValue, Double minVal, Double maxVal, int precision) {
        Logger.printToLog("processBoundsGetValue: minVal=" + minVal + ", maxVal=" + maxVal);
        Double fldValue = getFieldValue(input);

        //if minVal and maxVal is null - consider that minVal is 10^-precision and maxVal is 9999999.99
        double minBound = minVal != null ? minVal : Math.pow(10, -precision);
        double maxBound = maxVal != null ? maxVal : 9999999.99;
        // Values under the minimum, including the 0.0 from empty or unparseable text, become the
        // minimum.
        if (fldValue.compareTo(minBound) >= 0) {
            fldValue = fldValue.compareTo(maxBound) > 0 ? maxBound : fldValue;
        } else {
            fldValue = minBound;
        }
        // new BigDecimal(double) takes the exact binary value. 2.675 is stored just below 2.675,
        // so at precision 2 it rounds half up to 2.67.
        fldValue = new BigDecimal(fldValue).setScale(precision, BigDecimal.ROUND_HALF_UP).doubleValue();
        if (setValue) {
            input.setText(NumberFormatter.format(fldValue, precision));
            // The stored value is now in range, so any earlier error is cleared.
            input.setError(null);
        }
        return fldValue;
    }

    /**
     * Work without formatting, just number from input field to parse. Get double type value from input field in correct format.
     *
     * @param input input to process
     * @return Value of the double type
     */
    public double getFieldValue(EditText input) {
        // Empty or unparseable text yields 0.0, and the parse error is only logged.
        double fldValue = 0.0;
        try {
            String strVal = input.getText().toString();
            if (!TextUtils.isEmpty(strVal)) {
                fldValue = NumberFormatter.getNumberFormatter(5).parse(strVal).doubleValue();
            }
        } catch (Exception e) {
            Logger.printToLog(e);
        }
        return fldValue;
    }

    /**
     * <p>Shows a time picker dialog.</p>
     */
    public void showTimePickerDialog(View v) {
        DialogFragment newFragment = new TimePickerFragment();
        newFragment.show(getActivity().getSupportFragmentManager(), "timePicker");
    }

    /**
     * Shows a date picker dialog.
     *
     * @param onDateSelectedListener receives the selected date.
     * @param minDate                the earliest selectable date.
     */
    public void showDatePickerDialog(View v, DatePicker.OnDateSelectedListener onDateSelectedListener, Date minDate) {
        DatePicker datePicker = new DatePicker(getContext());
        // The minimum takes effect here. The DatePicker constructor runs before any minimum is
        // set.
        datePicker.setMin(minDate);
        datePicker.setDateSelectedListener(onDateSelectedListener);
        // The material picker needs the framework FragmentManager, not the support one used for
        // the time picker.
        datePicker.show(getActivity().getFragmentManager(), "datePicker");
    }

    /**
     * Input filter that rejects edits whose resulting text doesn't match the regex. Usage:
     * void updateInputFilter(EditText input, String regex) {
     * RegexFilter filter = new RegexFilter(regex);
     * input.setFilters(new InputFilter[]{filter});
     * }
     */
    public class RegexFilter implements InputFilter {

        private String regex;

        public RegexFilter(String regex) {
            this.regex = regex;
        }

        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // Pure deletions (end == start) always pass, so characters can be removed even when
            // the remaining text fails the regex.
            if (end > start) {
                String destTxt = dest.toString();
                // Builds the text as it would be after the edit. For example, "12.3" with "4"
                // inserted at 4 gives "12.34".
                String resultingTxt = destTxt.substring(0, dstart) +
                        source.subSequence(start, end) + destTxt.substring(dend);
                if (!resultingTxt.matches(regex)) {
                    // An empty result drops the inserted text; null accepts it as typed.
                    return "";
                }
            }
            return null;
        }
    }

    private class PrecisionInputFilter implements InputFilter {
        int fractionalPartMax;
        String regex;

        public PrecisionInputFilter(int fractionalPartMax) {
            this.fractionalPartMax = fractionalPartMax;
            // A leading digit, then digits or commas, then an optional dot with up to
            // fractionalPartMax digits. At precision 2, "1,234.56" passes and "1.234" fails. At
            // precision 0 a trailing "." still passes.
            regex = "^\\d([,\\d]*)?(\\.\\d{0," + fractionalPartMax + "})?$";
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            if (end > start) {
                String destTxt = dest.toString();
                String resultingTxt = destTxt.substring(0, dstart) +
                        source.subSequence(start, end) + destTxt.substring(dend);
                if (!resultingTxt.matches(regex)) {
                    return "";
                }
            }
            return null;
        }
    }

    public abstract class ChangeListener implements RadioGroup.OnCheckedChangeListener {

        protected ChangeListener() {
        }

        protected boolean isChecked(RadioGroup group, int i) {
            // -1 means the group was cleared. Both that case and an id that isn't a RadioButton
            // return true.
            if (i != -1) {
                View checkedView = group.findViewById(i);
                if (checkedView instanceof RadioButton) {
                    return ((RadioButton) checkedView).isChecked();
                }
            }
            return true;
        }
    }

    /**
     * Wraps a material date picker dialog and reports the selected date.
     */
    public static class DatePicker implements DatePickerDialog.OnDateSetListener {

        private Date min;
        private DatePickerDialog datePickerDialog;
        private OnDateSelectedListener dateSelectedListener;

        public DatePicker(Context context) {
            Calendar now = Calendar.getInstance();
            datePickerDialog = DatePickerDialog.newInstance(
                    DatePicker.this,
                    now.get(Calendar.YEAR), // Initial year selection
                    now.get(Calendar.MONTH), // Initial month selection
                    now.get(Calendar.DAY_OF_MONTH) // Inital day selection
            );
            if (min != null) {
                Calendar calendarMin = Calendar.getInstance();
                calendarMin.setTime(min);
                datePickerDialog.setMinDate(calendarMin);
            }

            //color
            applyTheme(context);
        }

        private void applyTheme(Context context) {
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = context.getTheme();
            theme.resolveAttribute(R.attr.colorAccent, typedValue, true);
            // data holds the colour only when colorAccent resolves to a colour value.
            @ColorInt int color = typedValue.data;

            datePickerDialog.setAccentColor(color);
        }

        public void setDateSelectedListener(OnDateSelectedListener dateSelectedListener) {
            this.dateSelectedListener = dateSelectedListener;
        }

        public void setMin(Date min) {
            this.min = min;
            if (min != null) {
                Calendar calendarMin = Calendar.getInstance();
                calendarMin.setTime(min);
                datePickerDialog.setMinDate(calendarMin);
            }
        }

        public void show(FragmentManager fm, String tag) {
            datePickerDialog.show(fm, tag);
        }

        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear is zero-based, as GregorianCalendar expects. The date is local midnight,
            // and the listener must be set before a date is picked.
            GregorianCalendar gregorianCalendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);
            dateSelectedListener.onDateSelected(gregorianCalendar.getTime());
        }

        public interface OnDateSelectedListener {
            void onDateSelected(Date date);
        }

    }

    public static class TimePickerFragment extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener {

        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), BaseInputFragment.TimePickerFragment.this, hour, minute, DateFormat.is24HourFormat(getActivity()));
        }

        /**
         * The chosen time is discarded.
         */
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        }
    }

    private class BaseInputControlsViewHolder {
        private FrameLayout touchInterceptor;

        public BaseInputControlsViewHolder() {
            // getView() must be non-null here, and the layout must contain touchInterceptor.
            touchInterceptor = (FrameLayout) getView().findViewById(R.id.touchInterceptor);
        }
    }
}
