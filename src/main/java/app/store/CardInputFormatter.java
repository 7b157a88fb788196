package app.store;

import android.text.Editable;
import android.text.TextUtils;

public class CardInputFormatter {

    public static final char SPACE_SEPARATOR = ' ';
    public static final char SLASH_SEPARATOR = '/';

    /**
     * Deletes the one character at a fixed index (4 for AMEX, 6 for NONE, 3 otherwise) whatever it
     * is. Shorter text is left unchanged.
     */
    public static void removeSeparator(Editable s, CardExpiryValidator.CardType cardBrand) {
        int indexToRemove;
        switch (cardBrand) {
            case AMEX:
                indexToRemove = 4;
                break;
            case NONE:
                indexToRemove = 6;
                break;
            default:
                indexToRemove = 3;
        }
        for (int i = 0; i < s.length(); i++) {
            if (i == indexToRemove) {
                s.delete(i, i + 1);
                break;
            }
        }
    }

    /**
     * Formats the input text adds space to separate the card number
     *
     * @param s text
     * @return the detected card type
     */
    public static CardExpiryValidator.CardType formatCardNumber(Editable s) {
        CardExpiryValidator.CardType cardBrand = CardExpiryValidator.CardType.NONE;
        // Detection needs at least two characters. Shorter input, or a detection that throws,
        // stays NONE.
        if (s.length() > 1) {
            try {
                cardBrand = CardBrands.detectCardType(s.toString());
            } catch (Exception e) {
                // an undetected card type stays NONE
            }
        }
        // Default layout is 4-4-4-4: spaces at 4, 9 and 14, and 16 digits plus 3 spaces gives 19.
        // AMEX is 4-6-5 with spaces at 4 and 11, 17 characters in all, so the slot at 17 is never
        // reached.
        int addFirstSpaceAt = 9;
        int addSecondSpaceAt = 14;
        int maxInputLength = 19;
        if (cardBrand == CardExpiryValidator.CardType.AMEX) {
            addFirstSpaceAt = 11;
            addSecondSpaceAt = 17;
            maxInputLength = 17;
        }
        int i = 0;
        while (i < s.length()) {
            // Only the single character at the limit is removed, which assumes input grows one
            // character per call.
            if (i == maxInputLength) {
                s.delete(i, i + 1);
                break;
            }
            if (i != 4 && i != addFirstSpaceAt && i != addSecondSpaceAt) {
                if (s.charAt(i) == SPACE_SEPARATOR) {
                    s.delete(i, i + 1);
                    continue;
                }
            } else if ("0123456789".indexOf(s.charAt(i)) >= 0) {
                s.insert(i, " ");
            }
            i++;
        }
        return cardBrand;
    }

    /**
     * Formats the input text adds slash to separate the month and year values
     *
     * @param s text
     */
    public static void formatExpiryDate(Editable s) {

        // keep at most five characters (MM/YY)
        if (s.length() > 5) {
            s.delete(s.length() - 1, s.length());
        }
        // if the last entered char is not a digit
        if (s.length() > 0 && !Character.isDigit(s.charAt(s.length() - 1))) {
            // if entered char is a slash
            if (s.charAt(s.length() - 1) == CardInputFormatter.SLASH_SEPARATOR) {
                if (s.length() % 3 != 0) {
                    s.delete(s.length() - 1, s.length());
                }
            } else {
                s.delete(s.length() - 1, s.length());
            }
        }
        // a slash ending at a length divisible by three is removed
        if (s.length() > 0 && s.length() % 3 == 0
                && CardInputFormatter.SLASH_SEPARATOR == s.charAt(s.length() - 1)) {
            s.delete(s.length() - 1, s.length());
        }
        // if user add 2 digits , insert a slash automatically
        if (s.length() > 0 && s.length() % 3 == 0
                && Character.isDigit(s.charAt(s.length() - 1))
                && TextUtils.split(s.toString(), String.valueOf(SLASH_SEPARATOR)).length <= 3) {
            s.insert(s.length() - 1, String.valueOf(CardInputFormatter.SLASH_SEPARATOR));
        }
    }
}
