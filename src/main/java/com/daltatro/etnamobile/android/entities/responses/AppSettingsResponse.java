/*
 * Response whose result is the application settings, as an AppSettings object.
 */
package com.daltatro.etnamobile.android.entities.responses;

import com.daltatro.etnamobile.android.entities.AppSettings;

public class AppSettingsResponse extends Response<AppSettings> {
}
