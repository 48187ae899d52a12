/*
 * Checkbox setting bound to the skip-verify-closing-position flag in UserSettings; checking it
 * calls setSkipVerifyClosingPosition at once, with no separate save step here.
 */
package com.daltatro.etnamobile.android.entities.settings;

public class SkipVerifyClosingPositionSetting extends BooleanSetting {

  public SkipVerifyClosingPositionSetting(UserSettings userSettings, Integer nameResourceID) {
    super(userSettings, nameResourceID);
  }

  @Override
  public boolean isChecked() {
    return userSettings.isSkipVerifyClosingPosition();
  }

  @Override
  public void onCheck(boolean checked) {
    userSettings.setSkipVerifyClosingPosition(checked);
  }
}
