/*
 * Checkbox setting stored as the skip-verify-cancel-order flag in UserSettings; isChecked and
 * onCheck read and write that one flag directly.
 */
package com.daltatro.etnamobile.android.entities.settings;

public class SkipVerifyOrdersCancellationsSetting extends BooleanSetting {

  public SkipVerifyOrdersCancellationsSetting(UserSettings userSettings, Integer nameResourceID) {
    super(userSettings, nameResourceID);
  }

  @Override
  public boolean isChecked() {
    return userSettings.isSkipVerifyCancelOrder();
  }

  @Override
  public void onCheck(boolean checked) {
    userSettings.setSkipVerifyCancelOrder(checked);
  }
}
