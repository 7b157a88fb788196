/*
 * An abstract controller bound to one MapView that declares what a map implementation must supply.
 * That covers theming, zoom, listener registration, venue, level and POI selection, camera moves,
 * the pause, resume, reset and destroy lifecycle, and adding circles and markers. The nested
 * Builder inflates the MapView from the ll_map_view layout and gathers the JavaScript environment,
 * map, map view and venue objects. build then passes all of them to DefaultMapViewController.
 */
package com.dorvomex.sdk.internal.maps.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.internal.maps.search.results.ModeState;
import com.dorvomex.sdk.javascriptintegration.JavaScriptEnvironment;
import com.dorvomex.sdk.maps.implementation.DefaultMap;
import com.dorvomex.sdk.maps.implementation.DefaultVenue;
import com.dorvomex.sdk.maps.implementation.JavaScriptMap;
import com.dorvomex.sdk.maps.implementation.JavaScriptMapView;
import com.dorvomex.sdk.maps.model.Airport;
import com.dorvomex.sdk.maps.model.Circle;
import com.dorvomex.sdk.maps.model.Flight;
import com.dorvomex.sdk.maps.model.Map;
import com.dorvomex.sdk.maps.model.Marker;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.Position;
import com.dorvomex.sdk.maps.model.Theme;
import com.dorvomex.sdk.maps.model.ThemeBuilder;
import com.dorvomex.sdk.maps.view.MapView;

import java.util.Collection;
import java.util.HashMap;

public abstract class MapViewController extends TypedViewHolder<MapView> {

    /**
     * Passes the view up to TypedViewHolder, which keeps it typed as MapView for getView.
     */
    public MapViewController(MapView mapView) {
        super(mapView);
    }

    /**
     * An empty hook, so subclasses that do not override it do nothing here.
     */
    public void onViewAttached() {

    }

    public abstract void refresh();

    public abstract void setTheme(Theme theme);

    public abstract ThemeBuilder getThemeBuilder();

    public abstract void setInteractive(boolean interactive);

    public abstract void zoomIn();

    public abstract void zoomOut();

    public abstract void setClickPoiListener(MapView.OnClickPoiListener listener);

    public abstract void setCenterPositionListener(MapView.OnCenterPositionChangedListener listener);

    public abstract void setPoiUrlClickListener(MapView.OnPoiUrlClickedListener listener);

    public abstract void setPoiPhoneClickListener(MapView.OnPoiPhoneClickedListener listener);

    public abstract void setMenuButtonHandler(MapView.MenuButtonHandler handler);

    public abstract void setMenuButtonClickListener(MapView.OnMenuButtonClickedListener listener);

    public abstract void setClickAtPositionListener(MapView.OnClickAtPositionListener listener);

    public abstract void setExtraButtonsHandler(MapView.ExtraButtonsForPoiPopupHandler handler);

    public abstract void setExtraButtonClickListener(MapView.OnExtraButtonForPoiPopupClickedListener listener);

    public abstract void setRadiusChangedListener(MapView.OnRadiusChangedListener listener);

    public abstract void setModeChangedListener(MapView.OnModeChangedListener listener);

    public abstract void setActivitySupplierListener(MapView.OnSupplyCurrentActivityListener listener);

    public abstract void setReadyListener(MapView.OnReadyListener listener);

    public abstract void setRadius2(double radius);

    public abstract void setMode(ModeState.Mode mode);

    public abstract String getSelectedVenueId();

    public abstract void initialize(Context context, String venueId);

    public abstract void selectFilter(String filterId);

    public abstract void selectVenue(String venueId);

    public abstract void setAirport(Airport airport, boolean showAirportBuildingsInitially);

    public abstract void selectLevel(String levelId);

    public abstract Map getMap();

    public abstract void animateBetween(Position from, Position to, boolean showledge);

    public abstract void setCenterPosition(Position position);

    public abstract void recenter();

    public abstract void showFlights(Collection<Flight> flights);

    public abstract void pause();

    public abstract void reset();

    public abstract void resume();

    public abstract void clearSelection();

    public abstract void selectPoi(POI poi);

    public abstract void highlightIds(Collection<String> poiIds);

    public abstract void applyProperties(HashMap<String, String> properties);

    public abstract boolean isReady();

    public abstract void destroy();

    public abstract MapView getMapView();

    public abstract Circle addCircle(Circle.Options circleOptions, String contextId);

    public abstract Marker addMarker(Marker.Options markerOptions, String contextId);

    /**
     * Builder fields start null and build passes them as they are, so any setter left uncalled
     * gives DefaultMapViewController a null argument.
     */
    public static class Builder {
        /**
         * Final and set once in the constructor, so every build() from one Builder gets the same
         * MapView instance.
         */
        public final MapView mapView;
        public JavaScriptEnvironment javaScriptEnvironment;
        public JavaScriptMap javaScriptMap;
        public JavaScriptMapView javaScriptMapView;
        public DefaultMap map;
        public DefaultVenue venue;

        public Builder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
            // Inflated without attaching to viewGroup, and the cast requires the layout's root to
            // be a MapView or it throws ClassCastException.
            mapView = (MapView) layoutInflater.inflate(R.layout.ll_map_view, viewGroup, false);
        }

        public MapViewController build() {
            // The argument order differs from the setters: map comes before javaScriptMap and
            // javaScriptMapView, and venue comes last.
            return new DefaultMapViewController(
                mapView,
                javaScriptEnvironment,
                map,
                javaScriptMap,
                javaScriptMapView,
                venue
            );
        }

        /**
         * Each setter returns this for chaining, as in new Builder(inflater,
         * parent).setMap(m).setVenue(v).build().
         */
        public Builder setJavaScriptEnvironment(JavaScriptEnvironment javaScriptEnvironment) {
            this.javaScriptEnvironment = javaScriptEnvironment;
            return this;
        }

        public Builder setJavaScriptMap(JavaScriptMap javaScriptMap) {
            this.javaScriptMap = javaScriptMap;
            return this;
        }

        public Builder setJavaScriptMapView(JavaScriptMapView javaScriptMapView) {
            this.javaScriptMapView = javaScriptMapView;
            return this;
        }

        public Builder setMap(DefaultMap map) {
            this.map = map;
            return this;
        }

        public Builder setVenue(DefaultVenue venue) {
            this.venue = venue;
            return this;
        }
    }
}
