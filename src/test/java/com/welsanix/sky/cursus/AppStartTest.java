/*
 * Starts the app as the launcher would and walks every screen that opens, saving a PNG of each.
 * The launch intent comes from the package manager, so whichever activity the manifest marks as
 * launcher is followed. Each next screen is the activity the current one started, built and set up
 * in turn until one starts nothing.
 */
package com.welsanix.sky.cursus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.welsanix.sky.cursus.login.AccountTestApp;
import com.welsanix.sky.grabsdk.CursusHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (mvn -B test -Dtest=AppStartTest): the backend stand-in on 127.0.0.1, the app's
 * base-URL settings pointed at it, the manifest's launcher started through the manifest's Application, and a PNG of
 * each screen it opens in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void theLauncherOpensHomeWithTheAirportsStores() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the intent's component; asSubclass fails at once if it is not an
        // Activity.
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertTrue(screen instanceof CursusHomeActivity);
        CursusHomeActivity home = (CursusHomeActivity) screen;
        // Home's airport load is awaited so the first picture shows the stores.
        AccountTestApp.waitFor(() -> home.airportLoaded);
        assertTrue(home.airportLoaded && !home.isFinishing());
        for (int i = 0; screen != null; i++) {
            // The index prefix keeps the files in opening order, e.g. 0-CursusHomeActivity first.
            save(screen, i + "-" + screen.getClass().getSimpleName());
            // Reading consumes the intent; null means this screen started nothing, which ends the
            // walk.
            Intent next = shadowOf(screen).getNextStartedActivity();
            screen = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        AccountTestApp.backend().stop();
    }

    static void save(Activity screen, String name) throws Exception {
        View root = screen.getWindow().getDecorView();
        // The bitmap is sized from the laid-out decor view; at xhdpi each dp is two pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, so the folder lands under the run's working directory.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
