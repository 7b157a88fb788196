/*
 * Ties the levels sheet to EventBus. The constructor registers this controller, so the subscribers
 * receive open and close requests, per-floor result counts, floor changes and map taps. The floors
 * of the venue's first building fix the list positions. resultCounts is the same instance the
 * adapter reads, so refilling it and notifying redraws the counts. destroy unregisters from the
 * bus and must be called when the map goes away.
 */
package com.dorvomex.sdk.internal.maps.navigation;

import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.internal.maps.adapters.LevelListAdapter;
import com.dorvomex.sdk.internal.maps.events.IndexHolder;
import com.dorvomex.sdk.internal.maps.events.IndexHolders;
import com.dorvomex.sdk.internal.maps.events.IntHolder;
import com.dorvomex.sdk.internal.maps.events.IntMapHolder;
import com.dorvomex.sdk.internal.maps.events.StatusTextEvent;
import com.dorvomex.sdk.internal.maps.events.TextHolder;
import com.dorvomex.sdk.internal.maps.navigation.search.SearchPresenter;
import com.dorvomex.sdk.internal.maps.view.DefaultMapViewController;
import com.dorvomex.sdk.internal.maps.view.DirectionsHost;
import com.dorvomex.sdk.maps.implementation.DefaultVenue;
import com.dorvomex.sdk.maps.model.Floor;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The levels sheet over the map: lists the floors of the venue's first building with the number of
 * search results on each. The levels button opens it (IntHolder -1), the directions' levels button
 * opens the directions level sheet instead (IntHolder 1), opening the search (IntHolder 0), a map
 * tap (IndexHolder) or back close it, and picking a level shows that floor.
 */
public class LevelsOverlayController implements DirectionsHost {

    public final ViewGroup overlay;
    public final DefaultVenue venue;
    public final DefaultMapViewController controller;
    public final SearchPresenter searchPresenter;
    public final List<Floor> floors;
    /**
     * Keyed by floor ordinal and shared with the adapter; it is cleared and refilled on each
     * counts event.
     */
    public final SparseIntArray resultCounts = new SparseIntArray();
    public final LevelListAdapter adapter;

    public LevelsOverlayController(ViewGroup overlay, DefaultVenue venue, DefaultMapViewController controller, SearchPresenter searchPresenter) {
        this.overlay = overlay;
        this.venue = venue;
        this.controller = controller;
        this.searchPresenter = searchPresenter;
        // Takes only the first building's floors and needs the venue to have at least one
        // building.
        this.floors = venue.getBuildings().get(0).getFloors();

        // The sheet stays hidden until a -1 request arrives.
        overlay.setVisibility(View.GONE);
        ((TextView) overlay.findViewById(R.id.label_levels)).setText(venue.getId().toUpperCase() + " " + overlay.getResources().getString(R.string.ll_levels));

        adapter = new LevelListAdapter(floors, resultCounts);
        adapter.setLevelClickListener(new LevelListAdapter.OnLevelClickListener() {
            @Override
            public void onLevelClick(LevelListAdapter.LevelViewHolder holder, int position) {
                // The position indexes floors, the same list the adapter shows, so the row and the
                // selected floor stay in step.
                LevelsOverlayController.this.controller.selectLevel(floors.get(position).getId());
                hide();
            }
        });
        RecyclerView list = (RecyclerView) overlay.findViewById(R.id.levelRecyclerView);
        list.setLayoutManager(new LinearLayoutManager(overlay.getContext()));
        list.setAdapter(adapter);

        EventBus.getDefault().register(this);
    }

    private void hide() {
        overlay.setVisibility(View.GONE);
    }

    @Subscribe
    public void onLevelsRequested(IntHolder request) {
        if (request.getValue() == -1) {
            // Refreshes before showing, so counts and the selection that changed while hidden are
            // drawn.
            adapter.notifyDataSetChanged();
            overlay.setVisibility(View.VISIBLE);
        } else if (request.getValue() == 1) {
            // Value 1 opens the directions level sheet through controller.navigationOverlay and
            // leaves this sheet as it is. Any other value, such as 0, hides this sheet.
            View directionsLevels = controller.navigationOverlay.findViewById(R.id.ll_map_view_navigation_levels_overlay);
            directionsLevels.setVisibility(View.VISIBLE);
            BottomSheetBehavior.from(directionsLevels.findViewById(R.id.levelSheetLayout)).setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            hide();
        }
    }

    /**
     * Result counts arrive keyed by floor id; the list keys them by floor ordinal.
     */
    @Subscribe
    public void onResultCounts(IntMapHolder counts) {
        resultCounts.clear();
        for (Map.Entry<String, Integer> entry : counts.getCounts().entrySet()) {
            // Floor ids with no ordinal are dropped. For example, {"L1":3,"X":2} where only L1 is
            // known yields one entry.
            Integer ordinal = venue.getOrdinalForFloorId(entry.getKey());
            if (ordinal != null) {
                resultCounts.put(ordinal, entry.getValue());
            }
        }
        adapter.notifyDataSetChanged();
        // The Counter carries the number of floors that have results, not the total number of
        // results.
        EventBus.getDefault().post(new IndexHolders.Counter(resultCounts.size()));
    }

    @Subscribe
    public void onFloorChanged(TextHolder floorId) {
        for (int i = 0; i < floors.size(); i++) {
            Floor floor = floors.get(i);
            // Ids match ignoring case. A match selects that row, builds the "name - details"
            // status and sends it to the search presenter and the bus. With no match nothing
            // changes.
            if (floor.getId().equalsIgnoreCase(floorId.getText())) {
                adapter.setSelectedPosition(i);
                adapter.notifyDataSetChanged();
                String status = overlay.getResources().getString(R.string.ll_levels_item_floor_hyphen_details, floor.getName(), floor.getDetails());
                searchPresenter.setLevelStatus(status);
                EventBus.getDefault().post(new StatusTextEvent(status));
            }
        }
    }

    @Subscribe
    public void onMapTapped(IndexHolder tap) {
        hide();
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only while the sheet is visible.
        if (overlay.getVisibility() == View.VISIBLE) {
            hide();
            return true;
        }
        return false;
    }

    @Override
    public void destroy() {
        // The isRegistered checks let destroy run more than once. The adapter is unregistered here
        // as well when it is on the bus.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (EventBus.getDefault().isRegistered(adapter)) {
            EventBus.getDefault().unregister(adapter);
        }
    }
}
