/*
 * Tests the account settings screen under Robolectric against the test backend. Each test saves a
 * signed-in session first, opens the screen, and checks every change both in the local session and
 * in the account record the backend keeps. One test switches the employee flag on through its code
 * prompt and off again, then edits the first name and text notifications and saves. The other
 * links an expense account while the default locale is Japanese, and expects the stored token
 * expiry to lie in the future.
 */
package com.welsanix.sky.cursus.login;

import static com.welsanix.sky.cursus.login.AccountTestApp.backend;
import static com.welsanix.sky.cursus.login.AccountTestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.welsanix.sky.cursus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.security.UserSession;
import app.store.TokenManager;

/**
 * Robolectric builds a fresh AccountTestApp for each test, and with it a new backend, which
 * stopBackend shuts down afterwards.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class CursusSettingsActivityTest {

    @After
    public void stopBackend() {
        backend().stop();
    }

    /**
     * The account is read from the backend's current data by email, so every call sees the
     * server's latest state. It returns null when no account matches, and the callers' get() would
     * then throw.
     */
    private static JsonObject account() {
        for (com.google.gson.JsonElement a : backend().data().getAsJsonArray("accounts")) {
            if (a.getAsJsonObject().get("email").getAsString().equals("traveller@example.com")) return a.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void changesTheNameAndFlagsAndTheServerKeepsThem() throws Exception {
        // The session stores the phone as ten digits, and the field must show it formatted:
        // 4045550123 becomes (404) 555-0123.
        UserSession.saveUserWithTokens(RuntimeEnvironment.getApplication(), "Terry", "Traveller", "traveller@example.com", "", "",
                "4045550123", "us", "TERRY1", false, false, "token", "secret", false);
        final CursusSettingsActivity settings = Robolectric.setupActivity(CursusSettingsActivity.class);
        assertEquals("(404) 555-0123", ((EditText) settings.findViewById(R.id.phoneBox)).getText().toString());

        // employee on: the employee code prompt, then the promotion is on the account
        settings.findViewById(R.id.employeeCheckBox).performClick();
        // Clicking the checkbox opens a prompt, so the newest dialog is that prompt.
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.inputEditTextBox)).setText("CREW2024");
        prompt.findViewById(R.id.rightButton).performClick();
        // The profile flag changes only after the server answers, so the test waits for it instead
        // of checking at once.
        waitFor(() -> UserSession.getUserProfile(settings).isChecked());
        assertTrue(UserSession.isSignedIn(settings));
        assertTrue(account().get("isAirEmployee").getAsBoolean());

        // employee off removes it again
        settings.findViewById(R.id.employeeCheckBox).performClick();
        waitFor(() -> !UserSession.getUserProfile(settings).isChecked());
        assertFalse(account().get("isAirEmployee").getAsBoolean());

        ((EditText) settings.findViewById(R.id.firstNameBox)).setText("Terrence");
        // The box is checked locally here, and the server learns of it only when the changes are
        // saved.
        settings.findViewById(R.id.textNotificationsCheckbox).performClick();
        assertTrue(((CheckBox) settings.findViewById(R.id.textNotificationsCheckbox)).isChecked());
        settings.findViewById(R.id.saveChangesButton).performClick();
        // Saving finishes the screen once the server accepts, and the account is read back only
        // after that.
        waitFor(settings::isFinishing);
        assertTrue(settings.isFinishing());
        assertEquals("Terrence", account().get("firstName").getAsString());
        // The checked text-notification box must reach the server as an SMS entry, first in the
        // account's message preferences.
        assertEquals("SMS", account().getAsJsonArray("messagePreference").get(0).getAsJsonObject().get("messageType").getAsString());
        assertEquals("Terrence", UserSession.getFirstName(settings));
        assertTrue(UserSession.getUserProfile(settings).isEnabled());
    }

    @Test
    public void linksTheExpenseAccountAndKeepsItsExpiryInAnyLanguage() throws Exception {
        // The device locale is saved here and restored in finally, so later tests get the original
        // language back even when an assertion fails.
        java.util.Locale language = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.JAPAN);
        try {
            UserSession.saveUserWithTokens(RuntimeEnvironment.getApplication(), "Terry", "Traveller", "traveller@example.com", "", "",
                    "4045550123", "us", "TERRY1", false, false, "token", "secret", false);
            // The backend is given the credentials the prompt will send.
            backend().addExpenseUser("terry@example.com", "expense1");
            final CursusSettingsActivity settings = Robolectric.setupActivity(CursusSettingsActivity.class);
            settings.findViewById(R.id.concorButtonArea).performClick();
            Dialog prompt = ShadowDialog.getLatestDialog();
            ((EditText) prompt.findViewById(R.id.inputEmailTextBox)).setText("terry@example.com");
            ((EditText) prompt.findViewById(R.id.inputPasswordTextBox)).setText("expense1");
            prompt.findViewById(R.id.rightButton).performClick();
            // The prompt closes only after the link succeeds, and the button text and expiry are
            // checked after that.
            waitFor(() -> !prompt.isShowing());
            assertEquals("LOGOUT OF CONCUR", settings.concurLoginButton.getText().toString());
            // the server's English AM/PM expiry is read on a Japanese device too
            assertTrue(TokenManager.getInstance().userTokenExpiry.after(new java.util.Date()));
        } finally {
            java.util.Locale.setDefault(language);
        }
    }
}
