/*
 * Base for one row in the settings screen. It holds the backing UserSettings, a name resource and
 * a row type, plus, for single-choice rows, the list of choices and a prompt resource. Subclasses
 * report the current value through getSelectedValue and store a choice by index through
 * selectValue.
 */
package com.daltatro.etnamobile.android.entities.settings;

import java.util.List;

public abstract class Setting<T> {
  public enum SettingType {
    SingleChoice,
    Check,
    Number,
    Text
  }

  protected UserSettings userSettings;
  private List<T> settings;

  private int promptResourceId;
  protected SettingType settingType;

  private Integer nameResourceID;

  /**
   * Used for rows that are not lists: the choices stay null and the prompt stays 0.
   */
  protected Setting(Integer nameResourceID, UserSettings userSettings, SettingType settingType) {
    this.nameResourceID = nameResourceID;
    this.userSettings = userSettings;
    this.settingType = settingType;
  }

  public Setting(UserSettings userSettings, Integer nameResourceID, int promptResourceId, List<T> list) {
    // Every row built with a list is a SingleChoice row.
    this(nameResourceID, userSettings, SettingType.SingleChoice);
    settings = list;
    this.promptResourceId = promptResourceId;
  }

  public SettingType getSettingType() {
    return settingType;
  }

  public Integer getNameResourceID() {
    return nameResourceID;
  }

  public List<T> getSettings() {
    return settings;
  }

  public int getPromptResourceId() {
    return promptResourceId;
  }

  public abstract T getSelectedValue();

  /**
   * Default does nothing, so a subclass that does not override it ignores selections.
   */
  public void selectValue(int itemIndex) {
  }
}
