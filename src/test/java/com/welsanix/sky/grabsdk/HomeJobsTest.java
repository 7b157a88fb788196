/*
 * Runs browsing flows from the home screen under Robolectric against the test backend, on a
 * 400x1600dp screen. Every test starts from a home activity whose airport and first two tabs have
 * loaded. The helpers find a tab's fragment through its adapter tag, wait for list rows to be
 * bound, and open a store by tapping its card. next(), shared with the cart tests, yields the
 * activity that was started. Results from the selector and filter screens are handed back to home
 * by hand, and the tests cover airport choice, filters, menus, a closed store, retail grids, and
 * the prices kept in the stored cart.
 */
package com.welsanix.sky.grabsdk;

import static com.welsanix.sky.grabsdk.CartCheckoutJobsTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.time.Duration;

import com.welsanix.sky.cursus.login.AccountTestApp;
import com.welsanix.sky.cursus.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.store.CartStorage;
import app.store.DutyFreeDialog;
import app.store.GrabPrefs;
import app.store.GridProductFragment;
import app.store.InventoryFragment;
import app.store.SortFilterFragment;
import app.store.StoreSdk;
import app.store.sdk.core.StoreListFragment;

/** Browsing jobs, each from the launcher through the screens a user moves through, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class, qualifiers = "w400dp-h1600dp")
public class HomeJobsTest {

    /**
     * A small functional interface like Callable<Boolean>, but returning a primitive. It lets wait
     * conditions throw checked exceptions such as JSONException from JSON reads.
     */
    interface Condition {
        boolean met() throws Exception;
    }

    /**
     * The controller is kept so that tests can pause and resume home after feeding it a result.
     */
    ActivityController<CursusHomeActivity> homeController;
    CursusHomeActivity home;

    @Before
    public void startAtTheLauncher() throws Exception {
        homeController = Robolectric.buildActivity(CursusHomeActivity.class).setup();
        home = homeController.get();
        // The tabs are part of the wait, because tab() returns null until home has its pager and
        // the adapter has tagged a fragment for that position.
        settle(() -> home.airportLoaded && tab(0) != null && tab(1) != null);
    }

    @After
    public void stop() {
        AccountTestApp.backend().stop();
    }

    static void settle(Condition done) throws Exception {
        // Polls at most 1000 times. Each pass advances the main looper 20ms and sleeps 10ms so
        // background threads can deliver, which is roughly ten seconds of real time at most.
        for (int i = 0; i < 1000 && !done.met(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // One last idle runs whatever is still queued. The condition is then asserted, so a
        // timeout fails with "timed out" rather than passing silently.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.met());
    }

    StoreListFragment tab(int i) {
        if (home.viewPager == null) {
            return null;
        }
        String tag = ((CursusHomeActivity.HomeFragmentAdapter) home.viewPager.getAdapter()).getFragmentTag(i);
        // An empty tag means the adapter has not created that page yet. Otherwise the fragment is
        // looked up by the tag the adapter gave it.
        return tag.isEmpty() ? null : (StoreListFragment) home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static String storeName(StoreListFragment tab, int i) throws Exception {
        // Each store entry nests its name under object.store.storeName.
        return tab.stores.getJSONObject(i).getJSONObject("object").getJSONObject("store").getString("storeName");
    }

    static View row(RecyclerView list, int position) throws Exception {
        // A holder exists only once the RecyclerView has laid out and bound that position, so the
        // lookup waits for it.
        settle(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens a store from its home tab as a tap on its card does. */
    <T extends Activity> T openStore(int tab, String name) throws Exception {
        StoreListFragment list = tab(tab);
        // Every card with a matching name is tapped. If none matches, nothing starts and the
        // settle below fails.
        for (int i = 0; i < list.stores.length(); i++) {
            if (storeName(list, i).equals(name)) {
                row((RecyclerView) list.getView(), i).performClick();
            }
        }
        settle(() -> shadowOf(home).peekNextStartedActivity() != null);
        return next(home);
    }

    @Test
    public void homeListsTheAirportsStoresInTheirTabs() throws Exception {
        assertEquals("Atlanta (ATL)", home.getSupportActionBar().getTitle().toString());
        assertEquals(3, tab(0).stores.length());
        assertEquals("Magnolia Coffee", storeName(tab(0), 0));
        assertEquals("Runway News & Gifts", storeName(tab(1), 0));
    }

    @Test
    public void choosingAnotherAirportReloadsItsStores() throws Exception {
        home.findViewById(R.id.fab_airport_button).performClick();
        Intent pick = shadowOf(home).peekNextStartedActivity();
        AirportSelectorActivity selector = next(home);
        // each search runs over the whole list, not over the previous search's result
        AirportSelectorActivity.onSearchQueryChanged(selector, "ATL");
        // The single-result counts show that the search for London runs over the full airport
        // list, not over the one airport left by the search for ATL.
        settle(() -> selector.airportAdapter.getItemCount() == 1);
        AirportSelectorActivity.onSearchQueryChanged(selector, "London");
        settle(() -> selector.airportAdapter.getItemCount() == 1 && "LHR".equals(selector.airportAdapter.getItem(0).getLabel()));
        row(selector.recyclerView, 0).performClick();

        // The request intent and the selector's own result intent are given back to home, as the
        // platform would deliver them.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        // Home is paused and resumed after taking the result. The new title and stores come from
        // the backend afterwards, so the test waits for them.
        homeController.pause().resume();
        settle(() -> "London (LHR)".equals(home.getSupportActionBar().getTitle().toString()));
        assertEquals(2, tab(0).stores.length());
        assertEquals("Platform Coffee", storeName(tab(0), 0));
    }

    @Test
    public void aCuisineFilterNarrowsTheFoodTab() throws Exception {
        home.findViewById(R.id.fab_filter_button).performClick();
        Intent filter = shadowOf(home).peekNextStartedActivity();
        CursusMobileShoppingSortFragmentHolder holder = next(home);
        // The first page of the sort holder is the cuisine list, and its row 2 must be Coffee
        // before it is clicked.
        SortFilterFragment cuisines = ((CursusMobileShoppingSortFragmentHolder.SortTabAdapter) holder.pager.getAdapter()).fragments[0];
        assertEquals("Coffee", cuisines.categoriesJson.getJSONObject(2).getString("categoryDescription"));
        cuisines.adapter.onRowClicked(2);
        cuisines.getView().findViewById(R.id.lltMobileShoppingSortFilterApply).performClick();

        // The food tab is checked right after the result is delivered, with no waiting.
        shadowOf(home).receiveResult(filter, Activity.RESULT_OK, shadowOf(holder).getResultIntent());
        assertEquals(1, tab(0).stores.length());
        assertEquals("Magnolia Coffee", storeName(tab(0), 0));
    }

    @Test
    public void aGuestsFilterBarOpensTheFilterScreenOnItsTab() throws Exception {
        // Guest checkout is switched on before a second home is built, so that this home has the
        // guest filter bar.
        StoreSdk.setGuestCheckoutEnabled(true);
        CursusHomeActivity guestHome = Robolectric.buildActivity(CursusHomeActivity.class).setup().get();
        settle(() -> guestHome.airportLoaded);
        // The launches this home made during setup are discarded, so getNextStartedActivity
        // returns the one caused by each click.
        shadowOf(guestHome).clearNextStartedActivities();
        guestHome.findViewById(R.id.home_top_filter_cat_button).performClick();
        assertEquals(CursusMobileShoppingSortFragmentHolder.categoryTab,
                shadowOf(guestHome).getNextStartedActivity().getStringExtra(CursusMobileShoppingSortFragmentHolder.tabKey));
        guestHome.findViewById(R.id.home_top_filter_loc_button).performClick();
        assertEquals(CursusMobileShoppingSortFragmentHolder.locationTab,
                shadowOf(guestHome).getNextStartedActivity().getStringExtra(CursusMobileShoppingSortFragmentHolder.tabKey));
    }

    @Test
    public void aFoodMenuOpensInTabsAndAnItemCanBeFavourited() throws Exception {
        StoreInventoryActivity menu = openStore(0, "Peach Street Grill");
        assertEquals(3, menu.viewPager.getAdapter().getCount());
        assertEquals("Egg & Cheese Biscuit", menu.featuredTitleView.getText().toString());

        menu.favoriteIcon.performClick();
        // Marking a favourite completes asynchronously, so the test waits for the flag before
        // reading the favourites text.
        settle(() -> menu.isFavorite);
        assertTrue(menu.favorites.contains("\"inventoryItemID\":\"1001\""));

        // a store whose menu has no titles yet opens with no tabs
        SharedPreferences prefs = menu.getSharedPreferences(GrabPrefs.preferencesFileName, Context.MODE_PRIVATE);
        // The saved current store is rewritten with an empty inventoryTitles array. apply updates
        // the in-memory preferences at once, so the menu built next from the same intent reads the
        // change.
        prefs.edit().putString(GrabPrefs.currentStoreKey, new JSONObject(prefs.getString(GrabPrefs.currentStoreKey, ""))
                .put("inventoryTitles", new JSONArray()).toString()).apply();
        StoreInventoryActivity untitled = Robolectric.buildActivity(StoreInventoryActivity.class, menu.getIntent()).setup().get();
        assertEquals(0, untitled.viewPager.getAdapter().getCount());
    }

    @Test
    public void aClosedStoreShowsItsNotice() throws Exception {
        StoreInventoryActivity menu = openStore(0, "Night Owl Pizza");
        // The menu's first fragment is the inventory page whose first row is tapped.
        InventoryFragment page = (InventoryFragment) menu.getSupportFragmentManager().getFragments().get(0);
        row(page.recyclerView, 0).performClick();
        StoreClosedActivity closed = next(menu);
        // inside its opening hours it is only unavailable; outside them it tells when it opens
        String notice = "error".equals(closed.mClosedReason) ? closed.getString(R.string.restaurant_is_closed_unavailable)
                : closed.getString(R.string.restaurant_is_closed, "Night Owl Pizza", "11:00 AM");
        assertEquals(notice, closed.mRestaurantInfoView.getText().toString());
    }

    /** London's duty-free shop, open round the clock, and the grid of its goods under a title. */
    GridProductFragment dutyFreeGrid(int title) throws Exception {
        // Skips the selector screen by building the airport result directly, with the LHR ident
        // extra.
        home.findViewById(R.id.fab_airport_button).performClick();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("bundle_extra_key_airport_ident", "LHR"));
        homeController.pause().resume();
        settle(() -> "London (LHR)".equals(home.getSupportActionBar().getTitle().toString()));
        RetailInventoryActivity shop = openStore(1, "Crown Duty Free");
        shop.viewPager.setCurrentItem(title);
        // The wait ends when there are more fragments than the title index, and the fragment at
        // that index is returned.
        settle(() -> shop.getSupportFragmentManager().getFragments().size() > title);
        return (GridProductFragment) shop.getSupportFragmentManager().getFragments().get(title);
    }

    @Test
    public void aRetailStoresGridAndDetailsOpen() throws Exception {
        GridProductFragment grid = dutyFreeGrid(0);
        RetailInventoryActivity shop = (RetailInventoryActivity) grid.getActivity();
        assertEquals(1, grid.productAdapter.getItemCount());
        row(grid.recyclerView, 0).performClick();

        RetailShoppingActivity details = next(shop);
        assertEquals("Highland Single Malt 70cl", details.itemDetails.nameView.getText().toString());
        details.itemDetails.limitationsView.performClick();
        // The limitations dialog is added with an empty tag, which is how the test finds it.
        settle(() -> details.getFragmentManager().findFragmentByTag("") instanceof DutyFreeDialog);
        assertTrue(((DutyFreeDialog) details.getFragmentManager().findFragmentByTag("")).countries.length() > 0);
    }

    @Test
    public void aRetailItemsSizeAndQuantityReachTheCartAndTheServersTotal() throws Exception {
        GridProductFragment wear = dutyFreeGrid(2);
        row(wear.recyclerView, 0).performClick();
        RetailShoppingActivity jacket = next(wear.getActivity());
        android.widget.Spinner sizes = jacket.optionsSection.optionsListView.getChildAt(0).findViewById(R.id.retail_store_item_options_spinner);
        sizes.setSelection(4); // X-Large, 104.00
        // The size change updates the base price asynchronously, so the test waits until it reads
        // 104.0.
        settle(() -> jacket.basePrice == 104.0);
        // the jacket has no per-order limit
        jacket.findViewById(R.id.activity_retail_shopping_bottom_count_plus).performClick();
        // Two taps raise the count from 1 to 3.
        jacket.findViewById(R.id.activity_retail_shopping_bottom_count_plus).performClick();
        assertEquals("3", jacket.bottomBar.countView.getText().toString());

        jacket.findViewById(R.id.activity_retail_shopping_bottom_add_to_cart).performClick();
        settle(() -> shadowOf(jacket).peekNextStartedActivity() != null);
        CursusCart cart = next(jacket);
        assertEquals("3 Alpine Fleece Jacket (X-Large)", CartCheckoutJobsTest.text(row(cart.recyclerView, 1), R.id.cart_item_title));
        GrabCart stored = CartStorage.loadCart();
        assertEquals("6003-XL", stored.getOrderItems().get(0).getInventorySubID());
        // Three X-Large jackets at 104.00 each give a subtotal of 312.00.
        assertEquals(312.0, stored.getOrderCost().getSubTotal(), 0.001);
    }

    @Test
    public void anItemWithChoicesIsPricedByThemAndLandsInTheStoredCartWithTheServersTaxAndFees() throws Exception {
        StoreInventoryActivity menu = openStore(0, "Magnolia Coffee");
        menu.featuredItemView.performClick();
        StoreShoppingActivity item = next(menu);
        RecyclerView options = item.recyclerView;
        RecyclerView sizes = row(options, 0).findViewById(R.id.item_sub);
        sizes.getChildAt(2).performClick(); // Large, 4.95
        row(options, 3).performClick(); // Oat milk, +0.60
        // A Large at 4.95 plus oat milk at 0.60 comes to 5.55.
        assertEquals("$5.55", item.totalPriceView.getText().toString());

        item.addToCartView.performClick();
        settle(() -> shadowOf(item).peekNextStartedActivity() != null);
        // Adding to the cart opens the cart activity next.
        assertEquals(CursusCart.class.getName(), shadowOf(item).getNextStartedActivity().getComponent().getClassName());
        GrabCart cart = CartStorage.loadCart();
        GrabOrderItem latte = cart.getOrderItems().get(0);
        assertEquals("2001-L", latte.getInventorySubID());
        assertEquals("Oat milk", latte.getInventoryChoices()[0].getInventoryChoiceName());
        // the stand-in's pricing: 5.55 + 8.9% tax + 0.99 service fee
        assertEquals(5.55, cart.getOrderCost().getSubTotal(), 0.001);
        // 8.9% of 5.55 is 0.49395, which the server gives as 0.49.
        assertEquals(0.49, cart.getOrderCost().getTaxes(), 0.001);
        assertEquals(0.99, cart.getOrderCost().getOrderFees(), 0.001);
        // 5.55 + 0.49 + 0.99 = 7.03.
        assertEquals(7.03, cart.getOrderCost().getOrderTotal(), 0.001);
    }
}
