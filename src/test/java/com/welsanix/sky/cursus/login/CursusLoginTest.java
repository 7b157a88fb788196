/*
 * Drives the login screen through its failure messages, the password reset request and the two
 * Facebook sign-in outcomes. Results are checked on the screen, in the session and on the backend.
 * Each test builds its own CursusLogin, and the backend is stopped after each test so the next
 * test's app starts a fresh one. Facebook sign-in is steered through the SDK's current access
 * token, which the tests set before clicking.
 */
package com.welsanix.sky.cursus.login;

import static com.welsanix.sky.cursus.login.AccountTestApp.alertText;
import static com.welsanix.sky.cursus.login.AccountTestApp.backend;
import static com.welsanix.sky.cursus.login.AccountTestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.welsanix.sky.cursus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.security.UserSession;

import com.facebook.AccessToken;
import org.json.JSONObject;
import android.content.Intent;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class CursusLoginTest {

    /**
     * Runs after every test, so a failing test still releases its backend.
     */
    @After
    public void stopBackend() {
        backend().stop();
    }

    @Test
    public void refusesAnEmptyEmailAndAWrongPasswordWithTheirMessagesAndRequestsAReset() throws Exception {
        final CursusLogin login = Robolectric.setupActivity(CursusLogin.class);
        login.findViewById(R.id.login_button).performClick();
        // The empty email is refused before any request is made, so the alert is there at once
        // with no waiting.
        assertEquals("Not a valid email address.", alertText());

        ((EditText) login.findViewById(R.id.emailAddressEntry)).setText("traveller@example.com");
        ((EditText) login.findViewById(R.id.passwordEntry)).setText("Wrong-Pass1");
        login.findViewById(R.id.login_button).performClick();
        // The wrong password only fails once the backend answers on the main looper. The next
        // assert repeats the check because waitFor does not fail on timeout.
        waitFor(() -> "The email or password is incorrect.".equals(alertText()));
        assertEquals("The email or password is incorrect.", alertText());
        // The refused login must leave no session behind.
        assertFalse(UserSession.isSignedIn(login));

        login.findViewById(R.id.forgotPasswordText).performClick();
        // The reset link opens an input prompt, and the email typed into it is what the request
        // sends.
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.inputEditTextBox)).setText("traveller@example.com");
        prompt.findViewById(R.id.rightButton).performClick();
        waitFor(() -> alertText() != null && alertText().startsWith("If you have an account"));
        assertTrue(alertText().startsWith("If you have an account registered with this email address"));
        // The backend log records the outgoing mail, which shows the reset reached the server and
        // was not stopped in the client.
        assertTrue(backend().log().toString().contains("MAIL to traveller@example.com"));
    }

    @Test
    public void aFacebookUserWithoutAnAccountIsSentToRegistrationWithTheirDetails() throws Exception {
        final CursusLogin login = Robolectric.setupActivity(CursusLogin.class);
        // the sign-in stand-in has no user until the test gives it one
        login.findViewById(R.id.fb_login_button).performClick();
        // With no current access token, the button starts no activity.
        assertEquals(null, shadowOf(login).getNextStartedActivity());

        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "fb-5", new JSONObject()
                .put("id", "fb-5").put("email", "kim@example.com").put("first_name", "Kim").put("last_name", "Lee")));
        login.findViewById(R.id.fb_login_button).performClick();
        // The lookup is asynchronous. peek leaves the intent queued so that the next line can take
        // it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent register = shadowOf(login).getNextStartedActivity();
        assertEquals(CursusRegister.class.getName(), register.getComponent().getClassName());
        // The fbToken extra carries the Facebook user id, not the token string.
        assertEquals("fb-5", register.getStringExtra("fbToken"));
        assertEquals("kim@example.com", register.getStringExtra("email"));
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void aFacebookUserWithAnAccountIsSignedInWithTheirPhoneCountry() throws Exception {
        final CursusLogin login = Robolectric.setupActivity(CursusLogin.class);
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "fb-1", new JSONObject()
                .put("id", "fb-1").put("email", "traveller@example.com").put("first_name", "Terry").put("last_name", "Traveller")));
        // The finally block clears the token even when a wait or an assert fails, so later tests
        // start with no Facebook user.
        try {
            // the account's first sign-in goes on to registration; the next one signs in
            login.findViewById(R.id.fb_login_button).performClick();
            waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
            assertEquals(CursusRegister.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
            login.findViewById(R.id.fb_login_button).performClick();
            waitFor(() -> UserSession.isSignedIn(login));
        } finally {
            AccessToken.setCurrentAccessToken(null);
        }
        // The profile keeps the phone number in getStartDate and the country code in getEndDate.
        assertEquals("4045550123", UserSession.getUserProfile(login).getStartDate());
        assertEquals("us", UserSession.getUserProfile(login).getEndDate());
    }
}
