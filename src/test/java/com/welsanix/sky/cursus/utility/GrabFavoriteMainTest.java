/*
 * Robolectric test of the favourites screen, run against the backend that AccountTestApp provides.
 * It saves a signed-in session, stores three favourites through InventoryService, and waits for
 * all three callbacks before opening GrabFavoriteMain, so the screen loads favourites that already
 * exist. It then checks the grouped rows, removes one favourite through its confirmation dialog,
 * and clicks a row. The last step checks that the activity finishes with the picked airport and
 * store in its result. The backend is stopped after each test.
 */
package com.welsanix.sky.cursus.utility;

import static com.welsanix.sky.cursus.login.AccountTestApp.backend;
import static com.welsanix.sky.cursus.login.AccountTestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welsanix.sky.cursus.R;
import com.welsanix.sky.cursus.login.AccountTestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

import app.security.UserSession;
import app.store.InventoryService;

@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class GrabFavoriteMainTest {

    @After
    public void stopBackend() {
        backend().stop();
    }

    /**
     * Asks the adapter for a fresh view (a null convertView), so the text is what the adapter
     * would bind for that position now, not what a recycled row happened to hold.
     */
    private static String label(ListAdapter adapter, int position, ListView parent, int id) {
        return ((TextView) adapter.getView(position, null, parent).findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheFavouritesByAirportAndStoreRemovesOneAndReturnsThePickedStore() throws Exception {
        // The favourites are saved under this email, so the session has to exist before the screen
        // asks for that user's favourites.
        UserSession.saveUserWithTokens(RuntimeEnvironment.getApplication(), "Terry", "Traveller", "traveller@example.com", "", "",
                "4045550123", "us", "TERRY1", false, false, "token", "secret", false);
        // favourites saved from the stores' menus
        FragmentActivity menu = Robolectric.setupActivity(FragmentActivity.class);
        // A mutable holder the callback lambda can update; each completed save adds one.
        final AtomicInteger saved = new AtomicInteger();
        // Each pair is {waypoint, item}: two items at waypoint 101 and one at 201, which gives the
        // list two groups to show.
        for (String[] item : new String[][]{{"101", "1002"}, {"101", "1001"}, {"201", "5001"}}) {
            new InventoryService().saveCustomerFavorite(menu, "traveller@example.com", item[0], item[1], true, false, r -> saved.incrementAndGet());
        }
        // All three saves must have answered before the screen opens, or the list could load only
        // some of them.
        waitFor(() -> saved.get() == 3);

        final GrabFavoriteMain favorites = Robolectric.buildActivity(GrabFavoriteMain.class).create().start().resume().visible().get();
        final ListView list = (ListView) favorites.findViewById(R.id.pageLayoutListView);
        // The adapter is attached only once the screen's own fetch returns, so reading it any
        // earlier gives null.
        waitFor(() -> list.getAdapter() != null);
        final ListAdapter adapter = list.getAdapter();
        // Seven rows for three favourites, because the list mixes grouping rows with item rows:
        // position 1 shows a store name, while positions 2 and 3 show items.
        assertEquals(7, adapter.getCount());
        assertEquals("Peach Street Grill", label(adapter, 1, list, R.id.resterauntText));
        assertEquals("Classic Burger", label(adapter, 2, list, R.id.textLine));
        assertEquals("Egg & Cheese Biscuit", label(adapter, 3, list, R.id.textLine));

        // The heart icon of the Classic Burger row asks for confirmation, and its positive button
        // performs the removal.
        adapter.getView(2, null, list).findViewById(R.id.favorite_icon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Removal finishes asynchronously, so the count is awaited before the rows are checked.
        waitFor(() -> adapter.getCount() == 6);
        assertEquals(6, adapter.getCount());
        // With the burger gone, the biscuit moves up from position 3 to position 2 under the same
        // store.
        assertEquals("Egg & Cheese Biscuit", label(adapter, 2, list, R.id.textLine));

        // Position 5 of the six remaining rows belongs to the second group. The view argument can
        // be null because only the position and id reach the click handling.
        list.performItemClick(null, 5, 5);
        assertEquals(Activity.RESULT_OK, shadowOf(favorites).getResultCode());
        Intent result = shadowOf(favorites).getResultIntent();
        // The result carries the airport and waypoint of the clicked row's group, not the first
        // group's.
        assertEquals("LHR", result.getStringExtra("bundle_extra_key_airport_ident"));
        assertEquals("201", result.getStringExtra("bundle_extra_store_way_point_id"));
    }
}
