/*
 * Lets the user pick one of the Theme constants, listed in declaration order. The value is read
 * and stored through a cast to ExtendedUserSettings.
 */
package com.daltatro.etnamobile.android.entities.settings;

import com.daltatro.etnamobile.android.entities.enums.Theme;

import java.util.Arrays;

/**
 * Kept on the device only; userSettings must be an ExtendedUserSettings.
 */
public class ThemeSetting extends Setting<Theme> {

  public ThemeSetting(UserSettings userSettings, Integer nameResourceID, int promptResourceId) {
    super(userSettings, nameResourceID, promptResourceId, Arrays.asList(Theme.values()));
  }

  @Override
  public Theme getSelectedValue() {
    return ((ExtendedUserSettings) userSettings).getTheme();
  }

  /**
   * itemIndex indexes the list built from Theme.values(), so it must lie from 0 to the constant
   * count minus one. A plain UserSettings makes the cast throw ClassCastException.
   */
  @Override
  public void selectValue(int itemIndex) {
    ((ExtendedUserSettings) userSettings).setTheme(getSettings().get(itemIndex));
  }
}
