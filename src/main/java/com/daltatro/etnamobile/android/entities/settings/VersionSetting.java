package com.daltatro.etnamobile.android.entities.settings;

/**
 * Text row that shows the given version and does nothing on click.
 */
public class VersionSetting extends TextSetting {

  private String version;

  public VersionSetting(Integer nameResourceID, String version) {
    super(nameResourceID, null);
    this.version = version;
  }

  @Override
  public String getSelectedValue() {
    return version;
  }
}
