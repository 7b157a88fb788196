/*
 * Checks MenuImageLoader's two sources for one image name. On a first load it fetches the image
 * through the app's request queue from the backend, shows it in the view, and writes a file with
 * that name into the disk cache's directory. After the backend is stopped, a second loader with a
 * fresh DiskBitmapCache must fill its view at once, and only the file written by the first load
 * can supply it.
 */
package d.e.a.b.cursus;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.widget.ImageView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


import app.store.StoreSdk;
import backend.Backend;
import com.welsanix.sky.cursus.login.AccountTestApp;
import store.ui.DiskBitmapCache;

/** A menu image comes from the backend into its view and the disk cache, and later from the disk. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class MenuImageLoaderTest {

    @Test
    public void downloadsOnceThenReadsTheDiskCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Backend backend = AccountTestApp.backend();
        try {
            ImageView view = new ImageView(app);
            // The view is tagged with the same id, 7, that the first loader is given below.
            view.setTag(7);
            DiskBitmapCache cache = new DiskBitmapCache(app);
            new MenuImageLoader(StoreSdk.getInstance().getRequestQueue(), cache, view, "burger.png", 7);
            // The download completes later than the constructor, so the test waits for a drawable
            // before looking for the cache file.
            AccountTestApp.waitFor(() -> view.getDrawable() != null);
            assertNotNull(view.getDrawable());
            assertTrue(new File(cache.cacheDir, "burger.png").exists());

            // a new cache, as after a restart, finds the file: no request is sent
            backend.stop();
            ImageView again = new ImageView(app);
            new MenuImageLoader(StoreSdk.getInstance().getRequestQueue(), new DiskBitmapCache(app), again, "burger.png", 8);
            // There is no wait here, so the cached image must already be in place by the time the
            // loader's constructor returns.
            assertNotNull(again.getDrawable());
        } finally {
            // Stopping in finally ends the server even when an assertion fails before the planned
            // stop above.
            backend.stop();
        }
    }
}
