/*
 * Covers account creation on CursusRegister. The first test goes through the full form, a camera
 * photo, SMS verification, the welcome, sign-out and a fresh email-and-password login. The second
 * checks how the form reveals its sections as each field becomes valid, and how the country picker
 * changes the phone prefix. The tests set text on views directly and wait on the main looper for
 * backend replies, reading the backend's stored data to confirm what reached the server.
 */
package com.welsanix.sky.cursus.login;

import static com.welsanix.sky.cursus.login.AccountTestApp.alertText;
import static com.welsanix.sky.cursus.login.AccountTestApp.backend;
import static com.welsanix.sky.cursus.login.AccountTestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welsanix.sky.cursus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.booking.BookingDetails;
import app.security.UserSession;
import app.store.StoreSdk;
import app.store.ViewUtils;
import app.ui.imagepicker.ImagePicker;
import app.verification.ui.PhoneVerificationDialog;
import com.welsanix.sky.grabsdk.countryselector.CountrySelectorActivity;
import d.e.a.b.country.Country;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class CursusRegisterTest {

    @After
    public void stopBackend() {
        backend().stop();
    }

    /**
     * Setting the text fires the views' text watchers, so formatting and validation run just as
     * they do for typing.
     */
    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void registersWithTheSmsCodeThenSignsOutAndBackInWithEmailAndPassword() throws Exception {
        final CursusRegister register = Robolectric.setupActivity(CursusRegister.class);
        type(register, R.id.firstNameBox, "Robin");
        type(register, R.id.lastNameBox, "Flyer");
        type(register, R.id.emailBox, "robin@example.com");
        type(register, R.id.phoneBox, "4045550199");
        // The phone box reformats the ten digits into the grouped pattern as they are set.
        assertEquals("(404) 555-0199", ((EditText) register.findViewById(R.id.phoneBox)).getText().toString());
        type(register, R.id.passwordBox, "Runway-42");
        type(register, R.id.retypePasswordBox, "Runway-42");

        // a photo from the camera: the test writes the picture where the camera app would
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE");
        register.findViewById(R.id.register_account_add_photo).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent camera = shadowOf(register).getNextStartedActivityForResult().intent;
        // The app reads the picture back from ViewUtils.getStoredFilePath, so the test writes a
        // real 120 by 120 PNG there before returning the result.
        try (java.io.OutputStream out = new java.io.FileOutputStream(ViewUtils.getStoredFilePath(register))) {
            Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers RESULT_OK with no data intent, so the app has only the stored file to go on.
        shadowOf(register).receiveResult(camera, Activity.RESULT_OK, null);
        // profileBitmap is set once the app has loaded the file; the wait covers any work it posts
        // to the main looper.
        waitFor(() -> register.profileBitmap != null);

        register.findViewById(R.id.agreeToEULAArea).performClick();
        // The create button becomes enabled only after the licence area is clicked.
        assertTrue(register.findViewById(R.id.createAccountButton).isEnabled());
        register.findViewById(R.id.createAccountButton).performClick();

        // Creating the account shows the SMS verification dialog as a tagged fragment after the
        // backend replies, hence the wait.
        waitFor(() -> register.getSupportFragmentManager().findFragmentByTag("textVerificationDialog") != null);
        PhoneVerificationDialog dialog = (PhoneVerificationDialog) register.getSupportFragmentManager().findFragmentByTag("textVerificationDialog");
        // The title ends with the number in international form, carrying the +1 prefix of the
        // country in use.
        assertTrue(dialog.titleView.getText().toString().endsWith("+1 404-555-0199"));
        ((EditText) dialog.getView().findViewById(R.id.dialog_text_validation_verification_code_exit)).setText(backend().smsCode("4045550199"));
        // the picture goes up once the account stands; the welcome shows beside its upload
        String picture = "\"customerImage\":\"" + ImagePicker.encodeBitmap(register.profileBitmap).substring(0, 40);
        // Both must hold: the session exists and the backend's data holds the picture.
        waitFor(() -> UserSession.isSignedIn(register) && backend().data().toString().contains(picture));
        assertTrue(backend().data().toString().contains(picture));
        // All shown dialogs are searched rather than only the newest, since another dialog may
        // have opened after the welcome.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.alertText) != null
                && "Thank you, Robin, for joining Grab!".equals(((TextView) d.findViewById(R.id.alertText)).getText().toString())));
        BookingDetails user = UserSession.getUserProfile(register);
        // getLabel holds the email, and getEndDate holds the country code, here in upper case.
        assertEquals("robin@example.com", user.getLabel());
        assertEquals("US", user.getEndDate());

        // the drawer's LOGOUT
        StoreSdk.getOrderProvider().logOut(RuntimeEnvironment.getApplication());
        assertFalse(UserSession.isSignedIn(register));
        assertFalse(UserSession.getUserProfile(register).isChecked());
        // After logout the access token reads as an empty string, not null.
        assertEquals("", UserSession.getAccessToken(register));

        // A new login activity shows that the password chosen at registration works against the
        // backend.
        final CursusLogin login = Robolectric.setupActivity(CursusLogin.class);
        type(login, R.id.emailAddressEntry, "robin@example.com");
        type(login, R.id.passwordEntry, "Runway-42");
        login.findViewById(R.id.login_button).performClick();
        waitFor(() -> UserSession.isSignedIn(login));
        // A successful login finishes the login activity.
        assertTrue(login.isFinishing());
        assertEquals("Robin", UserSession.getFirstName(login));
        assertEquals("US", UserSession.getUserProfile(login).getEndDate());
    }

    @Test
    public void theFormTakesThePickedCountrysNumbersAsksForAPasswordAfterValidContactsAndCreatesOnlyWithTheLicence() {
        CursusRegister register = Robolectric.setupActivity(CursusRegister.class);
        // the phone's country from the country picker
        register.findViewById(R.id.register_account_country_select_view).performClick();
        Intent pick = shadowOf(register).getNextStartedActivity();
        // The selector is built from the captured intent, so it gets the same extras the register
        // screen sent.
        CountrySelectorActivity selector = Robolectric.buildActivity(CountrySelectorActivity.class, pick).setup().get();
        // items maps adapter positions to rows. Only Country rows are candidates, and the loop
        // stops at the first one whose code is GB.
        for (Map.Entry<Integer, Object> row : selector.countryAdapter.items.entrySet()) {
            if (row.getValue() instanceof Country && ((Country) row.getValue()).countryCode.equals("GB")) {
                ((RecyclerView) selector.findViewById(R.id.country_selector_recyclerview)).findViewHolderForAdapterPosition(row.getKey()).itemView.performClick();
                break;
            }
        }
        // The selector's result intent is handed back to the register screen as the picker's
        // answer.
        shadowOf(register).receiveResult(pick, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        assertEquals("+44", ((TextView) register.findViewById(R.id.register_account_phone_prefix)).getText().toString());

        type(register, R.id.firstNameBox, "Robin");
        type(register, R.id.lastNameBox, "Flyer");
        type(register, R.id.emailBox, "robin@example.com");
        type(register, R.id.phoneBox, "4045550199");
        // The earlier ten-digit number is not accepted once GB is picked, so the password section
        // stays hidden.
        assertEquals(View.GONE, register.findViewById(R.id.passwordArea).getVisibility());
        type(register, R.id.phoneBox, "07400 123456");
        // A number in the UK mobile format is accepted, which reveals the password section.
        assertEquals(View.VISIBLE, register.findViewById(R.id.passwordArea).getVisibility());
        type(register, R.id.passwordBox, "runway");
        // The weak password keeps the retype box hidden, while the next one, Runway-42, is
        // accepted.
        assertEquals(View.GONE, register.findViewById(R.id.retypePasswordBox).getVisibility());
        type(register, R.id.passwordBox, "Runway-42");
        type(register, R.id.retypePasswordBox, "Runway-43");
        // Mismatched passwords keep the footer, which holds the licence area and the create
        // button, hidden.
        assertEquals(View.GONE, register.findViewById(R.id.footerArea).getVisibility());
        type(register, R.id.retypePasswordBox, "Runway-42");
        assertEquals(View.VISIBLE, register.findViewById(R.id.footerArea).getVisibility());
        // A valid form alone does not enable creation; the licence click does.
        assertFalse(register.findViewById(R.id.createAccountButton).isEnabled());
        register.findViewById(R.id.agreeToEULAArea).performClick();
        assertTrue(register.findViewById(R.id.createAccountButton).isEnabled());
    }
}
