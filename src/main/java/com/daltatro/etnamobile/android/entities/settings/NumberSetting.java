package com.daltatro.etnamobile.android.entities.settings;

/**
 * Number picker row. selectValue receives the picked value itself, not a list index.
 */
public abstract class NumberSetting extends Setting<Integer> {

  private int minValue;
  private int maxValue;

  /**
   * The range starts at 1.
   */
  public NumberSetting(UserSettings userSettings, Integer nameResourceID, int promptResourceId, int maxValue) {
    this(userSettings, nameResourceID, promptResourceId, 1, maxValue);
  }

  public NumberSetting(UserSettings userSettings, Integer nameResourceID, int promptResourceId, int minValue, int maxValue) {
    super(userSettings, nameResourceID, promptResourceId, null);
    this.settingType = SettingType.Number;
    this.minValue = minValue;
    this.maxValue = maxValue;
  }

  public int getMinValue() {
    return minValue;
  }

  public int getMaxValue() {
    return maxValue;
  }
}
