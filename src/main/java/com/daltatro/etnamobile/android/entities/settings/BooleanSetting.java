package com.daltatro.etnamobile.android.entities.settings;

/**
 * Checkbox row. Subclasses read and store the flag in userSettings.
 */
public abstract class BooleanSetting extends Setting<Boolean> {

  public BooleanSetting(UserSettings userSettings, Integer nameResourceID) {
    super(nameResourceID, userSettings, SettingType.Check);
  }

  public abstract boolean isChecked();

  public abstract void onCheck(boolean checked);

  @Override
  public Boolean getSelectedValue() {
    return isChecked();
  }
}
