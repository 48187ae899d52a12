package com.daltatro.etnamobile.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltatro.etnamobile.android.activity.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import stubserver.StubServer;

/**
 * Starts the app the way its host does, outside the test run (`mvn test -Dtest=StartApp`): the stand-in
 * server unless one is listening, the Application and the launcher activity, the main looper; then saves
 * a screenshot of what shows (-Dscreenshot=..., default target/start.png) and prints the screen's texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** Runs before Robolectric creates the Application, whose start asks the server for its address. */
    @BeforeClass
    public static void serverUnlessListening() throws Exception {
        try (Socket listening = new Socket("127.0.0.1", AppRun.PORT)) {
            System.out.println("A server listens on port " + AppRun.PORT);
        } catch (IOException none) {
            StubServer.start(AppRun.PORT);
        }
    }

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppRun.idle(3000);

        View screen = login.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        String file = System.getProperty("screenshot", "target/start.png");
        try (OutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
        printTexts(screen);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("[" + view.getClass().getSimpleName() + "] "
                    + (text.getText().length() > 0 ? text.getText() : "(" + text.getHint() + ")"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
