/*
 * Plain JUnit test of TraderLifecycleHandler without Robolectric. Each delegate callback appends a
 * letter, so the order of background (B) and foreground (F) calls can be checked as a string.
 */
package com.daltatro.etnamobile.android.session;

import android.content.ComponentCallbacks2;

import com.daltatro.etnamobile.android.TraderLifecycleDelegate;
import com.daltatro.etnamobile.android.TraderLifecycleHandler;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TraderLifecycleHandlerTest {

    @Test
    public void onlyHiddenUiIsBackgroundAndOnlyTheFirstResumeAfterItIsForeground() {
        StringBuilder calls = new StringBuilder();
        TraderLifecycleHandler handler = new TraderLifecycleHandler(new TraderLifecycleDelegate() {
            @Override
            public void onAppBackgrounded() {
                calls.append("B");
            }

            @Override
            public void onAppForegrounded() {
                calls.append("F");
            }
        });
        // A resume with no earlier background call and a RUNNING_LOW trim both produce no
        // callback.
        handler.onActivityResumed(null);
        handler.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertEquals("", calls.toString());
        // UI_HIDDEN gives B and the first resume after it gives F; the second resume adds nothing,
        // so the result is exactly "BF". A null activity is enough for these paths.
        handler.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        handler.onActivityResumed(null);
        handler.onActivityResumed(null);
        assertEquals("BF", calls.toString());
    }
}
