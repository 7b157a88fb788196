package app.cursus.data.format;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public final class CurrencyFormatter {

    /**
     * This single instance is shared. formatCurrency replaces its currency symbol on each call, so
     * calls from several threads must not overlap.
     */
    public static final NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(Locale.US);
    static {
    	// Rounds to at most two decimals: formatCurrency(3.456, "£") gives "£3.46".
    	currencyFormat.setMaximumFractionDigits(2);
    }
    
    /**
     * This class cannot be instantiated.
     */
    public CurrencyFormatter() {
    	// The constructor is public but always throws, so instantiation fails at run time.
    	throw new IllegalAccessError("Static usage only");
	}

    /**
     * @param money money value to format into a user friendly currency format
     * @param country currency symbol to use
     * @return a currency formatted string of the specified double value using the given currency symbol
     */
    public static String formatCurrency(final double money, final String country) {
    	final DecimalFormatSymbols symbols = ((DecimalFormat) currencyFormat).getDecimalFormatSymbols();
    	symbols.setCurrencySymbol(country);
        ((DecimalFormat) currencyFormat).setDecimalFormatSymbols(symbols);
    	
        return CurrencyFormatter.currencyFormat.format(money);
    }

    /**
     * @param moneyStr dollar value as a string to format into a user friendly currency format
     * @param country currency symbol to use
     * @return a currency formatted string of the specified dollar value using the given currency symbol
     */
    public static String formatCurrency(final String moneyStr, final String country) {
    	// Non-numeric text is formatted as zero, for example "£0.00".
    	try {
    		return formatCurrency(Double.parseDouble(moneyStr), country);
    	} catch (final NumberFormatException e) {
    		e.printStackTrace();
    		return formatCurrency(0.00, country);
    	}
    }

}
