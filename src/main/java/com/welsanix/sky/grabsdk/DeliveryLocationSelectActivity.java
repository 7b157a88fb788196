/*
 * Lets the user choose where a cart's order is delivered. The list adapter switches between
 * location and flight modes through this activity's listener callbacks, and each mode swaps a
 * search fragment into one holder. The fragment and adapter callbacks store the choice in
 * selectedLocation and enable or disable the set-location button. Proceeding writes the choice
 * into the stored cart and opens place-order, payment or guest checkout. While the screen is
 * resumed, a background scheduler refreshes the cart's delivery provider and local time once a
 * minute, and onPause shuts it down.
 */
package com.welsanix.sky.grabsdk;

import app.analytics.AnalyticsTracker;
import app.store.StringUtils;
import app.store.StoreSdk;
import android.support.v4.app.FragmentTransaction;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welsanix.sky.grabsdk.confirmation.CursusPlaceOrderActivity;
import com.welsanix.sky.grabsdk.paymentMethods.CursusCheckoutPaymentMainActivity;

import app.store.AppResources;
import app.store.AirportUtils;
import app.store.CartStorage;
import app.store.Callback;
import app.store.DeliveryFlightAdapter;
import app.store.DeliverySearchRequest;
import app.store.DividerItemDecoration;
import app.store.FlightInfo;
import app.store.FlightListCallback;
import app.store.FlightSearchFragment;
import app.store.LocationSelectFragment;
import app.store.Result;
import app.store.ViewUtils;
import d.e.a.b.cursus.DeliveryLocationRequests;
import app.security.UserSession;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryLocationSelectActivity extends CursusActivityBase implements FlightListCallback, DeliveryFlightAdapter.SearchModeListener {

    public RecyclerView flightResultsList;
    /**
     * Intent extra keys shared by createIntent and onCreate.
     */
    public static String DELIVERY_RESPONSE_KEY = "DELIV_LOC_RESP";
    public static String CURRENT_DELIVERY_INFO_KEY = "CURRENT_DELIVERY_INFO";
    /**
     * Fragment tags that showFlightFragment and showLocationFragment use to find an existing
     * fragment.
     */
    public static String LOCATION_FRAGMENT_TAG = "Location";
    public static String FLIGHT_FRAGMENT_TAG = "Flight";

    public GrabCart cart;
    /**
     * Delivery data JSON from the bundle, handed to each new LocationSelectFragment. It is an
     * empty string when the extra is missing.
     */
    public String responseJson;
    public TextView poweredByText;
    public Button setLocationButton;


    /**
     * Created anew in each onResume and shut down in onPause, because a shut-down executor cannot
     * take new tasks.
     */
    public ScheduledExecutorService refreshExecutor;

    /**
     * The chosen destination. When it is null, the set-location button starts disabled.
     */
    public DeliverySearchRequest selectedLocation;
    public DeliveryFlightAdapter adapter;

    private void saveLocationAndContinue() {

        // Notes replace the location text only when they are non-empty and free of the characters
        // AirportUtils rejects. Otherwise the text already in the selection is kept.
        String notes = adapter.getNotes();
        if (!StringUtils.isEmpty(notes) && !AirportUtils.containsUnsafeChars(adapter.getNotes())) {
            selectedLocation.setLocationText(notes);
        }

        // Persisting here, before startActivity, means the stored cart already holds the
        // destination when the next screen opens.
        cart.setDeliveryLocationInfo(selectedLocation);
        CartStorage.saveCart(cart);

        // A zero order total skips payment and goes straight to placing the order. Otherwise
        // signed-in users go to payment methods and everyone else goes to guest checkout.
        if (cart != null && cart.getOrderCost().getOrderTotal() == 0) {
            Intent intent = new Intent(DeliveryLocationSelectActivity.this, CursusPlaceOrderActivity.class);
            startActivity(intent);

        } else {
            Intent intent;
            if (UserSession.isSignedIn(DeliveryLocationSelectActivity.this))
                intent = new Intent(DeliveryLocationSelectActivity.this, CursusCheckoutPaymentMainActivity.class);
            else
                intent = new Intent(DeliveryLocationSelectActivity.this, GrabGuestCheckoutActivity.class);

            startActivity(intent);
        }

    }


    @Override
    public void onLocationSelected() {
        showLocationFragment();
    }

    @Override
    public void onFlightSelected() {
        showFlightFragment();
    }

    /**
     * The first call creates a flight search for the cart's airport and adds it to the back stack.
     * Later calls reuse the tagged fragment, empty the adapter's flight list and replace without a
     * back-stack entry, so repeated taps add no extra entries.
     */
    private void showFlightFragment() {
        Fragment flightFragment = getSupportFragmentManager().findFragmentByTag(FLIGHT_FRAGMENT_TAG);
        boolean isBackStackTransaction = false;
        if (flightFragment == null) {
            flightFragment = FlightSearchFragment.newInstance(cart.getAirportIdentifier());
            isBackStackTransaction = true;
        } else {
            // Clear the flight list
            adapter.setFlights(new ArrayList(), -1, true);
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(AppResources.Id.delivery_select_fragment_holder, flightFragment, FLIGHT_FRAGMENT_TAG);
        if (isBackStackTransaction) {
            transaction.addToBackStack((String) null);
        }

        transaction.commit();
    }

    /**
     * Only the first location fragment is prefilled with the delivery info stored in the cart, and
     * later ones get null. Every call adds a back-stack entry.
     */
    private void showLocationFragment() {
        Fragment locationFragment;
        if (getSupportFragmentManager().findFragmentByTag(LOCATION_FRAGMENT_TAG) == null) {
            locationFragment = LocationSelectFragment.create(responseJson, CartStorage.loadCart().getDeliveryLocationInfo());
        } else {
            locationFragment = LocationSelectFragment.create(responseJson, null);
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(AppResources.Id.delivery_select_fragment_holder, locationFragment, LOCATION_FRAGMENT_TAG);
        transaction.addToBackStack((String) null);
        transaction.commit();
    }

    /**
     * Finishes at once without calling super, so the back key closes the screen instead of popping
     * fragments from the back stack.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }

        setContentView(AppResources.Layout.activity_delivery_select_location);

        Bundle bundle = this.getResolvedBundle(savedInstanceState);
        if (bundle != null) {
            // A missing response extra gives an empty string. A missing delivery info leaves
            // selectedLocation null, which keeps the set-location button disabled at the end of
            // onCreate.
            responseJson = bundle.getString(DELIVERY_RESPONSE_KEY, "");
            selectedLocation = bundle.getParcelable(CURRENT_DELIVERY_INFO_KEY);
        }

        toolbar = this.findViewById(AppResources.Id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setBottomNavigation(findViewById(AppResources.Id.common_bottom_navigation), false);
        toolbar.setNavigationIcon(getBackIcon());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeliveryLocationSelectActivity.this.finish();
            }
        });

        // Loaded before the views below, because the powered-by label and the refresh task read
        // from it.
        this.cart = CartStorage.loadCart();
        this.flightResultsList = this.findViewById(AppResources.Id.delivery_select_flight_results);
        // The adapter starts with no flights and the incoming selection, and reports mode changes
        // and flight events back to this activity.
        adapter = new DeliveryFlightAdapter(new ArrayList(), selectedLocation);
        this.flightResultsList.setAdapter(adapter);
        adapter.setListener(this);
        adapter.setFlightCallback(this);
        this.flightResultsList.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL_LIST);
        this.flightResultsList.addItemDecoration(decoration);
        // 初始化视图
        poweredByText = findViewById(AppResources.Id.delivery_select_powered_by);
        poweredByText.setText(cart.getDeliveryProvider());

        setLocationButton = findViewById(AppResources.Id.delivery_select_set_location);
        setLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                triggerProceed(DeliveryLocationSelectActivity.this);
            }
        });

        // A zero style color keeps the layout background. Otherwise a state list is built from the
        // color, its darker shade and light gray.
        if (StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor() != 0) {
            int darker = ViewUtils.darkenColor(StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor());
            Drawable stateListDrawable = ViewUtils.createStateListDrawable(StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor(), StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor(), darker, darker, getResources().getColor(AppResources.Color2.grab_text_light_gray), getResources().getColor(AppResources.Color2.grab_text_light_gray), 0, 0);
            setLocationButton.setBackground(stateListDrawable);
        }
        // 按钮不可用
        setLocationButton.setEnabled(selectedLocation != null);

    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the minute timer, so no further refresh starts while the screen is paused.
        if (refreshExecutor != null && !refreshExecutor.isShutdown()) {
            refreshExecutor.shutdownNow();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new executor is needed each time, because the one from onPause is shut down. An
        // initial delay of 0 runs the first refresh at once, then every minute after that.
        refreshExecutor = Executors.newSingleThreadScheduledExecutor();
        refreshExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                DeliveryLocationRequests requests = new DeliveryLocationRequests();
                requests.fetchDeliveryLocalTime(DeliveryLocationSelectActivity.this, DeliveryLocationSelectActivity.getCart(DeliveryLocationSelectActivity.this).getAirportIdentifier(), DeliveryLocationSelectActivity.getCart(DeliveryLocationSelectActivity.this).getStoreWaypointID(), false, new Callback<Result<JSONObject>>() {
                    @Override
                    public void accept(Result<JSONObject> result) {
                        // Only a result with no exception and non-null data is applied. optString
                        // gives an empty provider when the key is missing.
                        if (result.exception == null && result.data != null) {
                            DeliveryLocationSelectActivity.getCart(DeliveryLocationSelectActivity.this).setDeliveryProvider(result.data.optString("deliveryProvider"));
                            // A missing key gives null here, so the delivery time is kept.
                            if (result.data.optString("originTimeLocal", null) != null)
                                DeliveryLocationSelectActivity.getCart(DeliveryLocationSelectActivity.this).updateDeliveryTime(result.data.optString("originTimeLocal"));
                            // Saved after each refresh so the stored cart carries the newest
                            // provider and time. The adapter is updated only when it exists.
                            CartStorage.saveCart(DeliveryLocationSelectActivity.getCart(DeliveryLocationSelectActivity.this));
                            if (DeliveryLocationSelectActivity.getAdapter(DeliveryLocationSelectActivity.this) != null)
                                DeliveryLocationSelectActivity.getAdapter(DeliveryLocationSelectActivity.this).setDeliveryTime(getCart(DeliveryLocationSelectActivity.this));
                        }
                    }
                });
            }
        }, 0, 1, TimeUnit.MINUTES);

        try {

            AnalyticsTracker aTracker = new AnalyticsTracker();
            // Identify and session start run only when the device info holds a non-null
            // customerID. Any JSONException thrown here is ignored.
            if(!aTracker.getDeviceInfo(this).isNull("customerID")){
                aTracker.identifyUser(this);
                aTracker.trackSessionStart(this);
            }

        } catch (JSONException e) {

        }
    }

    /**
     * Packs the delivery JSON and the current address under the keys onCreate reads. CLEAR_TOP
     * removes any activities above an existing instance of this screen.
     */
    public static Intent createIntent(Activity context, String deliveryDataJson, DeliverySearchRequest currentAddress) {
        Intent i = new Intent(context, DeliveryLocationSelectActivity.class);
        i.putExtra(DELIVERY_RESPONSE_KEY, deliveryDataJson);
        i.putExtra(CURRENT_DELIVERY_INFO_KEY, currentAddress);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }

    /**
     * New results arrive with index -1 and the button disabled, and it stays disabled until
     * onFlightPicked enables it.
     */
    @Override
    public void onFlightsLoaded(List<FlightInfo> flights) {
        // Update flight search results to adapter list
        adapter.setFlights(flights, -1);
        // 按钮不可用
        setLocationButton.setEnabled(false);

    }

    /**
     * selectedIndex must be a valid index into flights, or get throws. The picked flight becomes
     * the new selection and enables the button.
     */
    @Override
    public void onFlightPicked(List<FlightInfo> flights, int selectedIndex, boolean isFlightListMode) {
        adapter.setFlights(flights, selectedIndex, isFlightListMode);
        FlightInfo selectedFlight = flights.get(selectedIndex);
        selectedLocation = new DeliverySearchRequest(selectedFlight);
        selectedLocation.setDate(selectedFlight.airlineCode);
        setLocationButton.setEnabled(true);
    }

    @Override
    public void onSelectionCleared() {
        setLocationButton.setEnabled(false);
    }

    /**
     * A null request clears the selection and disables the button, and any other request enables
     * it.
     */
    @Override
    public void onDeliveryInfoChanged(DeliverySearchRequest request) {
        selectedLocation = request;
        adapter.setSearchRequest(request);
        if (selectedLocation != null) {
            setLocationButton.setEnabled(true);
        } else {
            setLocationButton.setEnabled(false);
        }
    }

    /**
     * Lets the click listener reach the private saveLocationAndContinue.
     */
    public static void triggerProceed(DeliveryLocationSelectActivity deliveryLocationSelectActivity) {
        deliveryLocationSelectActivity.saveLocationAndContinue();
    }

    /**
     * Used by the refresh task, which runs on the executor thread, to read the cart.
     */
    public static GrabCart getCart(DeliveryLocationSelectActivity deliveryLocationSelectActivity) {
        return deliveryLocationSelectActivity.cart;
    }

    public static DeliveryFlightAdapter getAdapter(DeliveryLocationSelectActivity deliveryLocationSelectActivity) {
        return deliveryLocationSelectActivity.adapter;
    }
}
