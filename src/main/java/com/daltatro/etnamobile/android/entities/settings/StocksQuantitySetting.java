/*
 * Numeric setting bound to the user's stocks value: it reads getStocks and stores the chosen
 * number with setStocks, and passes only a maximum to NumberSetting.
 */
package com.daltatro.etnamobile.android.entities.settings;

public class StocksQuantitySetting extends NumberSetting {

  public StocksQuantitySetting(UserSettings userSettings, Integer nameResourceID, int promptResourceId, int maxValue) {
    super(userSettings, nameResourceID, promptResourceId, maxValue);
  }

  @Override
  public Integer getSelectedValue() {
    return userSettings.getStocks();
  }

  @Override
  public void selectValue(int value) {
    userSettings.setStocks(value);
  }
}
