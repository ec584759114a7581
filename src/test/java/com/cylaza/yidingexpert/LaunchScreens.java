/*
 * Drives the real login screen under Robolectric on a 360x640dp xhdpi screen, with native graphics
 * so that views draw actual pixels. It fills the user name and password from the user and password
 * system properties, falling back to expert1 and 123456, then saves the filled form. Next it
 * presses login, waits for the login screen to finish, and saves the screen that follows.
 */
package com.cylaza.yidingexpert;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import com.cylaza.yidingexpert.activities.LoginActivity;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not part of the suite: starts the app from its launcher activity against the server its base_url
 * setting names, signs in, and saves each screen to target/screens/. See README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchScreens {

    @Test
    public void launch() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(System.getProperty("user", "expert1"));
        ((EditText) login.findViewById(R.id.et_password)).setText(System.getProperty("password", "123456"));
        save(login, "1-login");
        login.findViewById(R.id.btn_login).performClick();
        // The login activity finishing is what marks a completed sign-in here.
        ServerTestBase.waitFor(login::isFinishing);
        save(ServerTestBase.next(login), "2-main");
    }

    private static void save(Activity activity, String name) throws IOException {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Twice, with a second between: Fresco fades images in.
        for (int pass = 0; pass < 2; pass++) {
            // Each pass sleeps 10 ms of wall time and advances the paused main looper by 10 ms,
            // one hundred times, so both clocks move about a second before the view is drawn.
            for (int i = 0; i < 100; i++) {
                SystemClock.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
            view.draw(new Canvas(bitmap));
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        // Overwrites any earlier PNG of the same name under target/screens, a path relative to the
        // working directory.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
