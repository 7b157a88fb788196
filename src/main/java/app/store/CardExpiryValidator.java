/*
 * Static checks for form fields, each returning true when the text passes. Names only need text
 * that isn't blank, email and password checks go to AirportUtils, and phone numbers go to
 * libphonenumber. Expiry, card number and security code rules depend on the card type, zip rules
 * depend on whether the country is "us", and formatZip rewrites the field in place.
 */
package app.store;

import android.text.Editable;
import android.widget.EditText;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Calendar;

/**
 * Checks of the account, guest-contact and card forms: each answers whether a field's text is
 * acceptable. Card numbers and codes are read as typed (CardInputFormatter puts spaces in).
 */
public class CardExpiryValidator {

    public enum CardType { NONE, VISA, AMEX, DISCOVER, MASTER_CARD }

    public static boolean isFirstNameValid(EditText field) {
        return isNameValid(field);
    }

    public static boolean isLastNameValid(EditText field) {
        return isNameValid(field);
    }

    public static boolean isNameValid(EditText field) {
        return field.getText().toString().trim().length() > 0;
    }

    public static boolean isEmailValid(EditText field) {
        return AirportUtils.isEmailAddress(field.getText().toString().trim());
    }

    public static boolean isPasswordValid(EditText field) {
        return AirportUtils.isValidPassword(field.getText().toString());
    }

    public static boolean passwordsMatch(EditText retyped, EditText password) {
        // An empty retyped field fails even when the password field is also empty.
        return retyped.getText().length() > 0 && retyped.getText().toString().equals(password.getText().toString());
    }

    /**
     * A number libphonenumber accepts as valid for the region (ISO code, any case).
     */
    public static boolean isPhoneValid(String number, String countryCode) {
        if (StringUtils.isEmpty(number) || StringUtils.isEmpty(countryCode)) return false;
        try {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            // The region code is upper-cased for libphonenumber, and any parse error returns false
            // instead of throwing.
            return util.isValidNumber(util.parse(number, countryCode.toUpperCase()));
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isValidMobileNumber(String number, String countryCode) {
        return isPhoneValid(number, countryCode);
    }

    /**
     * "MM/YY" with a month of 01 to 12, not before the current month.
     */
    public static boolean isExpiryValid(EditText field) {
        String text = field.getText().toString();
        // Needs exactly two digits, a slash and two digits, so a one-digit month or a trailing
        // space fails.
        if (!text.matches("\\d\\d/\\d\\d")) return false;
        int month = Integer.parseInt(text.substring(0, 2));
        int year = 2000 + Integer.parseInt(text.substring(3, 5));
        if (month < 1 || month > 12) return false;
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the +1. Within the current year, while the calendar
        // reads month index 4, month 05 passes and 04 fails, so a card stays valid through its
        // whole expiry month.
        return year > thisYear || (year == thisYear && month >= now.get(Calendar.MONTH) + 1);
    }

    /**
     * 15 digits for AMEX, 16 for the other known brands, passing the Luhn check.
     */
    public static boolean isCardNumberValid(EditText field, CardType type) {
        // Spaces from the formatter are removed; any other character that isn't a digit then fails
        // the regex.
        String digits = field.getText().toString().replace(" ", "");
        if (type == CardType.NONE || !digits.matches("\\d+")) return false;
        if (digits.length() != (type == CardType.AMEX ? 15 : 16)) return false;
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            // Luhn check, counting from the right: every second digit is doubled, and a doubled
            // value above 9 loses 9 (7 gives 14, then 5). For 4111 1111 1111 1111 the 4 becomes 8,
            // the seven doubled 1s give 14 and the eight plain 1s give 8, so the sum is 30 and the
            // number passes.
            int digit = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) digit -= 9;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /**
     * 4 digits for AMEX, 3 to 6 for an unknown brand, 3 otherwise (the hints the card rows show).
     */
    public static boolean isCvvValid(EditText field, CardType type) {
        String code = field.getText().toString();
        // Unlike the card number, spaces are not removed here, so any space fails.
        if (!code.matches("\\d+")) return false;
        switch (type) {
            case AMEX:
                return code.length() == 4;
            case NONE:
                return code.length() >= 3 && code.length() <= 6;
            default:
                return code.length() == 3;
        }
    }

    /**
     * A US zip is 5 digits; elsewhere any postal code of 3 to 10 characters.
     */
    public static boolean isZipValid(String zip, String countryCode) {
        if ("us".equalsIgnoreCase(countryCode)) {
            // The US check does not trim, while for other countries the length is counted after
            // trimming.
            return zip.matches("\\d{5}");
        }
        return zip.trim().length() >= 3 && zip.trim().length() <= 10;
    }

    /**
     * Keeps a US zip to its first 5 digits; other postal codes are upper-cased.
     */
    public static void formatZip(Editable zip, String countryCode) {
        String text = zip.toString();
        String formatted = "us".equalsIgnoreCase(countryCode) ? text.replaceAll("[^0-9]", "") : text.toUpperCase();
        if ("us".equalsIgnoreCase(countryCode) && formatted.length() > 5) {
            formatted = formatted.substring(0, 5);
        }
        // Writing back only when the text differs avoids a needless edit, which would notify the
        // field's text watchers again.
        if (!formatted.equals(text)) {
            zip.replace(0, zip.length(), formatted);
        }
    }
}
