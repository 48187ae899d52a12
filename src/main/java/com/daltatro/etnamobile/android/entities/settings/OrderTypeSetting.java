/*
 * Choice setting for the order type kept in UserSettings. Its option list comes from the
 * configurator's order type settings, so selectValue maps an index into that list: index 1 stores
 * the second type the configurator offers, whatever it is.
 */
package com.daltatro.etnamobile.android.entities.settings;

import com.daltatro.etnamobile.android.ApplicationConfigurator;
import com.daltatro.etnamobile.android.entities.enums.OrderType;

public class OrderTypeSetting extends Setting<OrderType> {

  /**
   * The options are the order types the configurator offers, read once, here.
   */
  public OrderTypeSetting(UserSettings userSettings, ApplicationConfigurator configurator, Integer nameResourceID, int promptResourceId) {
    super(userSettings, nameResourceID, promptResourceId,
      configurator.getOrderTypeSettings().getOrderTypes());
  }

  @Override
  public OrderType getSelectedValue() {
    return userSettings.getOrderType();
  }

  @Override
  public void selectValue(int itemIndex) {
    userSettings.setOrderType(getSettings().get(itemIndex));
  }
}
