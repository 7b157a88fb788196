/*
 * Copies four values from a GrabCart once, at fromCart; later cart changes do not reach an
 * existing StoreInfo.
 */
package app.store;

import com.welsanix.sky.grabsdk.GrabCart;

/**
 * The cart header's store lines: name, airport, nearest gate and preparation time. A null cart
 * gives empty lines.
 */
public class StoreInfo {
    /**
     * The empty defaults are what a null cart leaves in place.
     */
    public String storeName = "";
    public String airport = "";
    public String nearGate = "";
    public String prepareTime = "";

    public static StoreInfo fromCart(GrabCart cart) {
        StoreInfo info = new StoreInfo();
        // With a cart, each field takes whatever the cart's getter returns.
        if (cart != null) {
            info.storeName = cart.getStoreName();
            info.airport = cart.getAirportIdentifier();
            info.nearGate = cart.getStoreNearGate();
            info.prepareTime = cart.getStorePrepTime();
        }
        return info;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getAirport() {
        return airport;
    }

    public String getNearGate() {
        return nearGate;
    }

    public String getPrepareTime() {
        return prepareTime;
    }
}
