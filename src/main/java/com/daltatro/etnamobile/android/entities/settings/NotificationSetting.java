/*
 * A checkbox setting tied to a single channel and event-type pair in the extended settings'
 * notification list. Checking it marks that entry active, and unchecking it marks the entry
 * suspended. It requires the backing UserSettings to be an ExtendedUserSettings, because both
 * methods cast it.
 */
package com.daltatro.etnamobile.android.entities.settings;

import com.daltatro.etnamobile.android.entities.NotificationInfo;
import com.daltatro.etnamobile.android.entities.enums.NotificationChannelType;
import com.daltatro.etnamobile.android.entities.enums.NotificationEventType;
import com.daltatro.etnamobile.android.entities.enums.NotificationState;

public class NotificationSetting extends BooleanSetting {
  private NotificationChannelType channel;
  private NotificationEventType type;

  public NotificationSetting(UserSettings userSettings ,Integer nameResourceID, NotificationChannelType channel, NotificationEventType type) {
    super(userSettings,nameResourceID);
    this.channel = channel;
    this.type = type;
  }

  @Override
  public void onCheck(boolean checked) {
    // When no entry exists for this pair, the check is ignored instead of creating one.
    NotificationInfo ni = ((ExtendedUserSettings)userSettings).getNotificationSettings().getBy(channel, type);
    if (ni == null) return;
    ni.setState(checked ? NotificationState.active : NotificationState.suspended);
  }

  @Override
  public boolean isChecked() {
    NotificationInfo ni = ((ExtendedUserSettings)userSettings).getNotificationSettings().getBy(channel, type);
    // A missing entry reads as unchecked, so the box shows off until the server's list includes
    // this pair.
    return ni != null && ni.getState().isActive();
  }
}
