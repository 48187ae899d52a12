/*
 * Checkbox setting bound to the AON flag of the shared UserSettings; each check writes through at
 * once via setAON.
 */
package com.daltatro.etnamobile.android.entities.settings;

public class AONSetting extends BooleanSetting {

  public AONSetting(UserSettings userSettings, Integer nameResourceID) {
    super(userSettings, nameResourceID);
  }

  @Override
  public boolean isChecked() {
    return userSettings.isAON();
  }

  @Override
  public void onCheck(boolean checked) {
    userSettings.setAON(checked);
  }
}
