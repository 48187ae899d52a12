/*
 * Numeric setting for the "more" strike range, limited by a minimum and a maximum. The option
 * chain screen offers its value as the second strike range choice.
 */
package com.daltatro.etnamobile.android.entities.settings;

public class StrikeRangeMoreSetting extends NumberSetting {

  public StrikeRangeMoreSetting(UserSettings userSettings, Integer nameResourceID, int promptResourceId, int minValue, int maxValue) {
    super(userSettings, nameResourceID, promptResourceId, minValue, maxValue);
  }

  @Override
  public Integer getSelectedValue() {
    return userSettings.getStrikeRangeMore();
  }

  @Override
  public void selectValue(int value) {
    userSettings.setStrikeRangeMore(value);
  }
}
