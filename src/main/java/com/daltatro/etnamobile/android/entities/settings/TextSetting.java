/*
 * A text-only settings row with no backing UserSettings and no choices. Its value is always the
 * empty string, and its behaviour comes entirely from the supplied click listener.
 */
package com.daltatro.etnamobile.android.entities.settings;

import android.view.View;

public class TextSetting extends Setting<String> {

  private View.OnClickListener onClickListener;

  // Setting Text onlyType

  public TextSetting(Integer nameResourceID , View.OnClickListener onClickListener) {
    // A null UserSettings is passed, so nothing in this row may read or write user settings.
    super(nameResourceID, null, SettingType.Text);
    this.onClickListener = onClickListener;
  }

  public View.OnClickListener getOnClickListener() {
    return onClickListener;
  }

  @Override
  public String getSelectedValue() {
    return "";
  }
}
