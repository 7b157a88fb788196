/*
 * Tests the rules that the browsing flows rely on, each on its own without driving the screens
 * from home. They cover whether a store is within its local hours from the server's GMT time, how
 * a saved location filter checks its rows and joins the checked labels, how a retail product
 * orders its sizes and reports the choices picked, and how the stored cart survives a save and
 * load, drops sold-out items and starts over when the current store changes. The backend is
 * stopped after each test.
 */
package com.welsanix.sky.grabsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import com.welsanix.sky.cursus.login.AccountTestApp;

import app.order.model.CartResponse;
import app.store.AirportUtils;
import app.store.CartStorage;
import app.store.GrabPrefs;
import app.store.Product;
import app.store.SortFilterFragment;

/** The rules the browsing jobs rest on: the store filters, option pricing and the stored cart. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class HomeRulesTest {

    @After
    public void stop() {
        // Stopped after every test so state written here does not reach the next one.
        AccountTestApp.backend().stop();
    }

    @Test
    public void aStoreOpenInTheEveningIsWithinItsHoursWhenTheGmtTimeIsPastMidnight() throws Exception {
        // Atlanta, GMT-5: open 5 AM to 10 PM local; 2 AM GMT is 9 PM local
        JSONObject store = new JSONObject().put("localStartTimeToday", "5:00 AM").put("localEndTimeToday", "10:00 PM")
                .put("GMTOffset", "-5").put("serverTimeGMT", "2:00 AM");
        assertTrue(app.cursus.data.StoreUtil.isWithinLocalHours(store));
        // The same store at 4 AM GMT is 11 PM local, an hour after its 10 PM close; put changes
        // the same object and returns it, so only the server time differs.
        assertFalse(app.cursus.data.StoreUtil.isWithinLocalHours(store.put("serverTimeGMT", "4:00 AM")));
    }

    @Test
    public void aSavedShowAllLocationFilterChecksTheAllRowAndLabelsJoinTheCheckedRows() throws Exception {
        // Writes the airport data the filter screen reads, with one food category labelled Show
        // All and two terminals, under the file name cursus.
        AirportUtils.writeFile(RuntimeEnvironment.getApplication(), new JSONObject().put("categories", new JSONArray()
                .put(new JSONObject().put("categoryType", "FOOD").put("categoryDescription", "Show All")))
                .put("currentAirport", new JSONObject().put("terminals", new JSONArray()
                        .put(new JSONObject().put("terminalDescription", "CONCOURSE A"))
                        .put(new JSONObject().put("terminalDescription", "CONCOURSE B")))).toString(), "cursus");
        // The saved location filter is Show All and is tagged with the same airport code the
        // intent passes as APTCODE.
        GrabPrefs.getDefaultPreferences().edit().putString(GrabPrefs.currentFilterAirportKey, "ATL")
                .putString(GrabPrefs.currentLocationFilterKey, "Show All").apply();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CursusMobileShoppingSortFragmentHolder.class)
                .putExtra("CATEGORYVIEWTYPE", "Food").putExtra("TAB", "LOCATION").putExtra("APTCODE", "ATL");
        CursusMobileShoppingSortFragmentHolder holder = Robolectric.buildActivity(CursusMobileShoppingSortFragmentHolder.class, intent).setup().get();
        // The location list is the second fragment of the sort screen's pager.
        SortFilterFragment locations = ((CursusMobileShoppingSortFragmentHolder.SortTabAdapter) holder.pager.getAdapter()).fragments[1];

        // Row 0 is the Show All row and the two terminals follow; the saved filter checks only row
        // 0, and the states are kept as strings.
        assertEquals(Arrays.asList("true", "false", "false"), locations.selectionStates);
        locations.adapter.onRowClicked(1);
        locations.adapter.onRowClicked(2);
        // Checking both terminals reports their labels joined by a comma with no space.
        assertEquals("CONCOURSE A,CONCOURSE B", locations.getSelectedLabels(1));
        locations.adapter.onRowClicked(0);
        // Checking the Show All row again makes the labels read Show All alone, so the terminal
        // rows are no longer reported.
        assertEquals("Show All", locations.getSelectedLabels(1));
    }

    @Test
    public void aRetailChoiceIsPricedAndIdentifiedByItsGroup() throws Exception {
        Product product = new Product();
        product.parseJson(new JSONObject()
                .put("inventoryItemID", "7001").put("inventoryItemName", "Scarf")
                .put("inventoryItemSubs", new JSONArray()
                        .put(new JSONObject().put("inventoryItemSubID", "7001-L").put("inventoryItemSubName", "Long").put("cost", "30.00").put("inventoryOrder", "2"))
                        .put(new JSONObject().put("inventoryItemSubID", "7001-S").put("inventoryItemSubName", "Short").put("cost", "20.00").put("inventoryOrder", "1")))
                .put("inventoryMainOptionChoice", new JSONObject().put("choices", new JSONArray().put(new JSONObject()
                        .put("choiceID", "G7").put("choiceGroupName", "Colour").put("choiceSelection", "1")
                        .put("inventoryChoices", new JSONArray()
                                .put(new JSONObject().put("choiceDescription", "Red").put("choiceCost", "0").put("choiceOrder", "1"))
                                .put(new JSONObject().put("choiceDescription", "Gold").put("choiceCost", "2.50").put("choiceOrder", "2")))))), null);

        // Subs are ordered by inventoryOrder, so Short, with order 1, comes first though it is
        // listed second, and its label joins the name and the cost.
        assertTrue(product.hasMultipleSubs());
        assertEquals("Short $20.00", product.selectedGroup.choices.get(0).description);
        assertTrue(product.choiceGroups.get(0).required);
        // The colour group is marked required, yet no choice is reported until one is selected.
        assertEquals(0, product.getSelectedChoices().length);
        product.choiceGroups.get(0).choices.get(1).selected = true;
        GrabInventoryChoice gold = product.getSelectedChoices()[0];
        // The returned choice takes its id from the group's choiceID, G7, and its name and price
        // from the chosen entry, so Gold costs 2.50.
        assertEquals("G7", gold.getInventoryChoiceId());
        assertEquals("Gold", gold.getInventoryChoiceName());
        assertEquals(2.5, gold.getInventoryChoicePrice(), 0.001);
    }

    @Test
    public void theCartIsStoredWholeLosesUnavailableItemsAndStartsOverForAnotherStore() throws Exception {
        GrabCart cart = new GrabCart();
        cart.setStoreWaypointID("102");
        GrabOrderItem latte = new GrabOrderItem();
        latte.setInventoryItemID("2001");
        latte.setInventoryItemName("Latte");
        latte.setQuantity(2);
        GrabInventoryChoice oat = new GrabInventoryChoice();
        oat.setInventoryChoiceId("M2");
        oat.setInventoryChoicePrice(0.6);
        latte.setInventoryChoices(new GrabInventoryChoice[]{oat});
        latte.setInventoryOptions(new GrabInventoryOption[0]);
        GrabOrderItem muffin = new GrabOrderItem();
        muffin.setInventoryItemID("2002");
        cart.getOrderItems().add(latte);
        cart.getOrderItems().add(muffin);
        CartStorage.saveCart(cart);

        // Loading gives back both items and the choice price, so the saved form keeps the nested
        // choices.
        GrabCart stored = CartStorage.loadCart();
        assertEquals(2, stored.getOrderItems().size());
        assertEquals(0.6, stored.getOrderItems().get(0).getInventoryChoices()[0].getInventoryChoicePrice(), 0.001);
        JSONObject request = stored.buildShoppingCartCostRequest();
        // The cost request sends each choice as a modifier with its choiceID.
        assertEquals("M2", request.getJSONArray("inventoryItems").getJSONObject(0).getJSONArray("modifiers").getJSONObject(0).getString("choiceID"));

        CartResponse.CartException soldOut = new CartResponse.CartException();
        soldOut.inventoryItemId = "2002";
        soldOut.inventoryItemName = "Blueberry Muffin";
        // Removing the sold-out entry returns the removed item's name and leaves only the latte.
        assertEquals("Blueberry Muffin", stored.removeExceptions(new ArrayList<>(Arrays.asList(soldOut))));
        assertEquals(1, stored.getOrderItems().size());

        // The current store in preferences is 101 while the stored cart belongs to 102.
        GrabPrefs.getDefaultPreferences().edit().putString(GrabPrefs.currentAirportIdentKey, "ATL").putString(GrabPrefs.currentStoreKey,
                new JSONObject().put("storeWaypointID", "101").put("storeName", "Peach Street Grill").put("nearGate", "A5")
                        .put("storePrepTime", "12").put("storeID", "S101").put("storeWaypointDescription", "Peach Street Grill")
                        .put("prepTimeMax", 15).put("bStoreDelivery", false).toString()).apply();
        // The activity is built but not set up and is only passed along to the restore call.
        CartStorage.restoreCartFromPrefs(stored, Robolectric.buildActivity(StoreInventoryActivity.class).get());
        GrabCart restarted = CartStorage.loadCart();
        assertEquals("101", restarted.getStoreWaypointID());
        // The new cart belongs to store 101, takes its preparation time from prepTimeMax (15)
        // rather than storePrepTime (12), holds no items and has no delivery because
        // bStoreDelivery is false.
        assertEquals(15, restarted.getMealPreparationTime());
        assertTrue(restarted.getOrderItems().isEmpty());
        assertFalse(restarted.hasDelivery());
    }
}
