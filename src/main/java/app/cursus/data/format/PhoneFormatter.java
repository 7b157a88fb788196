/*
 * Turns a phone number and country code into a digits-only international form. It first tries
 * libphonenumber's E.164 formatting. If parsing fails, it falls back to the raw number prefixed
 * with the country's dial code. In both cases, + becomes 00 and every other non-digit is removed.
 */
package app.cursus.data.format;

import app.store.StringUtils;
import d.e.a.b.country.Country;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public final class PhoneFormatter {

    public static String normalizePhoneNumber(final String countryCode, final String phoneNumber) {
        String fixedPhoneNumber = StringUtils.isEmpty(phoneNumber) ? "" : phoneNumber;
        final Country country = Country.findByCode(countryCode);

        if (country != null) {
            fixedPhoneNumber = country.dialCode + phoneNumber;
        }

        // Standardize phone number using libphonenumber
        try {
            final PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            // Parses the raw phoneNumber with countryCode as the default region. On success the
            // E.164 text replaces the dial-code result, so +14155550123 ends up as 0014155550123.
            final Phonenumber.PhoneNumber number = util.parse(phoneNumber, countryCode);

            fixedPhoneNumber = util.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (final Exception pe) {
            // On any exception, the dial-code value is kept, or the raw number when no country was
            // found.
            pe.printStackTrace();
        }

        // Use 00 instead of the + prefix and keep only digits
        return fixedPhoneNumber
                .replace("+", "00")
                .replaceAll("[^0-9]", "");
    }


}
