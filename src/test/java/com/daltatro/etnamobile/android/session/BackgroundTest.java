/*
 * Checks against AppRun's server that sending the app to the background closes both of its streams
 * and records a minimized audit event, and that bringing it back reopens them and records a
 * maximized event without a new sign-in. The host's lifecycle calls are made by hand in the order
 * Android makes them: pause, stop and trim memory on the way out; restart, start and resume on the
 * way back.
 */
package com.daltatro.etnamobile.android.session;

import android.app.Instrumentation;
import android.content.ComponentCallbacks2;
import android.view.View;

import com.daltatro.etnamobile.android.AppRun;
import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.TabsSwipeActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    @Test
    public void backgroundClosesStreamsAndForegroundReopensThemInTheSameSession() throws Exception {
        StubServer server = AppRun.server();
        TabsSwipeActivity main = AppRun.signIn("trader", "trader1");
        // Once signed in, the app holds two streams open.
        assertTrue(AppRun.waitFor(() -> server.openStreams() == 2, 10000));

        // The host hides the app's UI: the screen stops and the app is told to trim memory.
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(main);
        host.callActivityOnStop(main);
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        // Waits both for the streams to drop and for the audit entry; the exact one-entry list
        // shows that nothing else was logged.
        assertTrue(AppRun.waitFor(() -> server.openStreams() == 0 && !server.audit("trader").isEmpty(), 10000));
        assertEquals(Arrays.asList("MOBILE_APPLICATION_MINIMAZED"), server.audit("trader"));

        host.callActivityOnRestart(main);
        host.callActivityOnStart(main);
        host.callActivityOnResume(main);
        // Exactly two audit entries, so coming back logged one event.
        assertTrue(AppRun.waitFor(() -> server.openStreams() == 2 && server.audit("trader").size() == 2, 10000));
        assertEquals("MOBILE_APPLICATION_MAXIMAZED", server.audit("trader").get(1));
        // The connecting label hides once the streams are back.
        assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.connectingLabel).getVisibility() == View.GONE, 5000));
        assertFalse(main.isFinishing());
        // No activity was started, so the app did not fall back to the login screen.
        assertNull(shadowOf(main).peekNextStartedActivity());
    }
}
