/*
 * Holds one notification subscription as a value. The copy constructor clones all three fields,
 * and only the state can change afterwards. Equality and hashing both use channel, event type and
 * state.
 */
package com.daltatro.etnamobile.android.entities;

import com.daltatro.etnamobile.android.entities.enums.NotificationChannelType;
import com.daltatro.etnamobile.android.entities.enums.NotificationEventType;
import com.daltatro.etnamobile.android.entities.enums.NotificationState;

import java.io.Serializable;

/**
 * The user's subscription to one notification event on one channel.
 */
public class NotificationInfo implements Serializable {
    private NotificationChannelType channel;
    private NotificationEventType notificationType;
    private NotificationState state;

    /**
     * Copies the three references; a null other throws NullPointerException on the first field
     * read.
     */
    public NotificationInfo(NotificationInfo other) {
        this.channel = other.channel;
        this.notificationType = other.notificationType;
        this.state = other.state;
    }

    public NotificationChannelType getChannel() {
        return channel;
    }

    public NotificationEventType getNotificationType() {
        return notificationType;
    }

    public NotificationState getState() {
        return state;
    }

    public void setState(NotificationState state) {
        this.state = state;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NotificationInfo)) {
            return false;
        }
        NotificationInfo other = (NotificationInfo) o;
        // Enum fields compare by identity, so == is exact. Because state takes part in equality, a
        // copy whose state is changed with setState no longer equals its source.
        return channel == other.channel && notificationType == other.notificationType && state == other.state;
    }

    @Override
    public int hashCode() {
        // A null field hashes as 0, in line with equals treating two null fields as equal.
        int result = channel != null ? channel.hashCode() : 0;
        result = 31 * result + (notificationType != null ? notificationType.hashCode() : 0);
        return 31 * result + (state != null ? state.hashCode() : 0);
    }
}
