/*
 * Notification setting fixed to the Push channel. The caller supplies the event type per instance,
 * so this one class covers every push event.
 */
package com.daltatro.etnamobile.android.entities.settings;

import com.daltatro.etnamobile.android.entities.enums.NotificationChannelType;
import com.daltatro.etnamobile.android.entities.enums.NotificationEventType;

public class PushNotificationSetting extends NotificationSetting {

  public PushNotificationSetting(UserSettings userSettings, Integer nameResourceID, NotificationEventType type) {
    super(userSettings, nameResourceID, NotificationChannelType.Push, type);
  }
}
