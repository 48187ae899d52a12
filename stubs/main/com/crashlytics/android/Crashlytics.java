// Stand-in for the Crashlytics crash-report kit: nothing is sent; crashes stay in the device log.
package com.crashlytics.android;

public class Crashlytics {
}
