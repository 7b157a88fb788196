/*
 * Holds one payment card's type, expiry, number and security code as strings that start empty.
 * getLastFourDigits gives "" for an empty number or one shorter than four characters, and "5678"
 * for "12345678".
 */
package app.store;

public class CreditCardInfo {

    public String cardType="";
    public String expirationDate="";
    public String cardNumber="";
    public String securityCode="";

    public String getLastFourDigits(){
        if (StringUtils.isEmpty(cardNumber)){
            return "";
        }
        if (cardNumber.length()<4){
            return "";
        }

        return cardNumber.substring(cardNumber.length()-4,cardNumber.length());
    }
}
