/*
 * Defines two callbacks an overlay receives from the controller. One is the back press, which the
 * overlay consumes by returning true. The other is teardown together with the view.
 */
package com.dorvomex.sdk.internal.maps.view;

/**
 * An overlay part of the map view that DefaultMapViewController hands the back press to and
 * destroys with the view.
 */
public interface DirectionsHost {
    /**
     * Returns true when the back press was used here.
     */
    boolean onBackPressed();

    void destroy();
}
