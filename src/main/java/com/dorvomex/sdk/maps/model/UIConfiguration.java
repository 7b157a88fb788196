package com.dorvomex.sdk.maps.model;

/**
 * The UI configuration to display user UI elements of the map
 */
public class UIConfiguration {

    /**
     * Boxed Boolean rather than boolean, so null means the option was never set.
     */
    public Boolean allowBasicButtonBar;

    public Boolean allowSearchBar;

    /**
     * Sets if the map UI allows basic button bar
     * @param allowMapTypeController
     *        If true the user will be able to select the main map modes
     */
    public void setAllowBasicButtonBar(Boolean allowMapTypeController) {
        this.allowBasicButtonBar = allowMapTypeController;
    }

    /**
     * Gets the current map view control
     * @return If true, the user will be able to select the main map modes
     */
    public Boolean getAllowBasicButtonBar() {
        // Returns null until setAllowBasicButtonBar has been called.
        return this.allowBasicButtonBar;
    }

    /**
     * Sets if the map UI allows searching
     * @param allowSearchBar
     *        If true the user will be able to search for interesting locations
     */
    public void setAllowSearchBar(Boolean allowSearchBar) {
        this.allowSearchBar = allowSearchBar;
    }

    /**
     * Gets the current search view control
     * @return If true, the user will be able to search
     */
    public Boolean getAllowSearchBar() {
        // Returns null until setAllowSearchBar has been called.
        return this.allowSearchBar;
    }
}
