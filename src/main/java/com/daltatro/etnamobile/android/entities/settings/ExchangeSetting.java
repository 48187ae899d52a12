/*
 * A single-choice setting over exchange names, backed by the shared UserSettings: the current
 * value is its exchange type, and picking index i stores the i-th name from the list given at
 * construction.
 */
package com.daltatro.etnamobile.android.entities.settings;

import java.util.List;

public class ExchangeSetting extends Setting<String> {

  public ExchangeSetting(UserSettings userSettings, Integer nameResourceID, int promptResourceId, List<String> list) {
    super(userSettings, nameResourceID, promptResourceId, list);
  }

  @Override
  public String getSelectedValue() {
    return userSettings.getExchangeType();
  }

  @Override
  public void selectValue(int itemIndex) {
    userSettings.setExchangeType(getSettings().get(itemIndex));
  }
}
