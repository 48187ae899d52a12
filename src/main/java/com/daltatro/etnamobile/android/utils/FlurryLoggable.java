package com.daltatro.etnamobile.android.utils;

import android.content.Context;

import java.util.Map;

/**
 * Something that can describe itself as Flurry event parameters.
 */
public interface FlurryLoggable {
    Map<String, String> getDetailsMap(Context context);
}
