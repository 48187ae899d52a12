/*
 * Checkbox setting tied to the skip-verify-order flag; its checked state always mirrors
 * userSettings.isSkipVerifyOrder, with nothing cached here.
 */
package com.daltatro.etnamobile.android.entities.settings;

public class SkipVerifyOrdersSetting extends BooleanSetting {

  public SkipVerifyOrdersSetting(UserSettings userSettings, Integer nameResourceID) {
    super(userSettings, nameResourceID);
  }

  @Override
  public boolean isChecked() {
    return userSettings.isSkipVerifyOrder();
  }

  @Override
  public void onCheck(boolean checked) {
    userSettings.setSkipVerifyOrder(checked);
  }
}
