/*
 * Signs in a PIN user through LoginActivity and EnterPinActivity and checks the posts the stub
 * server records for the login. It then sends the main screen through the host's background and
 * foreground lifecycle calls and reads the app's private "logs" directory. There it expects one
 * log file per part of the session, named for the login, with the password and PIN masked.
 */
package com.daltatro.etnamobile.android.session;

import android.app.Instrumentation;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.os.Looper;

import com.daltatro.etnamobile.android.AppRun;
import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.EnterPinActivity;
import com.daltatro.etnamobile.android.activity.LoginActivity;
import com.daltatro.etnamobile.android.activity.TabsSwipeActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {

    @Test
    public void eventLogFilePerSessionMaskedKeptWhenUploadFailsAndSlackPostsSent() throws Exception {
        StubServer server = AppRun.server();
        LoginActivity login = AppRun.loginScreen();
        AppRun.typeCredentials(login, "pinuser", "pinuser1");
        EnterPinActivity pin = AppRun.next(login, EnterPinActivity.class, 20000);
        // The four buttons enter the PIN 1234.
        for (int button : new int[]{R.id.button1, R.id.button2, R.id.button3, R.id.button4}) {
            pin.findViewById(button).performClick();
        }
        TabsSwipeActivity main = AppRun.next(login, TabsSwipeActivity.class, 20000);
        // At this point only the login post exists; the lifecycle steps below must add exactly two
        // more.
        assertTrue(AppRun.waitFor(() -> server.slackPosts().size() == 1, 10000));
        assertEquals("*Action*: LOGIN; *Project*: Trader; *Login*: pinuser; *App version*: 3.23.25",
                server.slackPosts().get(0));

        // In the background the log file is closed; back in front the next entry begins a new one,
        // after trying to upload the closed one (the log store can't be reached from here).
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // The order follows the host: pause, stop, then TRIM_MEMORY_UI_HIDDEN, which
        // TraderLifecycleHandlerTest shows is the only trim level treated as going to the
        // background.
        host.callActivityOnPause(main);
        host.callActivityOnStop(main);
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        // Idling the main looper and then the app gives queued background work, including the
        // upload attempt, time to run before the screen returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        AppRun.idle(1100);
        // Restart, start and resume bring the screen back; the first resume after the hidden-UI
        // trim counts as the return to the foreground.
        host.callActivityOnRestart(main);
        host.callActivityOnStart(main);
        host.callActivityOnResume(main);
        // Three posts: LOGIN, then APPLICATION_MINIMIZED, then APPLICATION_MAXIMIZED, in that
        // order.
        assertTrue(AppRun.waitFor(() -> server.slackPosts().size() == 3, 10000));
        assertTrue(server.slackPosts().get(1).startsWith("*Action*: APPLICATION_MINIMIZED;"));
        assertTrue(server.slackPosts().get(2).startsWith("*Action*: APPLICATION_MAXIMIZED;"));

        File[] logs = main.getDir("logs", Context.MODE_PRIVATE).listFiles();
        // Two files: the one closed on going to the background, kept because its upload failed,
        // and the one started on return.
        assertEquals(2, logs.length);
        StringBuilder all = new StringBuilder();
        for (File file : logs) {
            // The file contents are joined so that the checks below pass no matter which file
            // holds each entry.
            assertTrue(file.getName().endsWith("_pinuser.txt"));
            all.append(new String(Files.readAllBytes(file.toPath())));
        }
        assertTrue(all.toString().contains("Operation: login"));
        assertTrue(all.toString().contains("\"password\":\"******\""));
        assertTrue(all.toString().contains("\"pin\":\"****\""));
        // The plain password must appear in neither file, only its masked form.
        assertFalse(all.toString().contains("pinuser1"));
    }
}
