package com.daltatro.etnamobile.android.entities.operations;

import com.daltatro.etnamobile.android.entities.settings.UserSettings;

/**
 * Sends the trading settings that the server keeps; callers pass a plain UserSettings copy so the
 * device-only fields of ExtendedUserSettings stay out.
 */
public class UpdateSettingsOperation extends UserOperation {
    private UserSettings settings;

    public UpdateSettingsOperation(String ticket, long userId, UserSettings settings) {
        super(ticket, userId);
        this.settings = settings;
    }
}
