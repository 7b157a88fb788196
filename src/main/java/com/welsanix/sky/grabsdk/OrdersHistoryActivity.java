/*
 * Shows a customer's order history, either loaded page by page from OrderApi or, when the launch
 * bundle asks for it, rebuilt from the cached order list and refreshed by id. The raw JSON array
 * in `orders` is the shared state. Each load merges server results into it, the fragment displays
 * it, and results from the tipping and rating screens write tip, rating and comment back into the
 * matching entries. The first successful load creates the OrderHistoryFragment, wires its
 * listeners and attaches it; later paged loads only push the updated array and empty-state flag.
 * After each load the first prepaid order opens the tipping screen, and buy-again stores the
 * order's location in GrabPrefs before restarting at the home screen.
 */
package com.welsanix.sky.grabsdk;

import app.analytics.AnalyticsTracker;
import app.store.StringUtils;
import app.store.StoreSdk;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import app.store.Callback;
import app.store.GrabPrefs;
import app.store.Order;
import app.store.OrderApi;
import app.store.OrderHistory;
import app.store.OrderHistoryAdapter;
import app.store.OrderHistoryFragment;
import app.sdk.core.store.R;
import app.store.Result;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrdersHistoryActivity extends CursusActivityBase{

    /**
     * Bundle key read in onCreate. When true, the screen starts from the cached orders instead of
     * requesting the first server page.
     */
    public static final String LOAD_ORDERS_FROM_CACHE_KEY = "loadOrdersFromCache";

    /**
     * Set only from the launch bundle. It chooses between the cached path (fetchOrders) and the
     * paged path (loadOrders).
     */
    public boolean loadedFromCache = false;
    /**
     * Raw order objects as the server returned them, in display order. This is null until a load
     * succeeds and again after a forced refresh. Every lookup, rating write-back and buy-again
     * searches this array.
     */
    public JSONArray orders;
    public OrderHistoryFragment ordersFragment = null;

    /**
     * Request code for the tipping screen, which onActivityResult compares against; the rating
     * screen for non-prepaid orders uses 2 instead. Because the field is public and static,
     * changing it changes which result branch handles tipping results.
     */
    public static int requestCode = 1;

    /**
     * Linear scan that returns the first index whose "orderID" matches exactly (case-sensitive),
     * or -1. A JSONException on any entry, such as a missing orderID, ends the scan and also
     * yields -1, so later entries are never checked.
     */
    private int indexOfOrder(String orderId) {
        try {
            for(int i = 0; i< orders.length(); i++) {
                JSONObject currentOrder = orders.getJSONObject(i);
                if(currentOrder.getString("orderID").equals(orderId)) {
                    return i;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * With no orders, nothing happens. Otherwise only the first prepaid order is used: its
     * "storeOrderRating" string becomes the starting rating. An empty string gives 0, and a
     * non-numeric value also leaves 0, because ratingVal starts at 0. A JSON error on any entry
     * before that order stops the search without opening anything.
     */
    private void promptForUnrated() {
        if(orders == null || orders.length() == 0) {
            return;
        }
        int ratingVal = 0;
        for (int index = 0; index < orders.length(); index++) {
            try {
                // iterate through the list until we find a prepaid order;
                // open the tip screen and return
                JSONObject rawOrder = orders.getJSONObject(index);
                Order order = Order.parseOrder(rawOrder);
                if (order.isPrepaid()) {
                    String rating = rawOrder.optString("storeOrderRating");
                    if(StringUtils.isEmpty(rating)) {
                        ratingVal = 0;
                    } else {
                        try {
                            ratingVal = Integer.parseInt(rating);
                        } catch(NumberFormatException ne) {
                            ne.printStackTrace();
                        }
                    }
                    openTippingScreen(rawOrder, ratingVal);
                    // opened the tipping screen for an order. don't prompt for any more ratings
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Appends the page that starts at startIndex with requestedCount records, keeping the orders
     * already held.
     */
    private void loadNextPage() {
        loadOrders(false);
    }

    public JSONArray getOrders() {
        // returns all loaded orders as an array
        return orders;
    }

    /**
     * The tipping screen returns the whole updated order as JSON, and its orderTip,
     * storeOrderRating and storeOrderComment are copied onto the held order with the same orderID.
     * The rating screen (code 2) returns comment, rating and order id as separate extras. In both
     * cases the fragment is then given the array again so it redraws. Result code 3 from the
     * tipping screen closes this screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == this.requestCode) {
            if(resultCode == RESULT_OK) {
                try {
                    String updatedOrderString = data.getStringExtra("Intent_Order_Json_String_Key");
                    JSONObject updateOrder = new JSONObject(updatedOrderString);
                    JSONObject originalOrder = findOrderById(updateOrder.getString("orderID"));
                    originalOrder.put("orderTip", updateOrder.getDouble("orderTip"));
                    setStoreFeedback(originalOrder, updateOrder.getString("storeOrderRating"), updateOrder.getString("storeOrderComment"));
                    if(ordersFragment != null)
                        ordersFragment.setOrders(orders);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if(resultCode == 3) {
                finish();
            }
        } else if(requestCode == 2) {
            if(resultCode == RESULT_OK) {
                String comment = data.getStringExtra("Intent_Comment_Key");
                String rating = data.getStringExtra("Intent_Rating_Key");
                String orderId = data.getStringExtra("Intent_Order_Id_Key");
                JSONObject order = findOrderById(orderId);
                setStoreFeedback(order, rating, comment);
                if(ordersFragment != null)
                    ordersFragment.setOrders(orders);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // If the base onCreate already began finishing the activity, return before inflating the
        // layout or starting any network load.
        super.onCreate(savedInstanceState);
        if(isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_orders_history);

        // With no resolved bundle, loadedFromCache stays false and the paged path is taken.
        Bundle curBundle = getResolvedBundle(savedInstanceState);
        if (curBundle != null) {
            loadedFromCache = curBundle.getBoolean(LOAD_ORDERS_FROM_CACHE_KEY, false);
        }

        if (!loadedFromCache) {
            loadNextPage();
        } else {
            // Cached path: restores the saved order list, then re-requests those same orders by id
            // so their state is current. fetchOrders builds the fragment from the reply.
            orders = OrderHistory.loadOrders();
            fetchOrders(OrderHistory.joinOrderIds(orders));
        }

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        View common_bottom_navigation = findViewById(R.id.common_bottom_navigation);
        setBottomNavigation(common_bottom_navigation, false);

        toolbar.setNavigationIcon(getBackIcon());
        try {
            // Analytics failures are swallowed so they never stop the screen from opening.
            AnalyticsTracker tracker = new AnalyticsTracker();
            tracker.trackEvent(OrdersHistoryActivity.this, "47","");
        } catch(Exception e) {

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // handle the top left arrow on the title bar
            case android.R.id.home:
                // The toolbar's home arrow acts like the back button; the call still falls through
                // to the superclass.
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            AnalyticsTracker tracker = new AnalyticsTracker();
            // The user is identified and a session start sent only when the device info holds a
            // non-null customerID. JSON errors skip this silently.
            if (!tracker.getDeviceInfo(this).isNull("customerID")) {
                // send resume event
                tracker.identifyUser(this);
                tracker.trackSessionStart(this);
            }
        } catch (JSONException e) {
            //do nothing
        }
    }

    /**
     * Offset of the next page to request. After each paged load it is overwritten by the server's
     * orderHistoryStartIndex, and the fragment's select and expand callbacks advance it locally.
     */
    public int startIndex = 0;
    /**
     * Server-reported total. It stays 0 on the cached path, so there startIndex + requestedCount
     * >= 0 holds and the fragment always gets the empty-state flag as true.
     */
    public int totalCount = 0;
    /**
     * Page size. It starts at 5 and is replaced by the server's
     * orderHistoryRequestedNumberOfRecords after each paged load.
     */
    public int requestedCount = 5;

    /**
     * Requests specific orders by a joined id string. On success it replaces `orders` and saves
     * them back to the cache; on failure the cached array is kept. Either way it then prompts for
     * tipping and creates and adds a new fragment without checking for an existing one. In the
     * shown code only onCreate calls it.
     */
    private void fetchOrders(String orderIds) {
        OrderApi api = new OrderApi();
        api.getOrderHistoryByArray(this, orderIds, true, new Callback<Result<JSONObject>>() {
            @Override
            public void accept(Result<JSONObject> data) {
                if (data.exception == null) {
                    try {
                        JSONObject theOrders = data.data;
                        orders = theOrders.getJSONArray("orders");
                        OrderHistory.saveOrders(orders);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                promptForUnrated();
                ordersFragment = OrderHistoryFragment.newInstance();
                ordersFragment.setRawOrders(orders);
                ordersFragment.setLoading(true);
                ordersFragment.setOnItemClick(new OrderHistoryAdapter.RatingListener() {
                    @Override
                    public void onRatingChanged(int rating, Order order) {
                        JSONObject rawOrder = findOrderById(order.getOrderId());
                        handleOrderTap(rating, rawOrder);
                    }
                });
                ordersFragment.setSelectListener(new OrderHistoryFragment.SelectListener() {
                    @Override
                    public void onSelect(boolean forceRefresh) {
                        // Non-forced: advances 5 records and appends that page. Forced: clears
                        // orders so the reply replaces them, and loadOrders(true) then asks from
                        // offset 0 for startIndex + requestedCount + 1 records, e.g. start 10 and
                        // count 5 request 16 records.
                        if (!forceRefresh) {
                            startIndex += 5;
                        } else {
                            orders = null;
                        }
                        loadOrders(forceRefresh);
                    }
                });
                ordersFragment.setOnExpand(new OrderHistoryAdapter.PositionListener() {
                    @Override
                    public void onPosition(int position) {
                        JSONArray newOrders = new JSONArray();
                        if (orders != null) {
                            int size = orders.length();
                            for (int index = 0; index < size; index++) {
                                if (index != position) {
                                    try {
                                        newOrders.put(orders.get(index));
                                    } catch (Exception e) {
                                        //Ignore
                                    }
                                }
                            }
                        }
                        orders = newOrders;
                        // Advancing by requestedCount before loading moves past the page just
                        // fetched. The reply then overwrites startIndex with the server's value.
                        startIndex += requestedCount;
                        loadNextPage();
                    }
                });
                ordersFragment.setOnSwipe(new OrderHistoryAdapter.DetailListener() {
                    @Override
                    public void onDetailAction(Order order, boolean item) {
                        buyAgain(order, item);
                    }
                });
                // Example: start 10, requested 5, total 12 gives 15 >= 12, so the flag is true.
                boolean loadedAll = startIndex + requestedCount >= totalCount;
                ordersFragment.setEmptyState(loadedAll);
                // The fragment goes into the order_history_fragment container under the tag
                // "orderfragment".
                getSupportFragmentManager().beginTransaction().add(R.id.order_history_fragment, ordersFragment, "orderfragment").show(ordersFragment).commit();
            }
        });
    }

    /**
     * Returns null when the id is not held or the entry cannot be read. Callers in
     * onActivityResult pass the result straight on.
     */
    private JSONObject findOrderById(String orderId) {
        int index = indexOfOrder(orderId);
        if(index == -1) {
            return null;
        }
        try {
            return orders.getJSONObject(index);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The customer id comes from the order provider's getDisplayName. A forced refresh re-reads
     * everything shown so far from offset 0; otherwise one page is read from startIndex. A failed
     * request shows the generic error alert and leaves all state unchanged.
     */
    private void loadOrders(final boolean overwritePrevious) {
        String customerId = StoreSdk.getOrderProvider().getDisplayName(OrdersHistoryActivity.this);
        OrderApi api = new OrderApi();
        api.getOrderHistoryPage(this, customerId, overwritePrevious ? 0 : startIndex, overwritePrevious ? startIndex + requestedCount + 1 : requestedCount, true,
                new Callback<Result<JSONObject>>() {
                    @Override
                    public void accept(Result<JSONObject> data) {
                        if (data.exception == null) {
                            try {
                                JSONObject theOrders = data.data;
                                // The null or empty case replaces the array, which is how a forced
                                // refresh (orders set to null) resets the list. Otherwise the
                                // reply is appended, so a page fetched twice appears twice.
                                if (orders == null || orders.length() == 0) {
                                    orders = theOrders.getJSONArray("orders");
                                } else {
                                    JSONArray extraOrders = theOrders.getJSONArray("orders");
                                    for (int i = 0; i < extraOrders.length(); i++) {
                                        orders.put(extraOrders.get(i));
                                    }
                                }
                                // Server paging values replace the local ones before loadedAll is
                                // computed. For example, start 5, requested 5 and total 12 give 10
                                // < 12, so more pages remain.
                                startIndex = theOrders.getInt("orderHistoryStartIndex");
                                requestedCount = theOrders.getInt("orderHistoryRequestedNumberOfRecords");
                                totalCount = theOrders.getInt("orderHistoryTotalNumberOfRecords");
                                promptForUnrated();
                                boolean loadedAll = startIndex + requestedCount >= totalCount;
                                // Only the first successful load builds and attaches the fragment.
                                // Later loads reuse it and just push the new array and flag.
                                if (ordersFragment == null) {
                                    ordersFragment = OrderHistoryFragment.newInstance();
                                    ordersFragment.setRawOrders(orders);
                                    ordersFragment.setOnItemClick(new OrderHistoryAdapter.RatingListener() {
                                        @Override
                                        public void onRatingChanged(int rating, Order order) {
                                            JSONObject rawOrder = findOrderById(order.getOrderId());
                                            handleOrderTap(rating, rawOrder);
                                        }
                                    });
                                    ordersFragment.setSelectListener(new OrderHistoryFragment.SelectListener() {
                                        @Override
                                        public void onSelect(boolean forceRefresh) {
                                            if (!forceRefresh) {
                                                startIndex += 5;
                                            } else {
                                                orders = null;
                                            }
                                            loadOrders(forceRefresh);
                                        }
                                    });
                                    ordersFragment.setOnExpand(new OrderHistoryAdapter.PositionListener() {
                                        @Override
                                        public void onPosition(int position) {
                                            // Copies every order except the one at position, then
                                            // pulls the page after the last one fetched. The server
                                            // keeps the cancelled order, so its offsets do not shift
                                            // and records already held are not requested again.
                                            JSONArray newOrders = new JSONArray();
                                            if (orders != null) {
                                                int size = orders.length();
                                                for (int index = 0; index < size; index++) {
                                                    if (index != position) {
                                                        try {
                                                            newOrders.put(orders.get(index));
                                                        } catch (Exception e) {
                                                            //Ignore
                                                        }
                                                    }
                                                }
                                            }
                                            orders = newOrders;
                                            startIndex += requestedCount;
                                            loadNextPage();
                                        }
                                    });
                                    ordersFragment.setOnSwipe(new OrderHistoryAdapter.DetailListener() {
                                        @Override
                                        public void onDetailAction(Order order, boolean item) {
                                            buyAgain(order, item);
                                        }
                                    });
                                    ordersFragment.setEmptyState(loadedAll);
                                    getSupportFragmentManager().beginTransaction().add(R.id.order_history_fragment, ordersFragment, "orderfragment").show(ordersFragment).commit();
                                } else {
                                    ordersFragment.setEmptyState(loadedAll);
                                    ordersFragment.setOrders(orders);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            showAlert(getString(R.string.common_webserivce_error_generic));
                        }
                    }
                }
        );
    }

    /**
     * Matches the order id ignoring case, unlike indexOfOrder's exact match, and skips entries
     * that fail to read. On a match it records the order's airport ident and store waypoint and
     * clears the POI id and provider. The full raw order is saved under buyAgainOrderDictionaryKey
     * only when not buying from the current store. It then opens CursusHomeActivity and closes
     * this screen.
     */
    private void buyAgain(Order order, boolean fromCurrentStore) {
        JSONObject rawOrder = null;
        for(int i = 0; i < orders.length(); i++) {
            try {
                String orderId = orders.getJSONObject(i).optString("orderID", "");
                if(orderId.equalsIgnoreCase(order.getOrderId())) {
                    rawOrder = orders.getJSONObject(i);
                    break;
                }
            } catch (JSONException e) {
                // do nothing
            }
        }
        if(rawOrder != null) {
            final SharedPreferences.Editor editor = GrabPrefs.getDefaultPreferences().edit();
            GrabPrefs.putString(editor, GrabPrefs.currentAirportIdentKey, order.getAirportIdent());
            GrabPrefs.putString(editor, GrabPrefs.waypointIdKey, order.getStoreWaypointId());
            GrabPrefs.putString(editor, GrabPrefs.poiIdKey, "");
            GrabPrefs.putString(editor, GrabPrefs.poiProviderKey, "");
            if(!fromCurrentStore) {
                GrabPrefs.putString(editor, GrabPrefs.buyAgainOrderDictionaryKey, rawOrder.toString());
            }
            // apply() writes in the background, but the editor's in-memory values are visible
            // immediately, before the home activity starts.
            editor.apply();
            Intent intent = new Intent(this, CursusHomeActivity.class);
            // NO_HISTORY keeps the home activity off the back stack once it is left.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            showAlert(getString(R.string.order_history_buy_again_error));
        }
    }

    /**
     * Prepaid orders go to the tipping screen with the tapped rating. Other orders open the rating
     * screen with request code 2, whose result comes back through the second branch of
     * onActivityResult. The tapped rating is not passed to that screen.
     */
    private void handleOrderTap(int rating, JSONObject rawOrder) {
        Order order = Order.parseOrder(rawOrder);
        if (order.isPrepaid()) {
            openTippingScreen(rawOrder, rating);
        } else {
            Intent i = new Intent(getApplicationContext(), CursusTippingRatingActivity.class);
            i.putExtra("Intent_Order_Json_String_Key", rawOrder.toString());
            startActivityForResult(i, 2);
        }
    }

    /**
     * Sends the rating as an int extra and the order as a JSON string. The result arrives in
     * onActivityResult under requestCode.
     */
    private void openTippingScreen(JSONObject rawOrder, int rating) {
        Intent i = new Intent(getApplicationContext(), CursusTippingActivity.class);
        i.putExtra("Intent_Rating_Key", rating);
        i.putExtra("Intent_Order_Json_String_Key", rawOrder.toString());
        startActivityForResult(i, requestCode);
    }

    /**
     * Writes under "storeComment" and "storeRating". With org.json, putting a null value removes
     * the key instead of storing null, so a missing extra deletes any earlier value.
     */
    private void setStoreFeedback(JSONObject order, String rating, String comment) {
        try {
            order.put("storeComment", comment);
            order.put("storeRating", rating);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
