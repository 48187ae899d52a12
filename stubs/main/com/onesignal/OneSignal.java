// Stand-in for the OneSignal push SDK: no push service; the player id is generated and kept on the
// device, and a run or test hands a notification to the app through deliver().
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class OneSignal {
    private static final String TAG = "OneSignal";
    private static Context appContext;
    private static NotificationReceivedHandler receivedHandler;
    private static String playerId;

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static void idsAvailable(IdsAvailableHandler handler) {
        // The handler runs before this returns, with a null registration id; the OneSignal SDK
        // calls it once its server answers.
        handler.idsAvailable(getPlayerId(), null);
    }

    /** The one entry through which a notification reaches the app's received handler. */
    public static void deliver(OSNotification notification) {
        Log.i(TAG, "notification delivered: " + notification.payload.title);
        if (receivedHandler != null) {
            receivedHandler.notificationReceived(notification);
        }
    }

    private static synchronized String getPlayerId() {
        if (playerId == null) {
            SharedPreferences preferences = appContext == null ? null
                    : appContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
            playerId = preferences == null ? null : preferences.getString("playerId", null);
            if (playerId == null) {
                playerId = UUID.randomUUID().toString();
                if (preferences != null) {
                    preferences.edit().putString("playerId", playerId).apply();
                }
            }
        }
        return playerId;
    }

    public enum OSInFocusDisplayOption {
        None
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String playerId, String registrationId);
    }

    public static class Builder {
        private final Context context;
        private NotificationReceivedHandler handler;

        Builder(Context context) {
            this.context = context;
        }

        /**
         * Ignored here; the OneSignal SDK uses it to choose how a push shows while the app is
         * open.
         */
        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            this.handler = handler;
            return this;
        }

        public void init() {
            appContext = context.getApplicationContext();
            receivedHandler = handler;
        }
    }
}
