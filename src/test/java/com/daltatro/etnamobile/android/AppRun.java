package com.daltatro.etnamobile.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.daltatro.etnamobile.android.activity.LoginActivity;
import com.daltatro.etnamobile.android.activity.TabsSwipeActivity;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.messaging.WebSocketSendingManager;
import com.daltatro.etnamobile.android.views.EditTextWithClearOption;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import stubserver.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its users do: the stand-in server on the address the app's environments name,
 * the app started by the host (Robolectric), and the main looper driven while replies arrive.
 */
public final class AppRun {

    public static final int PORT = 18080;
    private static StubServer server;

    private AppRun() {
    }

    /** The stand-in server of this test JVM (each test class runs in a JVM of its own). */
    public static StubServer server() throws Exception {
        if (server == null) {
            server = StubServer.start(PORT);
        }
        ShadowLog.stream = System.out;
        // Spinners select as on a device (listener on layout, none for position -1), not at once.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        return server;
    }

    /** Idles the main looper, letting other threads work, until the condition holds or the time is up. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** Lets the app work for a while (replies, streams, timers). */
    public static void idle(long millis) {
        waitFor(() -> false, millis);
    }

    /** Waits for the activity to start one of the given class and starts it as the host would. */
    public static <T extends Activity> T next(Activity from, Class<T> cls, long millis) {
        assertTrue("no " + cls.getSimpleName() + " started", waitFor(() -> {
            Intent intent = shadowOf(from).peekNextStartedActivity();
            return intent != null && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(cls.getName());
        }, millis));
        Intent intent = shadowOf(from).getNextStartedActivity();
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        return controller.get();
    }

    public static LoginActivity loginScreen() throws Exception {
        server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle(500);
        return login;
    }

    /** Fills the login form and presses the sign-in button. */
    public static void typeCredentials(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.LoginTextbox)).setText(user);
        ((EditText) login.findViewById(R.id.PasswordTextbox)).setText(password);
        login.findViewById(R.id.LoginButton).performClick();
    }

    /** Signs in from the launcher and returns the main screen once its tabs are there. */
    public static TabsSwipeActivity signIn(String user, String password) throws Exception {
        LoginActivity login = loginScreen();
        typeCredentials(login, user, password);
        TabsSwipeActivity main = next(login, TabsSwipeActivity.class, 20000);
        assertTrue(waitFor(() -> tabs(main).getTabCount() > 0, 10000));
        idle(1000);
        return main;
    }

    public static TabLayout tabs(Activity main) {
        return main.findViewById(R.id.sliding_tabs);
    }

    /** Selects the main tab with the given title (case-insensitive) and lets it load. */
    public static void selectTab(Activity main, String title) {
        TabLayout tabs = tabs(main);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            if (tab.getText() != null && tab.getText().toString().equalsIgnoreCase(title)) {
                tab.select();
                idle(1000);
                return;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    public static String text(View root, int id) {
        View view = root.findViewById(id);
        assertNotNull(view);
        return ((TextView) view).getText().toString();
    }

    /** The live activity of the given class, e.g. the main screen after the app recreated it. */
    public static <T extends Activity> T current(Class<T> cls) {
        for (Stage stage : new Stage[] {Stage.RESUMED, Stage.PAUSED, Stage.STOPPED, Stage.CREATED}) {
            for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
                if (cls.isInstance(a)) {
                    return cls.cast(a);
                }
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /**
     * Destroys the activities a test left open, as the system would, for an @After: the main screen
     * keeps its tabs in a static list until it is destroyed, so a second sign-in would double them.
     * The process-wide singletons go too, as when the process ends: the application's receiver
     * leaves the broadcast manager (else every reply reaches each earlier test's application as
     * well) and the data manager, with its streams and pending requests, is dropped.
     */
    public static void closeActivities() {
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        Map<BroadcastReceiver, ?> receivers = ReflectionHelpers.getField(broadcasts, "mReceivers");
        for (BroadcastReceiver receiver : new ArrayList<>(receivers.keySet())) {
            broadcasts.unregisterReceiver(receiver);
        }
        for (WebSocketSendingManager streamer : DataManager.getInstance().getStreamManagers().values()) {
            streamer.disconnect();
        }
        ReflectionHelpers.setStaticField(DataManager.class, "instance", null);
        for (Stage stage : new Stage[] {Stage.RESUMED, Stage.PAUSED, Stage.STARTED, Stage.STOPPED, Stage.CREATED}) {
            for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
                ActivityController<?> c = ReflectionHelpers.getField(shadowOf(a), "controller");
                if (stage == Stage.RESUMED) {
                    c.pause();
                }
                if (stage == Stage.RESUMED || stage == Stage.PAUSED || stage == Stage.STARTED) {
                    c.stop();
                }
                c.destroy();
            }
        }
    }

    /** The view of the main-screen tab (or other fragment) of the given class. */
    public static View fragmentView(FragmentActivity activity, Class<? extends Fragment> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** Types into a search box and returns the result list it drops down. */
    public static ListView search(View root, String text) {
        EditTextWithClearOption box = root.findViewById(R.id.searchView);
        box.setText(text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(waitFor(() -> box.isPopupShowing() && box.getAdapter().getCount() > 0, 5000));
        ListView list = ((ListPopupWindow) ReflectionHelpers.getField(box, "mPopup")).getListView();
        assertTrue(waitFor(() -> list.getChildCount() > 0, 2000));
        return list;
    }
}
