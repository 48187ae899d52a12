/*
 * Choice setting between the two QuoteFlashMode values, listed as AREA then FONT, so index 0 picks
 * AREA and index 1 picks FONT. Reads and writes cast userSettings to ExtendedUserSettings, so a
 * plain UserSettings fails with ClassCastException.
 */
package com.daltatro.etnamobile.android.entities.settings;

import com.daltatro.etnamobile.android.entities.enums.QuoteFlashMode;

import java.util.Arrays;

/**
 * Kept on the device only; userSettings must be an ExtendedUserSettings.
 */
public class QuoteFlashSetting extends Setting<QuoteFlashMode> {

  public QuoteFlashSetting(UserSettings userSettings, Integer nameResourceID, int promptResourceId) {
    super(userSettings, nameResourceID, promptResourceId, Arrays.asList(QuoteFlashMode.values()));
  }

  @Override
  public QuoteFlashMode getSelectedValue() {
    return ((ExtendedUserSettings) userSettings).getQuoteFlashMode();
  }

  @Override
  public void selectValue(int itemIndex) {
    ((ExtendedUserSettings) userSettings).setQuoteFlashMode(getSettings().get(itemIndex));
  }
}
