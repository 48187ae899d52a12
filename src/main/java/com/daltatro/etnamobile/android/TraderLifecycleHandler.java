/*
 * Turns process-wide signals into background and foreground events for the delegate. onTrimMemory
 * at TRIM_MEMORY_UI_HIDDEN sets the flag and reports a background. The next onActivityResumed
 * clears the flag and reports a foreground. Only these two callbacks act, and the rest are left
 * empty. Neither event arrives unless the handler is registered with the Application both as
 * activity lifecycle callbacks and as component callbacks.
 */
package com.daltatro.etnamobile.android;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Tells the delegate when the app's UI is hidden (background) and when an activity resumes after
 * that (foreground). The first launch is not reported as a foreground.
 */
public class TraderLifecycleHandler implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    private final TraderLifecycleDelegate delegate;
    /**
     * Only the UI-hidden signal sets this, so moving between screens inside the app never sets it
     * and never produces a foreground event.
     */
    private boolean appInBackground = false;

    public TraderLifecycleHandler(TraderLifecycleDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The flag is cleared before the delegate is called, so a second resume before the next
        // hide, for example when another screen opens, reports nothing.
        if (appInBackground) {
            appInBackground = false;
            delegate.onAppForegrounded();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        // Other trim levels are ignored. Each UI-hidden signal reports a background, even when the
        // flag is already set.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            appInBackground = true;
            delegate.onAppBackgrounded();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
}
