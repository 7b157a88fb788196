/*
 * Drives the home screen's navigation drawer through a sign-in, opening settings and signing out.
 * It reads the drawer adapter's item count as the signed-in marker: 2 rows signed out, 7 rows
 * signed in. After sign-out the login button must be visible again. Each step waits through
 * waitFor wherever the UI updates asynchronously.
 */
package app.navigation;

import static com.welsanix.sky.cursus.login.AccountTestApp.backend;
import static com.welsanix.sky.cursus.login.AccountTestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welsanix.sky.cursus.R;
import com.welsanix.sky.cursus.login.AccountTestApp;
import com.welsanix.sky.cursus.login.CursusSettingsActivity;
import com.welsanix.sky.grabsdk.CursusHomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.security.UserSession;

@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class, qualifiers = "w400dp-h1600dp")
public class NavigationDrawerFragmentTest {

    /**
     * Stops the AccountTestApp backend after each test.
     */
    @After
    public void stopBackend() {
        backend().stop();
    }

    @Test
    public void theDrawerFollowsTheSignInOpensSettingsAndSignsOut() throws Exception {
        final CursusHomeActivity home = Robolectric.buildActivity(CursusHomeActivity.class).setup().get();
        // The drawer fragment may not be attached right after setup, so the test polls for it
        // before reading it.
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.fragment_nav_drawer) != null);
        final NavigationDrawerFragment drawer = (NavigationDrawerFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_nav_drawer);
        assertEquals(2, drawer.adapter.getItemCount());

        // what the sign-in screens save; the drawer hears it
        UserSession.saveUserWithTokens(home, "Terry", "Traveller", "traveller@example.com", "", "", "4045550123", "us", "TERRY1",
                false, false, "token", "secret", false);
        // Saving the session alone must rebuild the drawer's rows, with no further call from the
        // test.
        assertEquals(7, drawer.adapter.getItemCount());

        drawer.settingsButton.performClick();
        // The settings activity is started asynchronously, so the test waits until a started
        // intent is recorded.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(CursusSettingsActivity.class.getName(), settings.getComponent().getClassName());

        // Lays the list out at the configured screen size so row 0 has a bound view holder to
        // click.
        drawer.recyclerView.measure(400, 1600);
        drawer.recyclerView.layout(0, 0, 400, 1600);
        ((NavDrawerAdapter.NavViewHolder) drawer.recyclerView.findViewHolderForAdapterPosition(0)).actionText.performClick();
        assertFalse(UserSession.isSignedIn(home));
        assertEquals(2, drawer.adapter.getItemCount());
        assertEquals(android.view.View.VISIBLE, drawer.loginButton.getVisibility());
    }
}
