/*
 * Callback contract for app-wide moves between background and foreground, which TraderApplication
 * implements.
 */
package com.daltatro.etnamobile.android;

public interface TraderLifecycleDelegate {
    void onAppBackgrounded();

    void onAppForegrounded();
}
