/*
 * Boots the app the way the launcher would. Control passes from the manifest's Application to
 * SplashActivity and then to MainActivity, and the test asserts each hop and draws each screen to
 * a PNG. The splash moves on only after real time passes, so the test polls with real sleeps while
 * idling the main looper. MainActivity is then built from the intent the splash started, so it
 * receives exactly what the splash sent.
 */
package com.seltetra.mytube.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android would: the manifest's Application, the launcher activity, then the
 * activity it opens, and saves a PNG of each screen under target/. The README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {AppStartTest.RealTabHost.class, AppStartTest.RealTabSpec.class})
public class AppStartTest {

    /** Lets the framework's own TabHost run, so the tab bar is laid out and drawn as on a phone. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    // This shadow is left empty, like RealTabHost, so TabSpec's own framework code runs instead of
    // Robolectric's default handling.
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Test
    public void startsFromLauncherThroughSplashToMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyTubeApplication);
        // The launch intent is resolved from the manifest's launcher entry, so a wrong launcher
        // activity fails the assertion two lines down.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertNotNull(splash.getSupportFragmentManager().findFragmentByTag("splash"));
        shot(splash, "splash");

        Intent next = null;
        // Waits at most 30000 ms of wall-clock time. Each pass sleeps 100 ms, runs whatever the
        // main looper has queued and checks whether the app started anything, which allows about
        // 300 passes before the assertion fails.
        long end = System.currentTimeMillis() + 30000;
        while (next == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("the splash opens the next screen", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash has to finish itself when it hands off, so it does not stay in the back stack
        // behind MainActivity.
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        assertEquals(4, tabs.getTabWidget().getTabCount());
        // Of the four tabs, index 1 (the second tab) is the one selected at start.
        assertEquals(1, tabs.getCurrentTab());
        shot(main, "main");
    }

    // Idles the looper first, so pending layout and posted work are done before drawing. It then
    // draws the whole decor view into an ARGB bitmap of its laid-out size, which is 720 by 1280
    // pixels for the configured 360x640 dp xhdpi screen. The result is written to
    // target/screen-<name>.png. createBitmap rejects a zero width or height, so this needs the
    // window to have been laid out.
    private static void shot(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View v = activity.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        new File("target").mkdirs();
        try (FileOutputStream o = new FileOutputStream("target/screen-" + name + ".png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
