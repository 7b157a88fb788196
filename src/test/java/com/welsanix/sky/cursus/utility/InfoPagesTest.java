/*
 * Robolectric test that the help, registration licence link, about and invite screens each open
 * and lead where they should. The help centre shows its version and starts a browser intent for a
 * new ticket. The registration form's second link opens the licence activity, which loads the
 * privacy policy URL. The about screen, seen while no user is saved, offers four pages and a
 * sign-in button. Invite, once a user is saved, shares that user's referral code.
 */
package com.welsanix.sky.cursus.utility;

import static com.welsanix.sky.cursus.login.AccountTestApp.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.welsanix.sky.cursus.R;
import com.welsanix.sky.cursus.aboutGrab.AboutGrabFragmentHolderActivity;
import com.welsanix.sky.cursus.login.AccountTestApp;
import com.welsanix.sky.cursus.login.CursusLogin;
import com.welsanix.sky.cursus.login.CursusRegister;
import com.welsanix.sky.grabsdk.CursusEndUserLiscenceAgreement;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.security.UserSession;

@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class InfoPagesTest {

    @After
    public void stopBackend() {
        // Stops the backend that AccountTestApp provides, so each test ends with it shut down.
        backend().stop();
    }

    @Test
    public void helpInviteAboutAndLicencePagesOpen() {
        GrabHelpCenter help = Robolectric.setupActivity(GrabHelpCenter.class);
        // The version label is compared as exact text, so a change in the shown version string
        // fails this test.
        assertEquals("Skyfare v1.1.33", ((TextView) help.findViewById(R.id.activity_help_center_version)).getText().toString());
        // The ticket button leaves the app through an ACTION_VIEW intent; the test reads the
        // intent instead of following it.
        help.findViewById(R.id.open_help_ticket).performClick();
        Intent ticket = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ticket.getAction());
        assertEquals("https://support.example/support/tickets/new", ticket.getDataString());

        // the licence and privacy links of the registration form open the licence page
        CursusRegister register = Robolectric.setupActivity(CursusRegister.class);
        TextView eula = (TextView) register.findViewById(R.id.EULABlackArea);
        // Every URLSpan in the EULA text, in order; the span at index 1 is the one clicked below.
        URLSpan[] links = ((Spanned) eula.getText()).getSpans(0, eula.length(), URLSpan.class);
        // Characters 46 to 60 (14 characters) must read "Privacy Policy", which pins where the
        // phrase sits in the sentence.
        assertEquals("Privacy Policy", eula.getText().subSequence(46, 60).toString());
        // Clicking the span starts the licence activity instead of a browser, as the next lines
        // read back.
        links[1].onClick(eula);
        Intent privacy = shadowOf(register).getNextStartedActivity();
        // The licence activity is built with the very intent the register screen started, so it
        // receives the extras that choose which page to load.
        CursusEndUserLiscenceAgreement licence = Robolectric.buildActivity(CursusEndUserLiscenceAgreement.class, privacy).setup().get();
        assertEquals(CursusRegister.PRIVACY_POLICY_URL, shadowOf((WebView) licence.findViewById(R.id.eula_webview)).getLastLoadedUrl());

        // about, signed out: four pages and a way to sign in
        AboutGrabFragmentHolderActivity about = Robolectric.setupActivity(AboutGrabFragmentHolderActivity.class);
        // Run while no session has been saved yet, so this is the signed-out layout.
        assertEquals(4, ((ViewPager) about.findViewById(R.id.pager)).getAdapter().getCount());
        // Sign-in both finishes the about screen and starts CursusLogin, and the next two
        // assertions check both effects.
        about.findViewById(R.id.loginButton).performClick();
        assertTrue(about.isFinishing());
        assertEquals(CursusLogin.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());

        // invite shares the signed-in user's referral code
        UserSession.saveUserWithTokens(RuntimeEnvironment.getApplication(), "Terry", "Traveller", "traveller@example.com", "", "",
                "4045550123", "us", "TERRY1", false, false, "token", "secret", false);
        GrabInviteShareActivity invite = Robolectric.setupActivity(GrabInviteShareActivity.class);
        invite.findViewById(R.id.invite_share_btnShare).performClick();
        // Share goes through a chooser, so the ACTION_SEND intent is the one wrapped in the
        // chooser's EXTRA_INTENT.
        Intent share = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is just the referral code given to saveUserWithTokens above.
        assertEquals("TERRY1", share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
    }
}
