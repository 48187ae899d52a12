/*
 * Keeps the current user's settings in memory, seeds them from the locally stored copy, fills them
 * from server replies and pushes local edits back to the server. request() creates the buffer and
 * sends the settings and notification-subscription requests, and processEvent() merges the replies
 * into the buffer and rebroadcasts it to internal listeners as USER_SETTINGS_UPDATE_INTERNAL.
 * updateUserSettings() sends one update per changed notification entry, sends the plain settings
 * only when they differ, and always saves the full settings locally. While the buffer is null,
 * which is the case before request() and after clearData(), replies and edits are ignored.
 */
package com.daltatro.etnamobile.android.managers.datamanagers.impl;

import android.content.Context;

import com.daltatro.etnamobile.android.UserDefaultsEx;
import com.daltatro.etnamobile.android.entities.NotificationInfo;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.UpdateNotificationSubscriptionOperation;
import com.daltatro.etnamobile.android.entities.operations.UpdateSettingsOperation;
import com.daltatro.etnamobile.android.entities.operations.UserOperation;
import com.daltatro.etnamobile.android.entities.responses.GetNotificationSubscriptionsResponse;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.entities.responses.StringResponse;
import com.daltatro.etnamobile.android.entities.responses.UpdateNotificationSubscriptionResponse;
import com.daltatro.etnamobile.android.entities.settings.ExtendedUserSettings;
import com.daltatro.etnamobile.android.entities.settings.UserSettings;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.InternalMessagingManagerImpl;
import com.daltatro.etnamobile.android.managers.datamanagers.SessionData;
import com.daltatro.etnamobile.android.managers.datamanagers.SettingsData;
import com.daltatro.etnamobile.android.messaging.messages.rest.GetNotificationSubscriptionsMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.GetSettingsMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.UpdateNotificationSubscriptionMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.UpdateSettingsMessage;
import com.daltatro.etnamobile.android.utils.JsonUtils;
import com.daltatro.etnamobile.android.utils.Logger;

import java.util.List;

/**
 * Impl clas for Settings storages
 */
public class SettingsDataManager implements SettingsData {

    /**
     * User settings buffer
     */
    private ExtendedUserSettings mUserSettings;

    /**
     * associated session data manager
     */
    private SessionData sessionData;

    /**
     * default ctor
     * @param aSessionData session data manager
     */
    public SettingsDataManager(SessionData aSessionData) {
        sessionData = aSessionData;
        mUserSettings = null;
    }

    @Override
    public void clearData() {
        // Resetting the buffer to null makes the next request() or requestUserSettings() fetch
        // everything again, and makes processEvent and updateUserSettings ignore input until then.
        mUserSettings = null;
    }

    @Override
    public void processEvent(Response response) {
        // Replies that arrive before request() or after clearData() are dropped, because there is
        // no buffer to merge them into.
        if (mUserSettings == null) {
            return;
        }
        switch (response.getResponseType()) {
            case GET_USER_SETTINGS: {
                // The reply carries raw JSON text, which is parsed here.
                String settingsJson = ((StringResponse) response).getResult();

                UserSettings
                        newSettings = JsonUtils.readObject(settingsJson, UserSettings.class);

                // A null parse result is handled as the older format: the JSON is rewritten by
                // migrateFormat and parsed once more, and whatever that yields, null included,
                // goes to updateSettings.
                if (newSettings == null) {
                    newSettings = JsonUtils.readObject(ExtendedUserSettings.migrateFormat(settingsJson), UserSettings.class);
                    // debug message
                    Logger.printToLog("SKIP", "migrateFormat success? "+ (newSettings != null));
                }

                mUserSettings.updateSettings(newSettings);
                InternalMessagingManagerImpl.getInstance().notifyListeners(
                        new Response<UserSettings>(mUserSettings, ResponseType.USER_SETTINGS_UPDATE_INTERNAL));
                break;
            }
            case GET_NOTIFICATION_SUBSCRIPTIONS: {
                List<NotificationInfo> infos = ((GetNotificationSubscriptionsResponse) response).getResult();
                // The fetched subscription list is merged into the notification part of the
                // buffer.
                mUserSettings.getNotificationSettings().update(infos);
                InternalMessagingManagerImpl.getInstance().notifyListeners(
                        new Response<UserSettings>(mUserSettings, ResponseType.USER_SETTINGS_UPDATE_INTERNAL));
            } break;
            case UPDATE_NOTIFICATION_SUBSCRIPTION: {
                UpdateNotificationSubscriptionResponse resp = (UpdateNotificationSubscriptionResponse) response;
                // Unlike the two fetch replies, a single subscription-update reply changes the
                // buffer without notifying listeners.
                mUserSettings.getNotificationSettings().update(resp.getResult());
            } break;
        }
    }

    /**
     * request Data
     * @return true if data should be requested, false if data is already requested or received
     */
    public boolean request() {
        // The null buffer doubles as the "not yet requested" flag, so the two server requests go
        // out once per clearData() cycle.
        if (mUserSettings == null) {
            mUserSettings = new ExtendedUserSettings();
            // start from the stored settings
            mUserSettings.updateSettings(AccountInfoStoreManager.getUserSettings());
            // Both requests share one operation built from the session ticket and user id.
            UserOperation op = new UserOperation(sessionData.getTicket(), sessionData.getUserId());
            DataManager.getInstance().sendMessage(new GetSettingsMessage(op));
            DataManager.getInstance().sendMessage(new GetNotificationSubscriptionsMessage(op));
            return true;
        }
        return false;
    }

    @Override
    public void requestUserSettings() {
        // If data was already requested, the current buffer is rebroadcast at once; otherwise
        // listeners hear from processEvent when the replies arrive.
        if (!request()) {
            // data is known, just update
            Response<UserSettings>
                    refreshedResponse = new Response<UserSettings>(mUserSettings, ResponseType.USER_SETTINGS_UPDATE_INTERNAL);
            InternalMessagingManagerImpl.getInstance().notifyListeners(refreshedResponse);
        }
    }

    @Override
    public void updateUserSettings(Context context, UserSettings settings, UserDefaultsEx defaults) {
        if (mUserSettings == null) {
            return;
        }
        // Callers must pass an ExtendedUserSettings, or this cast throws ClassCastException.
        ExtendedUserSettings extended = (ExtendedUserSettings) settings;
        // Notification changes are found before updateSettings below, because they are compared
        // against the buffer's old notification state.
        updateNotificationSettings(extended.getNotificationSettings());

        UserSettings plainSettings = new UserSettings(settings);

        // The difference is taken before the buffer is overwritten; after updateSettings the
        // comparison would be against the new values.
        boolean result = plainSettings.checkDifference(mUserSettings);

        mUserSettings.updateSettings(settings);

        // The full extended settings are saved locally even when nothing differs from the buffer.
        AccountInfoStoreManager.saveUserSettings(context, extended, defaults);

        if (result) {
            DataManager.getInstance().sendMessage(new UpdateSettingsMessage(
                    new UpdateSettingsOperation(
                            sessionData.getTicket(),
                            sessionData.getUserId(),
                            plainSettings)));
        }
    }

    /**
     * Sends one UpdateNotificationSubscriptionMessage per changed entry, and nothing for an empty
     * change list; the ticket and user id are read once and reused for each message.
     */
    private void updateNotificationSettings(ExtendedUserSettings.NotificationSettings settings) {
        List<NotificationInfo> changed = settings.checkDifference(mUserSettings.getNotificationSettings());
        Logger.printToLog("updateNotificationSettings: changed="+changed);
        if (!changed.isEmpty()) {
            final String ticket = sessionData.getTicket();
            final long userId = sessionData.getUserId();
            for (NotificationInfo info : changed) {
                DataManager.getInstance().sendMessage(new UpdateNotificationSubscriptionMessage(
                        new UpdateNotificationSubscriptionOperation(ticket, userId, info)));
            }
        }
    }

    @Override
    public void initResources(Context context) {
    }
}
