/*
 * Saves one signed-in user through UserSession, then reads every field back through the separate
 * readers and checks that the raw preferences file does not hold the email as plain text. A later
 * setAirEmployee write and a logout then run against the same stored profile.
 */
package app.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.welsanix.sky.cursus.login.AccountTestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.booking.BookingDetails;
import app.store.AirportUtils;
import app.ui.imagepicker.FacebookHelper;

@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class UserSessionTest {

    @After
    public void stopBackend() {
        AccountTestApp.backend().stop();
    }

    @Test
    public void theProfileIsStoredEncryptedAndReadsBackWholeThroughEveryWriter() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(UserSession.saveUserWithTokens(context, "Ana", "Lopez", "ana@example.com", "fb-77", "", "7700900123", "gb",
                "ANA1", true, false, "token", "secret", false));
        // The preferences file is read as raw text; finding the email in it would mean the profile
        // was saved unencrypted.
        assertFalse(AirportUtils.readFileContents(context, UserSession.prefsName).contains("ana@example.com"));
        BookingDetails profile = UserSession.getUserProfile(context);
        assertEquals("ana@example.com", profile.getLabel());
        assertEquals("gb", profile.getEndDate());
        assertTrue(profile.isSelected());
        assertEquals("fb-77", FacebookHelper.getFacebookId(context));

        // A second writer after the save: the sign-in state, the profile and the token secret read
        // afterward must all still hold.
        assertTrue(UserSession.setAirEmployee(context, true));
        assertTrue(UserSession.isSignedIn(context));
        assertTrue(UserSession.getUserProfile(context).isChecked());
        assertEquals("secret", UserSession.getTokenSecret(context));

        UserSession.logout(context);
        assertFalse(UserSession.isSignedIn(context));
        assertFalse(UserSession.getUserProfile(context).isChecked());
        // The access token reads back as an empty string, not null, once logged out.
        assertEquals("", UserSession.getAccessToken(context));
    }
}
