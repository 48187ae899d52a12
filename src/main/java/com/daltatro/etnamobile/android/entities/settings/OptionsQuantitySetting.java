/*
 * Number picker setting bound to the options count in UserSettings, with range 1 to maxValue;
 * picking 5 calls setOptions(5) directly, with no index lookup.
 */
package com.daltatro.etnamobile.android.entities.settings;

public class OptionsQuantitySetting extends NumberSetting {

  public OptionsQuantitySetting(UserSettings userSettings, Integer nameResourceID, int promptResourceId, int maxValue) {
    super(userSettings, nameResourceID, promptResourceId, maxValue);
  }

  @Override
  public Integer getSelectedValue() {
    return userSettings.getOptions();
  }

  @Override
  public void selectValue(int value) {
    userSettings.setOptions(value);
  }
}
