package com.dorvomex.sdk.maps.model;

import java.util.List;

/**
 * Describes the route from an origin to a destination.
 */
public class NavigationPath {
    /**
     * Unboxes the Double distance and eta fields, so both must be set before these getters are
     * called.
     */
    public double getDistance() {
        return distance;
    }

    public List<Waypoint> getWaypoints() {
        return waypoints;
    }

    public double getEta() {
        return eta;
    }

    /**
     * List of {@link Waypoint} elements to navigate origin to destination.
     */
    public List<Waypoint> waypoints;
    public Double distance;
    public Double eta;

    @Override
    public String toString () {
        return String.format("NavigationPath: [Distance: %f, Eta: %f, Waypoint count: %d]", distance, eta, waypoints.size());
    }
}
