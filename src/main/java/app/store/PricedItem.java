/*
 * Pairs a display name with a price that is formatted once, at construction.
 */
package app.store;

import app.cursus.data.format.CurrencyFormatter;

public class PricedItem {

	public String name;
	public String formattedPrice;
	
	public PricedItem(String name, String price) {
		this.name=name;
		// Non-numeric text throws NumberFormatException; "0", "-1" and "NaN" all fail the
		// greater-than-zero test and give "".
		Float number=Float.parseFloat(price);
		if(number>0F) {
			this.formattedPrice=CurrencyFormatter.formatCurrency(number,"");	
		} else{
			this.formattedPrice="";
		}
		
	}
	public String getName() {
		return name;
	}
	
	public String getFormattedPrice() {
		return formattedPrice;
	}
	public void setName(String string) {
		this.name=string;		
	}
	public void setFormattedPrice(String string) {
		this.formattedPrice=string;
		
	}
}
