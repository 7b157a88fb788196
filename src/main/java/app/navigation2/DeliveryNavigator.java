/*
 * Implements CartCallback so that onCartReady starts the next checkout screen. On the delivery
 * path, it first fetches delivery locations for the cart's airport and store waypoint. It then
 * stores the returned delivery provider and origin time in the cart and saves it. Next it
 * downloads airlines and opens the location picker, whether that download succeeds or fails.
 */
package app.navigation2;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.welsanix.sky.cursus.login.CursusLogin;
import com.welsanix.sky.grabsdk.DeliveryLocationSelectActivity;
import com.welsanix.sky.grabsdk.GrabCart;
import com.welsanix.sky.grabsdk.confirmation.CursusPlaceOrderActivity;
import com.welsanix.sky.grabsdk.paymentMethods.CursusCheckoutPaymentMainActivity;

import app.store.AirportUtils;
import app.store.Callback;
import app.store.CartCallback;
import app.store.CartStorage;
import app.store.CheckoutStarter;
import app.store.Result;
import app.store.StoreSdk;
import d.e.a.b.cursus.DeliveryLocationRequests;
import app.security.UserSession;

import org.json.JSONObject;

/**
 * Picks the next checkout screen: if signed out, the guest flow where the host enabled guest checkout
 * and login otherwise; delivery location selection if delivery is chosen, order placement for a zero
 * total, otherwise payment.
 */
public class DeliveryNavigator implements CartCallback {
    @Override
    public void onCartReady(final Context context, final GrabCart cart) {
        if (UserSession.isSignedIn(context)) {
            // A null cart fails both cart checks and falls through to the payment screen.
            if (cart != null && cart.isDeliverySelected()) {
                DeliveryLocationRequests deliveryLocationRequests = new DeliveryLocationRequests();
                // Delivery locations are fetched only for a FragmentActivity context; with any
                // other context, nothing starts.
                if (context instanceof FragmentActivity) {
                    final FragmentActivity activity = (FragmentActivity) context;
                    deliveryLocationRequests.fetchDeliveryLocations(activity,
                            cart.getAirportIdentifier(),
                            cart.getStoreWaypointID(),
                            true,
                            new Callback<Result<JSONObject>>() {
                                @Override
                                public void accept(final Result<JSONObject> result) {
                                    // On an error or empty data, nothing is started and the user
                                    // stays on the current screen.
                                    if(result.exception == null && result.data != null) {
                                        cart.setDeliveryProvider(result.data.optString("deliveryProvider"));
                                        // The null default tells an absent originTimeLocal apart
                                        // from a present one, so the delivery time changes only
                                        // when the response carries one.
                                        if (result.data.optString("originTimeLocal", null) != null) {
                                            cart.updateDeliveryTime(result.data.optString("originTimeLocal"));
                                        }
                                        // The cart is saved before the airline download begins.
                                        CartStorage.saveCart(cart);
                                        // Both callbacks open the same picker, so a failed airline
                                        // download does not block delivery selection.
                                        AirportUtils.downloadAirlines(new AirportUtils.ResultCallback() {
                                            @Override
                                            public void onSuccess(String message) {
                                                Intent intent = DeliveryLocationSelectActivity.createIntent(activity, result.data.toString(), cart.getDeliveryLocationInfo());
                                                activity.startActivity(intent);
                                            }

                                            @Override
                                            public void onError(String message) {
                                                Intent intent = DeliveryLocationSelectActivity.createIntent(activity, result.data.toString(), cart.getDeliveryLocationInfo());
                                                activity.startActivity(intent);
                                            }
                                        });
                                    }
                                }
                            }
                    );
                }
            } else if (cart != null && cart.getOrderCost().getOrderTotal() == 0) {
                // An order total of exactly 0 skips payment and goes straight to order placement.
                context.startActivity(new Intent(context, CursusPlaceOrderActivity.class));
            } else {
                context.startActivity(new Intent(context, CursusCheckoutPaymentMainActivity.class));
            }
        } else if (StoreSdk.getGuestCheckoutEnabled()) {
            // Guest checkout hands the same context and cart to CheckoutStarter.
            new CheckoutStarter().onCartReady(context, cart);
        } else {
            context.startActivity(new Intent(context, CursusLogin.class));
        }
    }
}
