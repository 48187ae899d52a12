/*
 * Drives a settings screen whose rows are mixed objects. Setting instances are routed by their
 * SettingType to single-choice, check, number or text rows. String items become footer rows, and
 * the default data type shows an Integer item as a section title. Each setting row binds the
 * setting's name and current value, then wires a listener that writes user changes straight back
 * into that Setting object. Number rows share one picker dialog built in the constructor. Each
 * click on a number row reconfigures that dialog, and dismissing it refreshes the list so the row
 * shows the value picked.
 */
package com.daltatro.etnamobile.android.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.BaseToolbarActivity;
import com.daltatro.etnamobile.android.entities.settings.BooleanSetting;
import com.daltatro.etnamobile.android.entities.settings.NumberSetting;
import com.daltatro.etnamobile.android.entities.settings.Setting;
import com.daltatro.etnamobile.android.entities.settings.SkipVerifyClosingPositionSetting;
import com.daltatro.etnamobile.android.entities.settings.SkipVerifyOrdersCancellationsSetting;
import com.daltatro.etnamobile.android.entities.settings.SkipVerifyOrdersSetting;
import com.daltatro.etnamobile.android.entities.settings.TextSetting;
import com.daltatro.etnamobile.android.managers.AlertBuilder;
import com.daltatro.etnamobile.android.utils.NumberFormatter;

public class SettingsLayoutAdapter extends LayoutAdapter<Object> {
    /**
     * Built once and shared by every number row. A row's click resets the picker's range, value
     * and listener before showing the dialog, so no state from an earlier row carries over.
     */
    private AlertDialog numberDialog;
    private NumberPicker numberPicker;

    public SettingsLayoutAdapter(Context context) {
        super(context);
        View numberPickerView = LayoutInflater.from(getContext()).inflate(R.layout.number_settings_layout, null);
        numberPicker = (NumberPicker) numberPickerView.findViewById(R.id.numberSettingPicker);
        numberDialog = AlertBuilder.createAlertFromViewWithoutButtons(getContext(), getContext().getString(R.string.selectQuantityPrompt), numberPickerView);
        // Dismissing the picker hides the keyboard for whichever view holds focus and refreshes
        // all rows. The refresh is what makes a number row show the value the picker stored,
        // because the row's text was set only at bind time.
        numberDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Assumes the context is a BaseToolbarActivity; any other context fails this cast
                // when the dialog is dismissed.
                View focusedView = ((BaseToolbarActivity) getContext()).getCurrentFocus();
                hideKeyboard(focusedView);
                notifyDataSetChanged();
            }
        });

        // Each registered type matches a distinct item class or SettingType, so no item is claimed
        // by two of them.
        add(new SingleChoiceSettingDataType());
        add(new CheckSettingDataType());
        add(new NumberSettingDataType());
        add(new TextSettingDataType());
        add(new FooterDataType());
    }

    @Override
    public DataType defineDefaultDataType() {
        return new DataType() {
            @Override
            LayoutViewHolder createViewHolder(ViewGroup parent) {
                return new SectionViewHolder(parent);
            }
        };
    }

    private class SectionViewHolder extends LayoutViewHolder {
        public SectionViewHolder(ViewGroup parent) {
            super(parent, R.layout.setting_section_row);
        }

        /**
         * The item must be an Integer holding a string resource id, which setText(int) looks up;
         * an item of any other type fails the cast.
         */
        @Override
        void onBind(Object item) {
            ((TextView) itemView).setText(((Integer) item).intValue());
        }
    }

    private class FooterViewHolder extends LayoutViewHolder {
        public FooterViewHolder(ViewGroup parent) {
            super(parent, R.layout.setting_footer_row);
        }

        /**
         * Footer items are plain Strings, shown as they are.
         */
        @Override
        void onBind(Object item) {
            ((TextView) itemView).setText((String) item);
        }
    }

    private abstract class SettingViewHolder extends LayoutViewHolder {
        public SettingViewHolder(ViewGroup parent, int layoutId, int... childIds) {
            super(parent, layoutId, childIds);
        }

        /**
         * Shared first step of every setting row: casts the item to Setting, shows its name
         * resource in settingName and hands the setting back for type-specific binding.
         */
        Setting bindCommonGetSetting(final Object item) {
            Setting setting = (Setting) item;
            getTextView(R.id.settingName).setText(setting.getNameResourceID());
            return setting;
        }
    }

    private class SingleChoiceSettingViewHolder extends SettingViewHolder {
        public SingleChoiceSettingViewHolder(ViewGroup parent) {
            super(parent, R.layout.setting_single_choice_row, R.id.settingName, R.id.settingValue);
        }

        @Override
        void onBind(final Object item) {
            // The spinner lists setting.getSettings(), and its selection is the index of the
            // current value in that list. The listener is attached after the selection is set and
            // reports later picks by that same index.
            final Setting setting = bindCommonGetSetting(item);
            final Spinner settingsSpinner = getSpinner(R.id.settingValue);
            settingsSpinner.setPromptId(setting.getPromptResourceId());
            settingsSpinner.setAdapter(new DisplayNameSpinnerAdapter(getContext(), R.layout.spinner_item_settings, setting.getSettings()));
            settingsSpinner.setSelection(setting.getSettings().indexOf(setting.getSelectedValue()));
            settingsSpinner.setOnItemSelectedListener(new SettingSelectionListener(setting));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    settingsSpinner.callOnClick();
                }
            });
        }
    }

    private class CheckSettingViewHolder extends SettingViewHolder {
        public CheckSettingViewHolder(ViewGroup parent) {
            super(parent, R.layout.setting_check_row, R.id.settingName, R.id.settingCheckBoxValue);
        }

        @Override
        void onBind(final Object item) {
            final Setting setting = bindCommonGetSetting(item);
            final BooleanSetting booleanSetting = (BooleanSetting) setting;
            final CheckBox checkBox = getCheckBox(R.id.settingCheckBoxValue);
            // The listener is cleared first because setChecked on a recycled checkbox would
            // otherwise fire the previous row's listener, changing the wrong setting or showing
            // its disclaimer.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(booleanSetting.isChecked());
            CheckChangeListener checkChangeListener = new CheckChangeListener(booleanSetting);
            // Only the three skip-verification settings get a disclaimer. It is shown when the box
            // turns on, not when it turns off.
            if (setting instanceof SkipVerifyOrdersSetting
                    || setting instanceof SkipVerifyClosingPositionSetting
                    || setting instanceof SkipVerifyOrdersCancellationsSetting
                    ) {
                AlertDialog disclaimer = AlertBuilder.createSimpleAlert(getContext(), R.string.skipOrderVerificationDisclaimerTitle, R.string.skipOrderVerificationDisclaimerMessage);
                checkChangeListener.setOnCheckedAlert(disclaimer);
            }

            checkBox.setOnCheckedChangeListener(checkChangeListener);

        }
    }

    private class NumberSettingViewHolder extends SettingViewHolder {
        public NumberSettingViewHolder(ViewGroup parent) {
            super(parent, R.layout.setting_number_row, R.id.settingName, R.id.numberValue);
        }

        @Override
        void onBind(final Object item) {
            final NumberSetting setting = (NumberSetting) bindCommonGetSetting(item);
            getTextView(R.id.numberValue).setText(NumberFormatter.format(setting.getSelectedValue(), 0));
            // Range and current value are captured at bind time. After the dialog is dismissed the
            // list is refreshed, so the next bind captures the updated value.
            final int min = setting.getMinValue();
            final int max = setting.getMaxValue();
            final Integer selected = setting.getSelectedValue();
            final int prompt = setting.getPromptResourceId();
            // A new listener for each bind, tied to this row's setting; it is installed on the
            // shared picker only when this row is clicked.
            final SettingsLayoutAdapter.NumberSettingValueChangeListener changeListener = new SettingsLayoutAdapter.NumberSettingValueChangeListener(setting);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The range is set before the value, so the value is applied against this
                    // row's bounds rather than those left by the previous row.
                    numberPicker.setMinValue(min);
                    numberPicker.setMaxValue(max);
                    numberPicker.setValue(selected);
                    numberPicker.setOnValueChangedListener(changeListener);
                    numberDialog.setTitle(getContext().getString(prompt));
                    numberDialog.show();
                }
            });
        }
    }

    private class TextSettingViewHolder extends SettingViewHolder {
        public TextSettingViewHolder(ViewGroup parent) {
            super(parent, R.layout.setting_text_row, R.id.settingName, R.id.textValue);
        }

        @Override
        void onBind(final Object item) {
            final TextSetting setting = (TextSetting) bindCommonGetSetting(item);
            getTextView(R.id.textValue).setText(setting.getSelectedValue());
            // Text rows only display the value; what a click does comes from the setting itself.
            itemView.setOnClickListener(setting.getOnClickListener());
        }
    }

    private class FooterDataType extends DataTypeForPosition {
        @Override
        FooterViewHolder createViewHolder(ViewGroup parent) {
            return new FooterViewHolder(parent);
        }

        @Override
        boolean useForDataPosition(int dataPosition) {
            // Footer rows are exactly the items that are Strings.
            return getDataItem(dataPosition) instanceof String;
        }
    }

    private class SingleChoiceSettingDataType extends SettingDataType {
        @Override
        LayoutViewHolder createViewHolder(ViewGroup parent) {
            return new SingleChoiceSettingViewHolder(parent);
        }

        @Override
        protected Setting.SettingType getSettingType() {
            return Setting.SettingType.SingleChoice;
        }
    }

    private class CheckSettingDataType extends SettingDataType {
        @Override
        LayoutViewHolder createViewHolder(ViewGroup parent) {
            return new CheckSettingViewHolder(parent);
        }

        @Override
        protected Setting.SettingType getSettingType() {
            return Setting.SettingType.Check;
        }
    }

    private class NumberSettingDataType extends SettingDataType {
        @Override
        LayoutViewHolder createViewHolder(ViewGroup parent) {
            return new NumberSettingViewHolder(parent);
        }

        @Override
        protected Setting.SettingType getSettingType() {
            return Setting.SettingType.Number;
        }
    }

    private class TextSettingDataType extends SettingDataType {
        @Override
        LayoutViewHolder createViewHolder(ViewGroup parent) {
            return new TextSettingViewHolder(parent);
        }

        @Override
        protected Setting.SettingType getSettingType() {
            return Setting.SettingType.Text;
        }
    }

    private abstract class SettingDataType extends DataTypeForPosition {
        @Override
        boolean useForDataPosition(int dataPosition) {
            // Claims an item only when it is a Setting whose SettingType equals the subclass's
            // type; Strings and Integers never match.
            Object item = getDataItem(dataPosition);
            return item instanceof Setting && getSettingType().equals(((Setting) item).getSettingType());
        }

        protected abstract Setting.SettingType getSettingType();
    }

    private class SettingSelectionListener implements AdapterView.OnItemSelectedListener {
        private Setting setting;

        private SettingSelectionListener(Setting setting) {
            this.setting = setting;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // position indexes the same getSettings() list the spinner adapter was built from, so
            // selectValue receives the list index, not the value.
            setting.selectValue(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    private class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
        private BooleanSetting setting;
        private AlertDialog dialog = null;

        private CheckChangeListener(BooleanSetting setting) {
            this.setting = setting;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // The optional disclaimer appears only on a change to checked. The setting is updated
            // on every change either way, and the new state is stored without waiting for the user
            // to close the dialog.
            if (checked && dialog != null) {
                dialog.show();
            }
            setting.onCheck(checked);
        }

        public void setOnCheckedAlert(AlertDialog alert) {
            this.dialog = alert;
        }
    }

    /**
     * Writes each picker step to the setting as it happens, so the value is already stored by the
     * time the shared dialog is dismissed.
     */
    private class NumberSettingValueChangeListener implements NumberPicker.OnValueChangeListener {
        private NumberSetting numberSetting;

        private NumberSettingValueChangeListener(NumberSetting numberSetting) {
            this.numberSetting = numberSetting;
        }

        @Override
        public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
            // The new value is stored, not the old one.
            numberSetting.selectValue(newValue);
        }
    }

    private class SkipVerificationCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
        private BooleanSetting setting;

        private SkipVerificationCheckChangeListener(BooleanSetting setting) {
            this.setting = setting;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // Builds a new disclaimer alert on each change to checked, then stores the new state.
            // The outcome matches CheckChangeListener with a disclaimer set, except that no dialog
            // is kept between changes.
            if (checked) {
                AlertBuilder.createSimpleAlert(getContext(), R.string.skipOrderVerificationDisclaimerTitle, R.string.skipOrderVerificationDisclaimerMessage).show();
            }
            setting.onCheck(checked);
        }
    }
}
