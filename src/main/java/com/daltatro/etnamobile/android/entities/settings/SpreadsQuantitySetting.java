/*
 * Number picker setting bound to the spreads count in UserSettings, with range 1 to maxValue;
 * picking 3 calls setSpreads(3) directly, with no index lookup.
 */
package com.daltatro.etnamobile.android.entities.settings;

public class SpreadsQuantitySetting extends NumberSetting {

  public SpreadsQuantitySetting(UserSettings userSettings, Integer nameResourceID, int promptResourceId, int maxValue) {
    super(userSettings, nameResourceID, promptResourceId, maxValue);
  }

  @Override
  public Integer getSelectedValue() {
    return userSettings.getSpreads();
  }

  @Override
  public void selectValue(int value) {
    userSettings.setSpreads(value);
  }
}
