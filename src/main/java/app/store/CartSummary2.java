/*
 * Builds a display total and a free flag from a GrabCart through the static fromCart factory;
 * OrderLine only declares text and highlight fields for a single line.
 */
package app.store;

import com.welsanix.sky.grabsdk.GrabCart;

public class CartSummary2 {

	public String total;
	public boolean free;

	public class OrderLine {
		public String title;
		public String subtitle;
		public String detail;
		public boolean highlighted;
	}

	public String getTotal() {
		return total;
	}

	public boolean isFree() {
		return free;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public void setFree(boolean free) {
		this.free = free;
	}

	public static CartSummary2 fromCart(GrabCart cart) {
		CartSummary2 cartSummary = new CartSummary2();
		if (cart != null) {
			cartSummary.setTotal(cart.getOrderCost().getOrderTotalDisplay());
			// Free means the numeric order total is exactly zero. A null cart counts as free and
			// leaves total null.
			cartSummary.setFree(cart.getOrderCost().getOrderTotal() == 0);
		} else {
			cartSummary.setFree(true);
		}
		return cartSummary;
	}

}
