/*
 * Adds login type, theme, quote flash mode and per-channel notification preferences on top of
 * UserSettings. NotificationSettings keeps one NotificationInfo per channel and event type, and it
 * can compare itself with another set to find the entries that differ. updateSettings copies the
 * extended fields only when the source is also extended, and it deep-copies the notification list.
 * migrateFormat rewrites an older stored text form in which the skip-verify flags were booleans.
 */
package com.daltatro.etnamobile.android.entities.settings;

import com.daltatro.etnamobile.android.entities.NotificationInfo;
import com.daltatro.etnamobile.android.entities.enums.LoginType;
import com.daltatro.etnamobile.android.entities.enums.NotificationChannelType;
import com.daltatro.etnamobile.android.entities.enums.NotificationEventType;
import com.daltatro.etnamobile.android.entities.enums.QuoteFlashMode;
import com.daltatro.etnamobile.android.entities.enums.Theme;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;

import java.util.ArrayList;
import java.util.List;

public class ExtendedUserSettings extends UserSettings {

  private LoginType login_Type;
  private Theme theme_;
  private QuoteFlashMode quote_Flash_Mode;
  private NotificationSettings notificationSettings;

  /**
   * Plain text replacement, so it only matches the exact form with no space after the colon. For
   * example, "SkipVerifyCancelOrder":true becomes "SkipVerifyCancelOrder":"DoNotShow", while the
   * order and closing-position flags become "ShowIfAnError" when true; any of the three becomes
   * "Show" when false.
   */
  public static String migrateFormat(String fromPreference) {
    return
      fromPreference.replace("\"SkipVerifyOrder\":true", "\"SkipVerifyOrder\":\"ShowIfAnError\"").
        replace("\"SkipVerifyCancelOrder\":true", "\"SkipVerifyCancelOrder\":\"DoNotShow\"").
        replace("\"SkipVerifyClosingPosition\":true", "\"SkipVerifyClosingPosition\":\"ShowIfAnError\"").
        replace("\"SkipVerifyOrder\":false", "\"SkipVerifyOrder\":\"Show\"").
        replace("\"SkipVerifyCancelOrder\":false", "\"SkipVerifyCancelOrder\":\"Show\"").
        replace("\"SkipVerifyClosingPosition\":false", "\"SkipVerifyClosingPosition\":\"Show\"");
  }

  public static class NotificationSettings {
    private List<NotificationInfo> notificationInfoList = new ArrayList<>();
    /**
     * Transient, so it is left out of Java serialization, and it is reused as the return value of
     * checkDifference.
     */
    private transient List<NotificationInfo> changed = new ArrayList<>();

    public NotificationSettings() {
    }

    /**
     * Copies each entry, so editing this copy's entries does not change the source's entries.
     */
    public NotificationSettings(NotificationSettings notificationSettings) {
      this();
      update(notificationSettings.getNotificationInfoList());
    }

    /**
     * Replaces the whole list with copies; notificationInfos must not be null.
     */
    public void update(final List<NotificationInfo> notificationInfos) {
      notificationInfoList.clear();
      for (NotificationInfo notificationInfo : notificationInfos) notificationInfoList.add(new NotificationInfo(notificationInfo));
    }

    /**
     * Replaces the entry with the same channel and event type, or appends when there is none; it
     * stores the given instance itself, unlike the list form of update, which stores copies.
     */
    public void update(final NotificationInfo notificationInfo) {
      if (notificationInfo == null) return;
      NotificationInfo existing = getBy(notificationInfo.getChannel(), notificationInfo.getNotificationType());
      notificationInfoList.remove(existing);
      notificationInfoList.add(notificationInfo);
    }

    /**
     * Returns the reused changed list, so each call clears the previous result. A null argument
     * gives an empty list, and a size mismatch returns this object's own full list without filling
     * changed. Otherwise, for each of that's entries that is not equal to this object's entry for
     * the same channel and type, this object's entry is collected; it is null when this object has
     * none.
     */
    public List<NotificationInfo> checkDifference(NotificationSettings that) {
      changed.clear();
      if (that == null) return changed;
      if (that.notificationInfoList.size() != notificationInfoList.size()) return notificationInfoList;
      for (NotificationInfo thatInfo : that.getNotificationInfoList()) {
        NotificationInfo thisInfo = getBy(thatInfo.getChannel(), thatInfo.getNotificationType());
        if (!thatInfo.equals(thisInfo)) changed.add(thisInfo);
      }
      return changed;
    }

    public List<NotificationInfo> getNotificationInfoList() {
      return notificationInfoList;
    }

    public List<NotificationInfo> getChanged() {
      return changed;
    }

    /**
     * Linear scan matching channel and event type by identity; it returns the first match, or null
     * when there is none.
     */
    public NotificationInfo getBy(NotificationChannelType channel, NotificationEventType type) {
      for (NotificationInfo notificationInfo : notificationInfoList) {
        if (notificationInfo.getChannel() == channel && notificationInfo.getNotificationType() == type) {
          return notificationInfo;
        }
      }
      return null;
    }
  }

  /**
   * Defaults: automatic login, the theme stored in the user defaults, font-based quote flashing
   * and an empty notification set.
   */
  public ExtendedUserSettings() {
    this.login_Type = LoginType.AUTO;
    this.theme_ = AccountInfoStoreManager.getUserDefaultsEx().getTheme();
    this.quote_Flash_Mode = QuoteFlashMode.FONT;

    notificationSettings = new NotificationSettings();
  }

  /**
   * This constructor itself assigns none of the extended fields; they are set only if the
   * superclass constructor does it.
   */
  public ExtendedUserSettings(UserSettings userSettings) {
    super(userSettings);
  }

  @Override
  public void updateSettings(UserSettings userSettings) {
    super.updateSettings(userSettings);
    if (userSettings instanceof ExtendedUserSettings) {
      this.login_Type = ((ExtendedUserSettings) userSettings).login_Type;
      this.theme_ = ((ExtendedUserSettings) userSettings).theme_;
      this.quote_Flash_Mode = ((ExtendedUserSettings) userSettings).quote_Flash_Mode;
      // A non-extended source leaves all four extended fields unchanged; an extended source gets
      // its notifications copied entry by entry, so later edits on either side stay separate.
      this.notificationSettings = new NotificationSettings(((ExtendedUserSettings) userSettings).getNotificationSettings());
    }
  }


  public LoginType getLoginType() {
    return login_Type;
  }

  public void setLoginType(LoginType loginType) {
    this.login_Type = loginType;
  }


  public Theme getTheme() {
    return theme_;
  }

  public void setTheme(Theme theme) {
    this.theme_ = theme;
  }


  public QuoteFlashMode getQuoteFlashMode() {
    return quote_Flash_Mode;
  }

  public void setQuoteFlashMode(QuoteFlashMode quoteFlashMode) {
    this.quote_Flash_Mode = quoteFlashMode;
  }


  public NotificationSettings getNotificationSettings() {
    return notificationSettings;
  }
}
