/*
 * Maps a card number to a brand using only its first two digits, and uses that brand to choose an
 * icon or a masked display string. Both getBrandIconRes and maskCardNumber go through
 * detectCardType, so a prefix change there changes both results.
 */
package app.store;

public class CardBrands {


    /**
     * A NONE brand falls to the default branch and yields 0, meaning no icon.
     */
    public static int getBrandIconRes(String number) {
        switch(detectCardType(number))
        {
            case VISA:
                return AppResources.DrawableIds.cc_visa;
            case AMEX:
                return AppResources.DrawableIds.cc_amex;
            case MASTER_CARD:
                return AppResources.DrawableIds.cc_mastercard;
            case DISCOVER:
                return AppResources.DrawableIds.cc_discover;
            default:
                return 0;

        }
    }

    public static String maskCardNumber(String number)
    {

        CardExpiryValidator.CardType type = detectCardType(number);
        // Needs at least four characters or substring throws; for example "4111111111111111" gives
        // "1111", and a Visa prefix yields "XXXX-XXXX-XXXX-1111".
        String subStr = number.substring(number.length() - 4 , number.length());
        switch(type)
        {
            case AMEX:
                 // AMEX is the only brand shown with the shorter grouped mask; every other brand,
                 // NONE included, gets the four-group mask.
                 return "XXXX-XXXXXX-X" + subStr;
            default:
                return "XXXX-XXXX-XXXX-" + subStr;

        }

    }


    public static CardExpiryValidator.CardType detectCardType(String ccNumber)
    {
        // Parses the first two characters as an int, so a null number, one shorter than two
        // characters, or a non-digit start throws; for example "371449..." gives 37 and maps to
        // AMEX.
        int substring = Integer.parseInt(ccNumber.substring(0,2));

        //prefix 30 to 33 and 36: Discover
        if((substring >= 30 && substring <= 33) || substring == 36)
        {
           return CardExpiryValidator.CardType.DISCOVER;
        }
        //prefix 34, 37 through 39: Amex
        else if(substring == 34 || substring == 37 || (substring >= 38 && substring <= 39 ))
        {
            return CardExpiryValidator.CardType.AMEX;
        }
        //prefix 50-59: Mastercard
        else if(substring >=50 && substring <= 59)
        {
            return CardExpiryValidator.CardType.MASTER_CARD;
        }
        //prefix 40-49: Visa
        else if(substring >=40 && substring <= 49)
        {
            return CardExpiryValidator.CardType.VISA;
        }
        //unknown
        else
        {
            return CardExpiryValidator.CardType.NONE;
        }

    }
}
