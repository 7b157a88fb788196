/*
 * Decides, from preferences and the user's saved country and number, whether to show a one-time
 * legal notice, and exposes the preference flags for its checkboxes. needsLegalNotice reads the
 * profile and calls shouldShowLegalNotice, which checks a feature flag, a once-per-version token,
 * the US code and the number type in turn. clearOnceToken writes the token that
 * shouldShowLegalNotice later reads, through the same OnceInVersionStore and key.
 */
package d.e.a.b.legal;

import app.store.StringUtils;
import android.content.Context;
import android.content.SharedPreferences;

import app.store.GrabPrefs;
import app.store.ViewUtils;
import app.booking.BookingDetails;
import d.e.a.b.country.Country;
import app.security.UserSession;
import d.e.a.b.oncePreferences.OnceInVersionStore;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

public class LegalNoticeUtils {
    public static final String ONCE_TOKEN_KEY = "CursusEULegalNoticeUtils.ONCE_TOKEN_KEY";

    public static boolean needsLegalNotice(Context context) {
        BookingDetails bookingDetails = UserSession.getUserProfile(context);
        // The country code comes from the profile's getEndDate and the number from its
        // getStartDate.
        String countryCode = bookingDetails.getEndDate();
        String mobileNumber = bookingDetails.getStartDate();

        if (!shouldShowLegalNotice(countryCode, mobileNumber, context)) {
            return false;
        }
        return true;
    }


    public static boolean shouldShowLegalNotice(String countryCode, String mobileNumber, Context context) {

        SharedPreferences prefs = GrabPrefs.getDefaultPreferences();

        boolean enabled = prefs.getBoolean(GrabPrefs.showEulaLegalKey, false);
        // The flag defaults to false, so the notice stays off until the preference is set to true.
        if (!Boolean.valueOf(enabled)) {
            return false;
        }

        OnceInVersionStore store = OnceInVersionStore.create(GrabPrefs.getDefaultPreferences());

        if (store.isShownInVersion(ONCE_TOKEN_KEY)) {
            return false;
        }

        // Skip US customers
        if (LegalNoticeUtils.isUnitedStates(countryCode)) {
            return false;
        }

        // Only non-mobile numbers need the notice
        if (LegalNoticeUtils.isMobileNumber(mobileNumber, countryCode, context)) {
            return false;
        }
        else {
            // Reached for any number not typed MOBILE, including unparseable ones, so e.g. a GB
            // landline gives true.
            return true;
        }
    }


    public static boolean isLegalNoticeEnabled() {
        SharedPreferences prefs = GrabPrefs.getDefaultPreferences();
        // Defaults to true when the preference has never been written.
        boolean enabled = prefs.getBoolean(GrabPrefs.showEulaLegalPromosCheckboxKey, true);
        return Boolean.valueOf(enabled);
    }


    public static void clearOnceToken() {
        OnceInVersionStore store = OnceInVersionStore.create(GrabPrefs.getDefaultPreferences());
        store.saveVersion(ONCE_TOKEN_KEY);
    }


    /**
     * Matches only the two-letter code "us" in any case; any other text, including a phone number,
     * gives false.
     */
    public static boolean isUnitedStates(String phoneNumOrCountryCode) {
        if(StringUtils.isEmpty(phoneNumOrCountryCode)){
            return false;
        }
        if(phoneNumOrCountryCode.equalsIgnoreCase("us")){
            return true;
        }
        return false;
    }


    public static boolean isConsentPromptEnabled() {
        SharedPreferences prefs = GrabPrefs.getDefaultPreferences();
        boolean enabled = prefs.getBoolean(GrabPrefs.showEulaLegalLocationCheckboxKey, true);
        // Like isLegalNoticeEnabled, this defaults to true when the preference was never written.
        return Boolean.valueOf(enabled);
    }


    public static boolean isMobileNumber(String phoneNumber, String countryCode, Context context) {
        // findByCode loads and scans the whole country list; an unknown code such as "xx" falls
        // back to the current locale's country, e.g. "GB" for an en_GB locale.
        if (StringUtils.isEmpty(countryCode) || Country.findByCode(countryCode) == null) {
            Locale locale = ViewUtils.getCurrentLocale(context);
            countryCode = locale.getCountry();
        }

        boolean isMobileNumber = false;
        try {
            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
            // Only the MOBILE type counts as mobile. Any other type, or a parse failure, gives
            // false.
            if (phoneNumberUtil.getNumberType(phoneNumberUtil.parse(phoneNumber, countryCode)) == PhoneNumberUtil.PhoneNumberType.MOBILE) {
                isMobileNumber = true;
            }
        } catch (NumberParseException e) {
            isMobileNumber = false;
        }

        return isMobileNumber;
    }

}
