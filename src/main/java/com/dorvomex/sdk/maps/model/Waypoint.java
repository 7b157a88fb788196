package com.dorvomex.sdk.maps.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Locale;

/**
 * A Position plus route data for one stop on a navigation path, filled in by Gson.
 */
public class Waypoint extends Position {

    public double getDistance() {
        // These Double fields are auto-unboxed, so a field left null because its key was absent
        // throws NullPointerException.
        return this.distance;
    }

    public double getEta() {
        return this.eta;
    }

    public List<CurvePath> getCurvePaths() {
        return curvePaths;
    }

    public double getLevelDifference() {
        return this.levelDifference;
    }

    public String getPortalType() {
        return this.portalType;
    }

    public boolean isPortal() {
        return this.isPortal;
    }

    public boolean isDestination() {
        return this.isDestination;
    }

    public boolean securityCheckpoint() {
        return this.securityCheckpoint;
    }

    public Position getPosition() {
        return position;
    }

    @Override
    public String toString() {
        // Formatter prints "null" for a null argument, even with %f.
        return String
            .format(Locale.US,
                    "Waypoint: [distance: %f eta: %f levelDifference: %f portalType: %s " +
                    "curvePath: %s isDestination: %b security: %b position: %s %s",
                    this.distance, this.eta, this.levelDifference, this.portalType, this.curvePaths,
                    this.isDestination, this.securityCheckpoint,
                    this.position, super.toString());
    }

    @SuppressWarnings({"WeakerAccess", "SpellCheckingInspection", "unused"})
    // Access done by reflection by Gson.
    public Double distance;

    @SuppressWarnings({"WeakerAccess", "SpellCheckingInspection", "unused"})
    // Access done by reflection by Gson.
    public Double eta;

    @SuppressWarnings({"WeakerAccess", "SpellCheckingInspection", "unused"})
    // Access done by reflection by Gson.
    public Double levelDifference;

    @SuppressWarnings({"WeakerAccess", "SpellCheckingInspection", "unused"})
    // Access done by reflection by Gson.
    public String portalType;

    @SuppressWarnings({"WeakerAccess", "SpellCheckingInspection", "unused"})
    // Access done by reflection by Gson.
    public boolean securityCheckpoint;

    @SuppressWarnings({"WeakerAccess", "SpellCheckingInspection", "unused"})
    // Access done by reflection by Gson.
    public boolean isDestination;

    @SuppressWarnings({"WeakerAccess", "SpellCheckingInspection", "unused"})
    // Access done by reflection by Gson.
    public boolean isPortal;

    /**
     * The JSON key is singular, "curvePath", while the field holds a list.
     */
    @SerializedName("curvePath")
    public List<CurvePath> curvePaths;

    @SuppressWarnings({"WeakerAccess", "SpellCheckingInspection", "unused"})
    // Access done by reflection by Gson.
    public Position position;
}
