/*
 * A single-choice setting over time-in-force values. The values are taken from the configurator
 * once, at construction. Reading and writing go to the duration type held in UserSettings.
 */
package com.daltatro.etnamobile.android.entities.settings;

import com.daltatro.etnamobile.android.ApplicationConfigurator;
import com.daltatro.etnamobile.android.entities.enums.TimeInForce;

public class TimeInForceSetting extends Setting<TimeInForce> {

  public TimeInForceSetting(UserSettings userSettings, ApplicationConfigurator configurator, Integer nameResourceID, int promptResourceId) {
    super(userSettings, nameResourceID, promptResourceId,
      configurator.getTimeInForceSettings().getTimeInForceValues());
  }

  @Override
  public TimeInForce getSelectedValue() {
    return userSettings.getDurationType();
  }

  @Override
  public void selectValue(int itemIndex) {
    // The index refers to the list captured in the constructor, so it must come from the same list
    // that the row displays.
    userSettings.setDurationType(getSettings().get(itemIndex));
  }
}
