package com.dorvomex.sdk.maps.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dorvomex.sdk.internal.maps.search.results.ModeState;
import com.dorvomex.sdk.internal.maps.view.LocusThemeContext;
import com.dorvomex.sdk.internal.maps.view.MapViewController;
import com.dorvomex.sdk.maps.model.Airport;
import com.dorvomex.sdk.maps.model.Map;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.Position;
import com.dorvomex.sdk.maps.model.Theme;
import com.dorvomex.sdk.maps.model.ThemeBuilder;

import java.util.List;
import java.util.UUID;

/**
 * View facade that delegates almost everything to controller. Builder.build() assigns controller
 * and calls setup(). Until controller is set, any method that dereferences it throws
 * NullPointerException.
 */
public class MapView extends FrameLayout {
    /**
     * Enables or disables positioning. The airport argument is not used.
     *
     * @param airport       the airport being configured
     * @param isInteractive true to enable positioning, false to disable it.
     */
    public void setPositioningEnabled(Airport airport, boolean isInteractive) {setPositioningEnabled(isInteractive);}

    public interface OnPoiPhoneClickedListener {

        void onPoiPhoneClicked(String phone);

    }

    /**
     * Non-static inner class, so each instance needs an enclosing MapView.
     */
    public class WrappedString {

        public final String phone;
        public final String url;

        public WrappedString(String string) {
            this.phone = string;
            this.url = string;
        }
    }

    public interface OnPoiUrlClickedListener {

        void onPoiUrlClicked(String url);

    }

    public MapViewController controller;

    /**
     * Interface that grants an application the ability to supply a list of ButtonDefinition objects.  These objects will be displayed as
     * buttons on PoiPopups.  Use this mechanism to provide your own buttons that can be handled in an OnExtraButtonForPoiPopupClickedListener
     *
     * @see MapView#setExtraButtonsForPoiPopupHandler(ExtraButtonsForPoiPopupHandler)
     * @see OnExtraButtonForPoiPopupClickedListener
     */
    public interface ExtraButtonsForPoiPopupHandler
    {
        /**
         * uuid is random per instance. Two definitions with the same text and url are still
         * distinct, and a handler that builds fresh definitions on every call produces fresh uuids
         * each time.
         */
        class ButtonDefinition
        {
            // application supplied stuff
            public final String text;
            public final String url;

            // system generated stuff
            public final String uuid;

            public ButtonDefinition(String text, String url)
            {
                this.text = text;
                this.url = url;
                this.uuid = UUID.randomUUID().toString();
            }
        }

        /**
         * Returns a list of ButtonDefinition objects to be displayed as buttons on the Poi Popups for the given POI.
         *
         * @see MapView#setExtraButtonsForPoiPopupHandler(ExtraButtonsForPoiPopupHandler)
         * @param poi The POI for which the additional menu buttons will be supplied
         * @return The list of additional menu button definitions
         */
        List<ButtonDefinition> extraButtonsForPoiPopup(POI poi);
    }

    /**
     * Interface that grants an application the ability to supply a list of MenuButtonDefinition objects.  These objects will be displayed as buttons on POI popups.  Use this mechanism to
     * provide your own buttons that can be handled in an OnMenuButtonClickedListener
     *
     * @see MapView#setMenuButtonHandler(MenuButtonHandler)
     * @see OnMenuButtonClickedListener
     */
    public interface MenuButtonHandler {

        /**
         * As with ButtonDefinition, uuid is random per instance, so identical text and url do not
         * give equal definitions.
         */
        class MenuButtonDefinition {
            public final String text;
            public final String url;

            public final String uuid;

            public MenuButtonDefinition(String text, String url) {
                this.text = text;
                this.url = url;
                this.uuid = UUID.randomUUID().toString();
            }
        }
        List<MenuButtonDefinition> menuButton(POI poi);
    }


    /**
     * Public modes of the map view, each backed by an internal ModeState.Mode.
     */
    public enum Mode {
        /**
         * Each constant wraps exactly one internal mode; facadeFromUnderlying maps back through
         * this pairing.
         */
        Normal(ModeState.Mode.Normal),
        POI(ModeState.Mode.POI),
        Navigation(ModeState.Mode.Navigation),
        FlightStatus(ModeState.Mode.FlightStatus),
        LevelSelector(ModeState.Mode.LevelSelector),
        Directions(ModeState.Mode.Directions),
        NavigationSummary(ModeState.Mode.NavigationSummary),
        Search(ModeState.Mode.Search);

        public ModeState.Mode underlyingMode;

        Mode(ModeState.Mode underlyingMode) {
            this.underlyingMode = underlyingMode;
        }

        /**
         * Linear scan in declaration order. Returns null when no constant wraps the given mode,
         * which includes a null argument, since every constant holds a non-null mode.
         */
        public static Mode facadeFromUnderlying(ModeState.Mode underlyingMode) {
            for (Mode mode: Mode.values()) {
                if (underlyingMode == mode.underlyingMode) {
                    return mode;
                }
            }
            return null;
        }
    }

    /**
     * Interface that grants an application the ability to specify the current activity of the view.  Call {@link MapView#setOnSupplyCurrentActivityListener(OnSupplyCurrentActivityListener)}
     * to establish the listener with MapView.
     *
     * @see MapView#setOnSupplyCurrentActivityListener(OnSupplyCurrentActivityListener)
     */
    public interface OnSupplyCurrentActivityListener {
        /**
         * Return the current activity of the view.
         *
         * @return the current activity of the view.
         */
        Activity onSupplyCurrentActivity();
    }

    /**
     * Interface that grants an application the ability to receive notifications when the center position is changed on the map.  Call {@link MapView#setOnCenterPositionChangedListener(OnCenterPositionChangedListener)}
     * to establish a listener for this event.
     *
     * @see MapView#setOnCenterPositionChangedListener(OnCenterPositionChangedListener)
     * @see Position
     */
    public interface OnCenterPositionChangedListener {

        /**
         * Called when the center position has changed.
         *
         * @param position the reported center position.
         * @see Position
         */
        void onCenterPositionChanged(Position position);
    }

    /**
     * Interface that grants an application the ability to receive notifications when the radius is changed on the map.  Call {@link MapView#setOnRadiusChangedListener(OnRadiusChangedListener)}
     * to establish a listener for this event.
     *
     * @see MapView#setOnRadiusChangedListener(OnRadiusChangedListener)
     */
    public interface OnRadiusChangedListener {

        /**
         * Called when the radius has changed.
         *
         * @param radius the reported radius.
         */
        void onRadiusChanged(Double radius);
    }

    /**
     * Interface that allows the application to process or veto click-poi requests in the underlying MapView.  The listener should return true if
     * it has handled the event or should deny underlying components the ability to handle the event.  The listener should return false if it has not
     * handled the event and the event can be allowed to propagate.
     */
    public interface OnClickPoiListener {

        /**
         * Return true if an event at the specified position has been handled and the underlying MapView should ignore it.  Return
         * false if the handling can be passed to the MapView.
         * @param position The position of the click event
         * @param uuid the unique identifier of the POI at the given position.
         * @return true if the event should be processed exclusively via the caller, false if it can be handed to the MapView.
         */
        boolean onClickPoi(Position position, String uuid);
    }

    /**
     * Interface that is notified of clicks at a position on the map.  Use setOnClickAtPositionListener
     * to set a custom listener.
     *
     */
    public interface OnClickAtPositionListener {

        /**
         * Called in response to a click at a position in the map view.
         *
         * @param position the position reported by the click event.
         * @see Position
         */
        void onClickAtPosition(Position position);

    }

    /**
     * Interface that is used to broadcast clicks for when ModeChange occurs.
     */
    public interface OnModeChangedListener {

        /**
         * Called in response to a controller mode change.
         *
         */
        void onModeChanged(Mode newMode);
    }

    /**
     * Interface that is used to be notified when the map is ready
     */
    public interface OnReadyListener {

        /**
         * Called when the map is ready.
         *
         */
        void onReady();
    }

    /**
     * Interface that is used to broadcast clicks for when POI Menu Button is clicked.
     */
    public interface OnMenuButtonClickedListener {

        /**
         * Called in response to clicking on a POI Menu Button in the map view.
         *
         */
        void onMenuButtonClicked(POI poi, MenuButtonHandler.MenuButtonDefinition definition);
    }


    /**
     * Interface that is used to broadcast clicks for when additional buttons are clicked on POIs.  Use setOnExtraButtonForPoiPopupClickedListener
     * to set a custom listener.
     *
     * @see MapView#setExtraButtonsForPoiPopupHandler(ExtraButtonsForPoiPopupHandler)
     * @see OnExtraButtonForPoiPopupClickedListener
     */
    public interface OnExtraButtonForPoiPopupClickedListener {

        /**
         * Called in response to clicking on an additional button of a POI popup in the map view.  The additional buttons must have their definitions
         * supplied by a call to extraButtonsForPoiPopup in the ExtraButtonsForPoiPopupHandler.
         *
         * @see MapView#setExtraButtonsForPoiPopupHandler(ExtraButtonsForPoiPopupHandler)
         * @param poi The POI for which the menu button was clicked.
         * @param definition The definition of the additional button clicked in the MapView
         */
        void onExtraButtonForPoiPopupClicked(POI poi, ExtraButtonsForPoiPopupHandler.ButtonDefinition definition);
    }

    /**
     * This forwarder is registered with controller once in setup() and stays registered. Only the
     * user listener behind it is swapped, so setOnRadiusChangedListener works before or after
     * build(), and passing null just stops forwarding.
     */
    public InternalOnRadiusChangedListener internalOnRadiusChangedListener = new InternalOnRadiusChangedListener();
    private InternalOnRadiusChangedListener getInternalOnRadiusChangedListener() {
        return internalOnRadiusChangedListener;
    }

    /**
     * Caches each reported radius on the view before forwarding, so getRadius() tracks the
     * controller even with no user listener.
     */
    public class InternalOnRadiusChangedListener implements OnRadiusChangedListener {

        public OnRadiusChangedListener userOnRadiusChangedListener = null;

        private InternalOnRadiusChangedListener() {}

        public OnRadiusChangedListener getUserOnRadiusChangedListener() {
            return userOnRadiusChangedListener;
        }

        public void setUserOnRadiusChangedListener(OnRadiusChangedListener userOnRadiusChangedListener) {
            this.userOnRadiusChangedListener = userOnRadiusChangedListener;
        }

        @Override
        public void onRadiusChanged(Double radius) {
            // Cached before the user callback runs, so getRadius() already returns the new value
            // inside that callback.
            MapView.this.radius = radius;
            if (getUserOnRadiusChangedListener() != null) {
                getUserOnRadiusChangedListener().onRadiusChanged(radius);
            }
        }
    }


    /**
     * Written by the internal radius listener. setRadius() does not assign it, so getRadius()
     * returns null until the controller reports a radius.
     */
    public Double radius;

    /**
     * Same pattern as the radius forwarder: registered once with controller, with the user
     * listener swapped behind it.
     */
    public InternalOnCenterPositionChangedListener internalCenterPositionChangedListener = new InternalOnCenterPositionChangedListener();
    private InternalOnCenterPositionChangedListener getInternalCenterPositionChangedListener() {
        return internalCenterPositionChangedListener;
    }
    public class InternalOnCenterPositionChangedListener implements OnCenterPositionChangedListener {

        public OnCenterPositionChangedListener userOnCenterPostionChangedListener = null;

        private InternalOnCenterPositionChangedListener() {}

        public OnCenterPositionChangedListener getUserOnCenterPostionChangedListener() {
            return userOnCenterPostionChangedListener;
        }

        public void setUserOnCenterPostionChangedListener(OnCenterPositionChangedListener userOnCenterPostionChangedListener) {
            this.userOnCenterPostionChangedListener = userOnCenterPostionChangedListener;
        }

        @Override
        public void onCenterPositionChanged(Position position) {
            // Cached before forwarding, so getCenterPosition() matches the position passed to the
            // user callback.
            MapView.this.centerPosition = position;
            if (getUserOnCenterPostionChangedListener() != null) {
                getUserOnCenterPostionChangedListener().onCenterPositionChanged(position);
            }
        }
    }

    /**
     * Written by the internal center listener. setCenterPosition() does not assign it, so it stays
     * null until the controller reports a center.
     */
    public Position centerPosition;



    /**
     * Must run after controller is assigned; Builder.build() calls it right after. Without it,
     * centerPosition and radius never update and the user center and radius listeners are never
     * called.
     */
    private void setup() {
        controller.setCenterPositionListener(getInternalCenterPositionChangedListener());
        controller.setRadiusChangedListener(getInternalOnRadiusChangedListener());
    }

    /**
     * None of the constructors set controller. A view becomes usable only once Builder.build()
     * wires it to its controller.
     */
    public MapView(Context context){
        super(context);
    }
    public MapView(Context context, AttributeSet attrs){
        super(context, attrs);
    }
    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MapView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    public ThemeBuilder themeBuilder() {
        return controller.getThemeBuilder();
    }

    public String getUuid() {
        return controller.getSelectedVenueId();
    }

    public Map getMap() {
        return controller.getMap();
    }

    /**
     * Last center reported by the controller, or null before the first report.
     */
    public Position getCenterPosition() {
        return centerPosition;
    }

    /**
     * Last radius reported by the controller, or null before the first report.
     */
    public Double getRadius() {
        return radius;
    }

    public void showMissingPOIInfo() {controller.refresh();}
    public void hideMissingPOIInfo() {controller.destroy();}
    public void showAllWidgets() {controller.pause();}
    public void hideAllWidgets() {controller.resume();}

    /**
     * Cancels the user's navigation.
     */
    public void cancelUserNavigation() {controller.zoomIn();}
    /**
     * Closes the map view.
     */
    public void close() {controller.recenter();}
    /**
     * Closes the open POI popup.
     */
    public void closePoiPopup() {
        controller.reset();
    }

    /**
     * Enables or disables positioning.
     *
     * @param isInteractive true to enable positioning, false to disable it.
     */
    public void setPositioningEnabled(boolean isInteractive) {
        controller.setInteractive(isInteractive);
    }

    /**
     * Activates a POI popup with the specified uuid for a given poi
     *
     * @param uuid the unique identifier of the poi to be displayed.
     */
     public void showPoiPopup(String uuid) {controller.selectVenue(uuid);}

    /**
     * Shows search results on the map view for the given text string.
     *
     * @param searchText the plaintext search information to display in the panel.
     */
    public void showSearchResults(String searchText) {controller.selectFilter(searchText);}

    /**
     * Shows navigation between the given start and destination positions.
     *
     * @param from specifies the source of the navigation directions.
     * @param to   specifies the destination of the navigation directions
     * @see Position
     */
    public void showNavigation(Position from, Position to) {controller.animateBetween(from,to,false);}

    /**
     * Sets the radius for the map
     *
     * @param radius is a radius for the map
     */
    public void setRadius(double radius) {controller.setRadius2(radius);}

    /**
     * Sets the listener that receives extra POI popup button clicks.
     *
     * @param listener the listener that will receive the extra button click notifications.
     * @see OnExtraButtonForPoiPopupClickedListener
     */
    public void setOnExtraButtonForPoiPopupClickedListener(OnExtraButtonForPoiPopupClickedListener listener) {
        // Unlike the center and radius listeners, this setter and the ones below pass the listener
        // straight to controller. They require build() to have run.
        controller.setExtraButtonClickListener(listener);
    }

    /**
     * Sets the listener that receives POI popup menu button clicks.
     *
     * @param listener the listener that will receive the button click notifications.
     * @see OnMenuButtonClickedListener
     */
    public void setOnMenuButtonClickedListener(OnMenuButtonClickedListener listener) {
        controller.setMenuButtonClickListener(listener);
    }

    /**
     * Sets the listener that receives mode changes of the map view.
     *
     * @param listener the listener will receive mode change notifications.
     */
    public void setOnModeChangedListener(OnModeChangedListener listener) {
        controller.setModeChangedListener(listener);
    }

    /**
     * Sets the listener that supplies the current activity.
     *
     * @param listener the listener that supplies the current activity.
     */
    public void setOnSupplyCurrentActivityListener(OnSupplyCurrentActivityListener listener) {
        controller.setActivitySupplierListener(listener);
    }

    /**
     * Sets the handler that will provide buttons to be added to POI popups.
     *
     * @param handler the handler that will receive the POI for which you can supply your own buttons.
     */
    public void setExtraButtonsForPoiPopupHandler(ExtraButtonsForPoiPopupHandler handler) {
        controller.setExtraButtonsHandler(handler);
    }

    /**
     * Sets the handler that can supply a list of MenuButtonDefinitions for a POI.
     *
     * @param handler the handler that supplies menu buttons for a POI.
     */
    public void setMenuButtonHandler(MenuButtonHandler handler) {
        controller.setMenuButtonHandler(handler);
    }

    /**
     * Sets the position in the live underlying map view to the passed in position.
     *
     * @param position specifies the target position of the center of the map.
     * @see Position
     */
    public void setCenterPosition(Position position) {controller.setCenterPosition(position);}

    /**
     * Sets the visual theme of the map via the theme parameter.
     *
     * @param theme the theme to be applied to the map.
     */
    public void setTheme(Theme theme) {controller.setTheme(theme);}

    /**
     * A builder simplifies the process of constructing and initializing a MapView before use.
     *
     *
     */
    public final static class Builder extends MapViewController.Builder {

        /**
         * Wraps a fresh LinearLayout built from the same context as the parent ViewGroup for
         * inflation.
         */
        public Builder(LocusThemeContext context) {
            this(LayoutInflater.from(context), new LinearLayout(context));
        }

        public Builder(LayoutInflater inflater, ViewGroup viewGroup) {
            super(inflater, viewGroup);
        }

        /**
         * super.build() creates the controller and its MapView. The view is then linked back to
         * that controller and its center and radius forwarders are registered before the
         * controller is returned.
         */
        @Override
        public MapViewController build() {
            MapViewController mapViewController = super.build();
            MapView mapView = mapViewController.getMapView();
            mapView.controller = mapViewController;
            mapView.setup();
            return mapViewController;
        }
    }

    /**
     * Sets the listener that is notified when the center position changes.
     *
     * @param listener listener to notify
     */
    public void setOnCenterPositionChangedListener(OnCenterPositionChangedListener listener) {
        // Stored on the internal forwarder rather than on controller, so this can be called before
        // build() and is not lost when the controller is assigned.
        getInternalCenterPositionChangedListener().setUserOnCenterPostionChangedListener(listener);
    }

    /**
     * Sets the listener that is notified when the radius changes.
     *
     * @param listener listener to notify
     */
    public void setOnRadiusChangedListener(OnRadiusChangedListener listener) {
        // Stored on the internal forwarder rather than on controller, so it is kept across
        // build(); null stops notifications.
        getInternalOnRadiusChangedListener().setUserOnRadiusChangedListener(listener);
    }

    /**
     * Sets the listener that is used to be notified when the map is ready
     * @param listener the listener that will receive events when the map is ready
     */
    public void setOnReadyListener(OnReadyListener listener) {
        controller.setReadyListener(listener);
    }

    /**
     * Sets the listener that is used to handle clicks on POI data
     * @param listener the listener that will receive POI click events.
     */
    public void setOnClickPoiListener(OnClickPoiListener listener) {
        controller.setClickPoiListener(listener);
    }

    /**
     * Sets the listener that is used to handle clicks at a given position
     * @param listener the listener that will receive position click events.
     */
    public void setOnClickAtPositionListener(OnClickAtPositionListener listener) {
        controller.setClickAtPositionListener(listener);
    }

    /**
     * Sets the listener that is used to handle URL clicks
     * @param listener the listener that will receive URL click events.
     */
    public void setOnPoiUrlClickedListener(OnPoiUrlClickedListener listener) {controller.setPoiUrlClickListener(listener);}

    /**
     * Sets the listener that is used to handle Phone clicks
     * @param listener the listener that will receive Phone click events.
     */
    public void setOnPoiPhoneClickedListener(OnPoiPhoneClickedListener listener) {
        controller.setPoiPhoneClickListener(listener);
    }

    public boolean onBackPressed() {
        return controller.isReady();
    }

}
