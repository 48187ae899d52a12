/*
 * Drives a settings list built from mixed items: Setting objects become rows, Strings become
 * footers, and anything else is a header, shown as a string resource id. Each row shows exactly
 * one control matching its setting type. That control is wired to a listener that writes the
 * user's choice back into the Setting. All number settings share one NumberPicker dialog built in
 * the constructor; dismissing it hides the keyboard and refreshes the list so the chosen number
 * appears. Only setting rows are enabled.
 */
package com.daltatro.etnamobile.android.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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

import java.util.List;

import org.jetbrains.annotations.NotNull;

@Deprecated
public class SettingsAdapter extends BaseAdapter<Object> {

  /**
   * View type ids must stay within 0 to getViewTypeCount() - 1, as ListView requires for
   * recycling.
   */
  private static final int HEADER = 0;
  private static final int ROW = 1;
  private static final int FOOTER = 2;

  /**
   * One picker and one dialog are shared by every number row. Each row click reconfigures range,
   * value and listener before showing them.
   */
  private NumberPicker numberPicker;
  private AlertDialog numberDialog;

  public SettingsAdapter(Context context, List<Object> data) {
    super(context, R.layout.setting_header_row, data);

    // Inflated with no parent because the layout goes into the dialog, not into the list.
    View linearLayout = LayoutInflater.from(getContext()).inflate(R.layout.number_settings_layout, null);
    numberPicker = (NumberPicker) linearLayout.findViewById(R.id.numberSettingPicker);

    numberDialog =
      AlertBuilder.createAlertFromViewWithoutButtons(getContext(),
        getContext().getString(R.string.selectQuantityPrompt),
        linearLayout);
    numberDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialogInterface) {
        // Assumes the context is a BaseToolbarActivity. If a view holds focus, its soft keyboard
        // is hidden.
        View view = ((BaseToolbarActivity) getContext()).getCurrentFocus();
        if (view != null) {
          InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // Redraws the rows so that the number row shows the value picked in the dialog.
        notifyDataSetChanged();
      }
    });
  }

  @Override
  public int getViewTypeCount() {
    return 3;
  }

  @Override
  public int getItemViewType(int position) {

    // Items that are neither a Setting nor a String fall through to HEADER. getView casts those to
    // int, so header items must be Integer resource ids.
    Object item = getItem(position);

    if (item instanceof Setting)
      return ROW;
    if (item instanceof String)
      return FOOTER;

    return HEADER;
  }

  @Override
  public boolean isEnabled(int position) {
    // Headers and footers are disabled, so only setting rows respond to clicks.
    return getItemViewType(position) == ROW;
  }

  @Override
  public View getView(int position, View convertView, @NotNull ViewGroup parent) {
    // convertView is never reused; each call inflates a fresh view for the row's type.
    LayoutInflater inflater = (LayoutInflater) getContext()
      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    View rowView;

    if (getItemViewType(position) == HEADER) {
      rowView = inflater.inflate(R.layout.setting_header_row, parent, false);

      ((TextView) rowView).setText((int) getItem(position));
    } else if (getItemViewType(position) == FOOTER) {
      rowView = inflater.inflate(R.layout.settings_footer, parent, false);

      ((TextView) rowView).setText((String) getItem(position));
    } else {
      rowView = inflater.inflate(R.layout.setting_row, parent, false);

      final Setting setting = (Setting) getItem(position);
      processSetting(rowView, setting);
    }

    return rowView;
  }

  /**
   * Fills the name, wires the control for the setting's type, and then hides every control that
   * does not belong to that type.
   */
  private void processSetting(View rowView, Setting setting) {
    setValue(rowView, R.id.settingName, getContext().getString(setting.getNameResourceID()));

    final Spinner settingsSpinner = (Spinner) rowView.findViewById(R.id.settingValue);
    CheckBox settingsCheckBox = (CheckBox) rowView.findViewById(R.id.settingCheckBoxValue);

    final TextView numberValue = (TextView) rowView.findViewById(R.id.numberValue);
    final TextView textValue = (TextView) rowView.findViewById(R.id.textValue);

    switch (setting.getSettingType()) {

      case SingleChoice:

        // The current choice is selected by its index in the option list. A click anywhere on the
        // row opens the spinner, so the whole row acts as the control.
        settingsSpinner.setPromptId(setting.getPromptResourceId());
        settingsSpinner.setAdapter(new DisplayNameSpinnerAdapter(getContext(),
          R.layout.spinner_item_settings,
          setting.getSettings()));

        settingsSpinner.setSelection(setting.getSettings().indexOf(setting.getSelectedValue()));
        settingsSpinner.setOnItemSelectedListener(new SettingSelectionListener(setting));

        rowView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            settingsSpinner.performClick();
          }
        });

        break;

      case Check:

        // The checkbox is freshly inflated with no listener, so restoring its state here fires
        // nothing. For the three skip-verification settings, a disclaimer alert is attached and
        // shown whenever the box becomes checked.
        final BooleanSetting booleanSetting = (BooleanSetting) setting;
        settingsCheckBox.setChecked(booleanSetting.isChecked());

        CheckChangeListener listener = new CheckChangeListener(booleanSetting);

        if (setting instanceof SkipVerifyOrdersSetting ||
          setting instanceof SkipVerifyClosingPositionSetting ||
          setting instanceof SkipVerifyOrdersCancellationsSetting) {

          listener.setOnCheckedAlert(AlertBuilder.createSimpleAlert(getContext(),
            R.string.skipOrderVerificationDisclaimerTitle,
            R.string.skipOrderVerificationDisclaimerMessage));
        }

        settingsCheckBox.setOnCheckedChangeListener(listener);
        break;

      case Number:

        final NumberSetting numberSetting = (NumberSetting) setting;
        // Shown with zero decimal places.
        numberValue.setText(NumberFormatter.format(numberSetting.getSelectedValue(), 0));

        rowView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {

            // Range is set before value so that the value lands within this setting's bounds
            // rather than those left by the previously clicked row. The listener is also replaced
            // so changes reach this setting.
            numberPicker.setMinValue(numberSetting.getMinValue());
            numberPicker.setMaxValue(numberSetting.getMaxValue());
            numberPicker.setValue(numberSetting.getSelectedValue());

            numberPicker.setOnValueChangedListener(new NumberSettingValueChangeListener(numberSetting));

            numberDialog.setTitle(getContext().getString(numberSetting.getPromptResourceId()));
            numberDialog.show();
          }
        });

        break;

      case Text:

        final TextSetting textSetting = (TextSetting) setting;
        textValue.setText(textSetting.getSelectedValue());
        // The setting supplies its own click behaviour for text rows.
        rowView.setOnClickListener(textSetting.getOnClickListener());

        break;
    }

    settingsSpinner.setVisibility(setting.getSettingType() == Setting.SettingType.SingleChoice ? View.VISIBLE :
      View.GONE);
    settingsCheckBox.setVisibility(setting.getSettingType() == Setting.SettingType.Check ? View.VISIBLE :
      View.GONE);
    numberValue.setVisibility(setting.getSettingType() == Setting.SettingType.Number ? View.VISIBLE : View.GONE);
    // The text value stays hidden when empty, even for a text setting.
    textValue.setVisibility(setting.getSettingType() == Setting.SettingType.Text &&
      textValue.getText().length() > 0 ? View.VISIBLE : View.GONE);
  }

  /**
   * A null value leaves the view's existing text unchanged; otherwise the value's toString() is
   * shown.
   */
  private void setValue(View rowView, int viewId, Object value) {
    if (value != null)
      ((TextView) rowView.findViewById(viewId)).setText(value.toString());
  }

  /**
   * Passes the spinner position straight to the setting, so positions must match the order of
   * setting.getSettings(). Clearing the selection changes nothing.
   */
  private class SettingSelectionListener implements
    AdapterView.OnItemSelectedListener {

    private Setting setting;

    private SettingSelectionListener(Setting setting) {
      this.setting = setting;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

      setting.selectValue(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
  }

  /**
   * Shows the disclaimer every time the box is checked, with no optional alert. It then reports
   * the new state to the setting.
   */
  private class SkipVerificationCheckChangeListener implements CompoundButton.OnCheckedChangeListener {

    private BooleanSetting setting;

    private SkipVerificationCheckChangeListener(BooleanSetting setting) {
      this.setting = setting;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

      if (checked) {
        AlertBuilder.createSimpleAlert(getContext(),
          R.string.skipOrderVerificationDisclaimerTitle,
          R.string.skipOrderVerificationDisclaimerMessage)
          .show();
      }

      setting.onCheck(checked);
    }
  }

  /**
   * Shows the optional alert only when the box turns on. The setting is updated afterwards for
   * both checking and unchecking.
   */
  private class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {

    private BooleanSetting setting;
    private AlertDialog dialog = null;

    private CheckChangeListener(BooleanSetting setting) {
      this.setting = setting;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

      if (checked && dialog != null)
        dialog.show();

      setting.onCheck(checked);
    }

    public void setOnCheckedAlert(AlertDialog dialog) {
      this.dialog = dialog;
    }
  }

  /**
   * Each step of the picker wheel is written to the setting at once. The value shown when the
   * dialog closes is therefore the one the setting keeps.
   */
  private class NumberSettingValueChangeListener implements NumberPicker.OnValueChangeListener {

    private NumberSetting numberSetting;

    private NumberSettingValueChangeListener(NumberSetting numberSetting) {
      this.numberSetting = numberSetting;
    }

    @Override
    public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
      numberSetting.selectValue(newValue);
    }
  }
}
