/*
 * Numeric setting for the near-the-money strike range, with only a maximum passed on. The option
 * chain screen offers its value as the first strike range choice.
 */
package com.daltatro.etnamobile.android.entities.settings;

public class StrikeRangeNearMoneySetting extends NumberSetting {

  public StrikeRangeNearMoneySetting(UserSettings userSettings, Integer nameResourceID, int promptResourceId, int maxValue) {
    super(userSettings, nameResourceID, promptResourceId, maxValue);
  }

  @Override
  public Integer getSelectedValue() {
    return userSettings.getStrikeRangeNearMoney();
  }

  @Override
  public void selectValue(int value) {
    userSettings.setStrikeRangeNearMoney(value);
  }
}
