/*
 * Presents one marker mirrored on several map views and keeps the copies in step. Each map view
 * controller gets a child marker built from the shared options and a random coordination id, and
 * setters update the options and then every child. Two local broadcast receivers are registered at
 * construction and unregistered by remove. They handle the moved and clicked broadcasts that child
 * markers send: a drag moves all copies to the new position, and a click is reported to the
 * listener together with the view it happened on.
 */
package com.dorvomex.sdk.maps.implementation.overlay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.dorvomex.sdk.configuration.DorvoMex;
import com.dorvomex.sdk.configuration.Logger;
import com.dorvomex.sdk.internal.maps.view.MapViewController;
import com.dorvomex.sdk.maps.model.Marker;
import com.dorvomex.sdk.maps.model.Position;
import com.dorvomex.sdk.maps.view.MapView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CoordinatingMarker extends AbstractMarker {

    /**
     * Optional; when null, clicks are still handled but nobody is notified.
     */
    public OnCoordinatingMarkerClickedListener onCoordinatingMarkerClickedListener;

    public final Map<MapViewController, Marker> mapViewsToMarkers;

    /**
     * Keyed by each controller's getSelectedVenueId value, so that the id carried in a click
     * broadcast can be turned back into a controller.
     */
    public final Map<String, MapViewController > uuidsToMapViews;
    public final String coordinationId;
    private BroadcastReceiver markerClickedReceiver;
    private BroadcastReceiver markerMovedReceiver;

    public CoordinatingMarker(Options options, List<MapViewController> mapViewControllers) {
        super(options);
        mapViewsToMarkers = new HashMap<>();
        uuidsToMapViews = new HashMap<>();
        coordinationId = UUID.randomUUID().toString();
        // Children are created before the receivers are registered, and both receivers use the
        // context held in DorvoMex.shared.
        this.updateMapViews(mapViewControllers);
        initializeMarkerMovedListener();
        initializeMarkerClickedListener();
    }

    public interface OnCoordinatingMarkerClickedListener {
        void onClick(MapView mapView);
    }

    private void initializeMarkerClickedListener() {
        LocalBroadcastManager.getInstance(DorvoMex.shared.context).registerReceiver(markerClickedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                String actionCoordinationId = intent.getStringExtra(JavaScriptMarker.COORDINATION_ID);
                // Every coordinating marker receives every broadcast of this action, so ones
                // carrying another instance's coordination id are ignored.
                if (coordinationId.equals(actionCoordinationId)) {
                    String actionMapViewUuid = intent.getStringExtra(JavaScriptMarker.MAP_VIEW_UUID);
                    Logger.debug("Marker clicked: " + this);
                    // The map view id extra is matched against the keys stored by updateMapViews.
                    MapViewController mapViewController = uuidsToMapViews.get(actionMapViewUuid);
                    // The view is told it is attached before the listener receives it.
                    mapViewController.onViewAttached();
                    if(getOnCoordinatingMarkerClickedListener() != null) {
                        getOnCoordinatingMarkerClickedListener().onClick(mapViewController.getView());
                    }
                }
            }
        }, new IntentFilter(JavaScriptMarker.MARKER_CLICKED_ACTION));
    }

    private void initializeMarkerMovedListener() {
        LocalBroadcastManager.getInstance(DorvoMex.shared.context).registerReceiver(markerMovedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                String actionCoordinationId = intent.getStringExtra(JavaScriptMarker.COORDINATION_ID);
                if (coordinationId.equals(actionCoordinationId)) {
                    String markerMovedPositionJson = intent.getStringExtra(JavaScriptMarker.MARKER_MOVED_POSITION);
                    // The dragged child sends its position as JSON, which is parsed back into a
                    // Position with Gson.
                    Position markerMovedPosition = new Gson().fromJson(markerMovedPositionJson, Position.class);
                    // Going through setPosition updates the shared options and every child,
                    // including the dragged one, so all views show the marker in the same place.
                    setPosition(markerMovedPosition);
                }
            }
        }, new IntentFilter(JavaScriptMarker.MARKER_MOVED_ACTION));
    }

    private Collection<Marker> ownedMarkers() {
        return mapViewsToMarkers.values();
    }

        public OnCoordinatingMarkerClickedListener getOnCoordinatingMarkerClickedListener() {
            return onCoordinatingMarkerClickedListener;
        }

    @Override
    public void remove() {
        // Children are removed first, then both receivers are unregistered, so no later broadcast
        // reaches this instance.
        this.updateMapViews(new ArrayList<>());
        LocalBroadcastManager.getInstance(DorvoMex.shared.context).unregisterReceiver(markerClickedReceiver);
        LocalBroadcastManager.getInstance(DorvoMex.shared.context).unregisterReceiver(markerMovedReceiver);
    }

    @Override
    public void setClickable(Boolean clickable) {
        super.setClickable(clickable);
        for (Marker marker : ownedMarkers()) {
            marker.setClickable(clickable);
        }
    }

    @Override
    public void setDraggable(Boolean draggable) {
        super.setDraggable(draggable);
        for (Marker marker : ownedMarkers()) {
            marker.setDraggable(draggable);
        }
    }

    @Override
    public void setIcon(Icon icon) {
        super.setIcon(icon);
        for (Marker marker : ownedMarkers()) {
            marker.setIcon(icon);
        }
    }

    public void setOnCoordinatingMarkerClickedListener(OnCoordinatingMarkerClickedListener onCoordinatingMarkerClickedListener) {
        this.onCoordinatingMarkerClickedListener = onCoordinatingMarkerClickedListener;
    }

    @Override
    public void setOpacity(Double opacity) {
        super.setOpacity(opacity);
        for (Marker marker : ownedMarkers()) {
            marker.setOpacity(opacity);
        }
    }

    @Override
    public void setPosition(Position position) {
        super.setPosition(position);
        // Same pattern as every setter: super updates options and runs setValues on each child,
        // and then each child's own setter is called as well.
        for (Marker marker : ownedMarkers()) {
            marker.setPosition(position);
        }
    }

    @Override
    public void setSymbol(Symbol symbol) {
        super.setSymbol(symbol);
        for (Marker marker : ownedMarkers()) {
            marker.setSymbol(symbol);
        }
    }

    @Override
    public void setValues() {
        // Casts each child to AbstractMarker; a controller returning another Marker type would
        // make this throw ClassCastException.
        for (Marker marker : ownedMarkers()) {
            ((AbstractMarker) marker).setValues();
        }
    }

    @Override
    public void setVisible(Boolean visible) {
        super.setVisible(visible);
        for (Marker marker : ownedMarkers()) {
            marker.setVisible(visible);
        }
    }

    @Override
    public void setZIndex(Integer zIndex) {
        super.setZIndex(zIndex);
        for (Marker marker : ownedMarkers()) {
            marker.setZIndex(zIndex);
        }
    }

    public void updateMapViews(List<MapViewController> mapViewControllers) {
        Set<MapViewController> existingMapViewControllers = this.mapViewsToMarkers.keySet();

        // For example, with children for A and B and a list of B and C, C gets a new child, A's
        // child is removed, and B's is kept.
        Set<MapViewController> mapViewControllersToAdd = new HashSet<>(mapViewControllers);
        mapViewControllersToAdd.removeAll(existingMapViewControllers);

        for (MapViewController mapViewController : mapViewControllersToAdd) {
            Marker marker = mapViewController.addMarker(this.options, this.coordinationId);
            mapViewsToMarkers.put(mapViewController, marker);
            // The venue id is read when the child is added and read again on removal, so the entry
            // is only dropped if the controller still reports the same id.
            uuidsToMapViews.put(mapViewController.getSelectedVenueId(), mapViewController);
        }

        // Copied from the live key set after the additions; new controllers are in the list and
        // fall out, and the copy lets the loop delete map entries while iterating.
        Set<MapViewController> mapViewControllersToRemove = new HashSet<>(existingMapViewControllers);
        mapViewControllersToRemove.removeAll(mapViewControllers);

        for (MapViewController mapViewController : mapViewControllersToRemove) {
            mapViewsToMarkers.remove(mapViewController).remove();
            uuidsToMapViews.remove(mapViewController.getSelectedVenueId());
        }
    }
}
