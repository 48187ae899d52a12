// Stand-in for the Flurry analytics SDK: events and errors stay on the device, in the log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    /**
     * Unless this is set, every call here does nothing; in the Flurry SDK this flag only quiets
     * its log.
     */
    private static boolean logEnabled;
    private static String userId;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, String apiKey) {
        log("init: " + apiKey);
    }

    public static void setUserId(String id) {
        userId = id;
        log("user: " + id);
    }

    public static void logEvent(String event) {
        log("event: " + event + " (user " + userId + ")");
    }

    public static void onError(String errorId, String message, String errorClass) {
        log("error: " + errorId + ": " + message + " (" + errorClass + ")");
    }

    public static void onError(String errorId, String message, Throwable exception) {
        if (logEnabled) {
            Log.e(TAG, "error: " + errorId + ": " + message, exception);
        }
    }

    private static void log(String text) {
        if (logEnabled) {
            Log.i(TAG, text);
        }
    }
}
