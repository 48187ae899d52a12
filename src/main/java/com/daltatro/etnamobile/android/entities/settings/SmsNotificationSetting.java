/*
 * Notification setting fixed to the Sms channel. The caller supplies the event type, so one
 * instance per event covers SMS notifications.
 */
package com.daltatro.etnamobile.android.entities.settings;

import com.daltatro.etnamobile.android.entities.enums.NotificationChannelType;
import com.daltatro.etnamobile.android.entities.enums.NotificationEventType;

public class SmsNotificationSetting extends NotificationSetting {

  public SmsNotificationSetting(UserSettings userSettings, Integer nameResourceID, NotificationEventType type) {
    super(userSettings, nameResourceID, NotificationChannelType.Sms, type);
  }
}
