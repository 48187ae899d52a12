/*
 * Requests the user's settings and pushes updated settings, given a Context and a UserDefaultsEx.
 */
package com.daltatro.etnamobile.android.managers.datamanagers;

import android.content.Context;

import com.daltatro.etnamobile.android.UserDefaultsEx;
import com.daltatro.etnamobile.android.entities.settings.UserSettings;

public interface SettingsData extends BaseData {

    void requestUserSettings();

    void updateUserSettings(Context context, UserSettings userSettings, UserDefaultsEx userDefaultsEx);
}
