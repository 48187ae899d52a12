/*
 * Choice setting listing every LoginType constant in declaration order; selectValue turns the
 * picked list index into a LoginType and stores it. Both reads and writes cast userSettings to
 * ExtendedUserSettings, so a plain UserSettings throws ClassCastException.
 */
package com.daltatro.etnamobile.android.entities.settings;

import com.daltatro.etnamobile.android.entities.enums.LoginType;

import java.util.Arrays;

/**
 * Kept on the device only; userSettings must be an ExtendedUserSettings.
 */
public class LoginTypeSetting extends Setting<LoginType> {

  public LoginTypeSetting(UserSettings userSettings, Integer nameResourceID, int promptResourceId) {
    super(userSettings, nameResourceID, promptResourceId, Arrays.asList(LoginType.values()));
  }

  @Override
  public LoginType getSelectedValue() {
    return ((ExtendedUserSettings) userSettings).getLoginType();
  }

  @Override
  public void selectValue(int itemIndex) {
    ((ExtendedUserSettings) userSettings).setLoginType(getSettings().get(itemIndex));
  }
}
