package com.welsanix.sky.grabsdk;

import static com.welsanix.sky.cursus.login.AccountTestApp.backend;
import static com.welsanix.sky.cursus.login.AccountTestApp.alertText;
import static com.welsanix.sky.grabsdk.CartCheckoutJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import com.welsanix.sky.cursus.R;
import com.welsanix.sky.cursus.TestActivity.CreatePartnerLoginActivity;
import com.welsanix.sky.cursus.login.AccountTestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.security.UserSession;
import app.store.StoreSdk;

/** The host partner app signs its user in through the SDK's partner hooks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class PartnerLoginTest {

    @After
    public void stopBackend() {
        // Runs after every test, including one whose assertion failed, because JUnit runs @After
        // methods either way; this keeps the backend from outliving the test.
        backend().stop();
    }

    @Test
    public void theHostAppSignsItsUserInFromGuestCheckout() throws Exception {
        CartCheckoutJobsTest.cartAt("101", new String[]{"1002", "Classic Burger", "9.50"});
        // the host app's hooks: its login button, its user, and its check of the user's token
        StoreSdk.setSearchEnabled(true);
        // The search term also serves as the guest screen's login button label, as the assertion
        // on the button text below checks.
        StoreSdk.setSearchTerm("Log in with Partner");
        // The order listener stands in for the host's login button. It hands the SDK one fixed
        // partner user, and that user's email and first name are what the later assertions look
        // for.
        StoreSdk.setOrderListener((context, uuid, login) ->
                login.onPartnerLogin("pat@partner.example", "Pat", "Partner", "4045550177", "us", "cart-1", "partner-token-9"));
        final List<String> verified = new ArrayList<>();
        // The session listener records each email it is asked to verify and approves it at once
        // with no error. The recorded list is what the assertion below compares, so a second
        // verification would show up as a second entry.
        StoreSdk.setSessionListener((email, token, listener) -> {
            verified.add(email);
            listener.onComplete(true, null);
        });

        final GrabGuestCheckoutActivity guest = Robolectric.setupActivity(GrabGuestCheckoutActivity.class);
        Button loginWith = (Button) guest.findViewById(R.id.activity_guest_checkout_login_with_button);
        assertEquals("Log in with Partner", loginWith.getText().toString());
        loginWith.performClick();
        // Both conditions must hold before the checks run: a signed-in session and a guest screen
        // that has begun to finish. The wait is needed because sign-in does not complete within
        // the click.
        waitFor(() -> UserSession.isSignedIn(guest) && guest.isFinishing());
        assertEquals("[pat@partner.example]", verified.toString());
        assertEquals("Pat", UserSession.getFirstName(guest));
        // The backend records endpoint names without the leading /api/, so this checks that the
        // confirmation endpoint was hit by name during the sign-in above.
        assertTrue(backend().calls().contains("Cursus_ConfirmPartnerCustomerCreated"));

        // the partner test screen takes the user's details only when all are filled in
        CreatePartnerLoginActivity partner = Robolectric.setupActivity(CreatePartnerLoginActivity.class);
        // A tap with every field still empty must give this alert instead of a login.
        partner.findViewById(R.id.btnLogin).performClick();
        assertEquals("Fill out all fields before tapping login", alertText());
        // Any non-empty text passes the check. Filling these five ids is enough for the next tap
        // to finish the screen.
        for (int id : new int[]{R.id.txtEmail, R.id.txtFirstName, R.id.txtLastName, R.id.txtPhoneNumber, R.id.txtPhoneCountry}) {
            ((EditText) partner.findViewById(id)).setText("x");
        }
        partner.findViewById(R.id.btnLogin).performClick();
        assertTrue(partner.isFinishing());
    }
}
