/*
 * Boots the app along its real start path under Robolectric. It resolves the launcher activity
 * from the package manager, runs it, and follows the intent it starts to the main screen. It then
 * waits for the home tab to settle, prints the chain of class names and HomeTab's description, and
 * draws the window into target/home.png. NATIVE graphics mode and the fixed qualifiers give real
 * pixels at a set screen size of 360x640 dp at xxhdpi. The launcher must start an activity during
 * setup, because its next started intent is followed without a null check.
 */
package com.cytaria.all.accounting.ui.home;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import com.cytaria.all.accounting.testing.TestServer;
import com.cytaria.all.accounting.testing.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (README): boots the app as the platform does, the manifest's EasyApplication, its
 * launcher activity (the splash) and then the screen that starts (MainEasyActivity), against the
 * server stand-in; prints the home tab and saves target/home.png.
 * Run: mvn -B -ntp -q test -Dtest=HomeStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class HomeStart {

    @Test
    public void start() throws Exception {
        // The server is started first so the host property is set before any app code builds a
        // request.
        System.out.println("server stand-in: " + TestServer.start().url());
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's launcher entry decides which activity runs first; its class is loaded by
        // name so `buildActivity` can run it with that intent.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        // Takes the intent the splash started during setup and builds that activity with the same
        // intent, extras included.
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> main =
                (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(main, next).setup().get();
        HomeEasyFragment home = HomeTab.of(activity);
        // Fails with an AssertionError if the tab has not settled within about 10 s.
        Waits.waitUntil(() -> HomeTab.settled(home));

        System.out.println(app.getClass().getSimpleName() + " -> " + launcher.getSimpleName()
                + " -> " + main.getSimpleName());
        System.out.println(HomeTab.describe(activity));
        View decor = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size, so setup must have measured the window before this
        // point.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // PNG is lossless, so the quality value 100 has no effect. The path is relative to the
        // working directory, and its target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/home.png");
    }
}
