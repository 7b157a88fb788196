/*
 * Sends a ready cart to the next checkout screen. For a signed-in user, a zero cart total opens
 * order placement and anything else opens payment selection. A guest without a delivery selection
 * goes to guest checkout. A guest with delivery selected first gets a delivery-location lookup for
 * the cart's airport and store waypoint. The provider and origin time from that lookup are copied
 * into the cart and the cart is saved. After an airline download finishes, the location selection
 * screen opens with the raw response.
 */
package app.store;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import app.security.UserSession;
import d.e.a.b.cursus.DeliveryLocationRequests;

import com.welsanix.sky.grabsdk.DeliveryLocationSelectActivity;
import com.welsanix.sky.grabsdk.GrabCart;
import com.welsanix.sky.grabsdk.GrabGuestCheckoutActivity;
import com.welsanix.sky.grabsdk.confirmation.CursusPlaceOrderActivity;
import com.welsanix.sky.grabsdk.paymentMethods.CursusCheckoutPaymentMainActivity;

import org.json.JSONObject;

public class CheckoutStarter implements CartCallback {
    @Override
    public void onCartReady(final Context context, final GrabCart cart) {

        // The signed-in path never fetches delivery locations; only the cart total picks the
        // screen.
        if (UserSession.isSignedIn(context)) {

            // A total of exactly 0 skips payment and opens order placement; a null cart or any
            // non-zero total opens payment selection.
            if (cart != null && cart.getOrderCost().getOrderTotal() == 0) {
                context.startActivity(new Intent(context, CursusPlaceOrderActivity.class));
            } else {
                context.startActivity(new Intent(context, CursusCheckoutPaymentMainActivity.class));
            }

        } else {

            // A guest who picked delivery must choose a delivery location first; any other guest,
            // including one with a null cart, goes to guest checkout.
            if (cart != null && cart.isDeliverySelected()) {
                DeliveryLocationRequests requests = new DeliveryLocationRequests();
                // The lookup needs a FragmentActivity; from any other kind of context nothing
                // opens.
                if (context instanceof FragmentActivity) {
                    final FragmentActivity activity = (FragmentActivity) context;


                    requests.fetchDeliveryLocations(activity, cart.getAirportIdentifier(), cart.getStoreWaypointID(), true,
                            new Callback<Result<JSONObject>>() {

                                @Override
                                public void accept(final Result<JSONObject> result) {
                                    // On a request error or missing data the flow stops silently
                                    // and no screen opens.
                                    if (result.exception != null) {
                                        return;
                                    }
                                    if (result.data == null) return;
                                    // optString returns an empty string when deliveryProvider is
                                    // absent, so the cart's provider is overwritten either way.
                                    cart.setDeliveryProvider(result.data.optString("deliveryProvider"));
                                    // The null default tells an absent originTimeLocal apart from
                                    // a present one, so the delivery time changes only when the
                                    // response carries it.
                                    if (result.data.optString("originTimeLocal", null) != null) {
                                        cart.updateDeliveryTime(result.data.optString("originTimeLocal"));
                                    }
                                    // Saved before the airline download, so the stored cart
                                    // already holds the new provider and time.
                                    CartStorage.saveCart(cart);

                                    // Both outcomes open the same screen, so the download only
                                    // delays navigation; the airline feed text is not used here.
                                    AirportUtils.downloadAirlines(new AirportUtils.ResultCallback() {
                                        @Override
                                        public void onSuccess(String airlineFeed) {
                                            // The whole response goes to the screen as JSON text,
                                            // together with the cart's current delivery location
                                            // info.
                                            Intent intent = DeliveryLocationSelectActivity.createIntent(activity, result.data.toString(), cart.getDeliveryLocationInfo());
                                            activity.startActivity(intent);
                                        }

                                        @Override
                                        public void onError(String error) {
                                            Intent intent = DeliveryLocationSelectActivity.createIntent(activity, result.data.toString(), cart.getDeliveryLocationInfo());
                                            activity.startActivity(intent);
                                        }
                                    });
                                }
                            });
                }

            } else {

                context.startActivity(new Intent(context, GrabGuestCheckoutActivity.class));
            }
        }


    }

}
