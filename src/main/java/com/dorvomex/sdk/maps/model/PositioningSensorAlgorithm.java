/*
 * Selects how a venue's positioning sensor works by pairing a venue with one of four integer
 * algorithm codes. Internal carries only its code, while Hybrid and External extend
 * PositionSensorRecordingAlgorithm and pass each recorded reading straight to the venue's
 * recordPositionSensorReading. The base constructor casts the given Venue to DefaultVenue and
 * keeps it for those calls.
 */
package com.dorvomex.sdk.maps.model;

import com.dorvomex.sdk.maps.implementation.DefaultVenue;

/**
 * The positioning sensor can operate using one of the following algorithms.
 *
 * - PositioningSensorAlgorithmInternal
 * - PositioningSensorAlgorithmHybrid
 * - PositioningSensorAlgorithmExternal
 *
 */
public abstract class PositioningSensorAlgorithm {
    public static final int PositioningSensorAlgorithmInternal = 0;
    public static final int PositioningSensorAlgorithmHybrid = 1;
    public static final int PositioningSensorAlgorithmExternal = 2;
    public static final int PositioningSensorAlgorithmTrilateration = 3;

    public static class Internal extends PositioningSensorAlgorithm {
        public Internal (Venue venue) {
            super(venue, PositioningSensorAlgorithmInternal);
        }
    }

    /**
     * Hybrid and External forward readings identically; only their stored constant, 1 or 2, tells
     * them apart.
     */
    public static class Hybrid extends PositioningSensorAlgorithm.PositionSensorRecordingAlgorithm {
        public Hybrid (Venue venue) {
            super(venue, PositioningSensorAlgorithmHybrid);
        }

        @Override
        public void recordPositionSensorReading (LatLng latLng, Double heading, String id, Double errorRadius) {
            venue.recordPositionSensorReading(latLng, heading, id, errorRadius);
        }
    }

    public static class External extends PositioningSensorAlgorithm.PositionSensorRecordingAlgorithm{
        public External (Venue venue) {
            super(venue, PositioningSensorAlgorithmExternal);
        }

        @Override
        public void recordPositionSensorReading (LatLng latLng, Double heading, String id, Double errorRadius) {
            venue.recordPositionSensorReading(latLng, heading, id, errorRadius);
        }
    }

    public DefaultVenue venue;
    public Integer positioningSensorAlgorithmConstant;

    public PositioningSensorAlgorithm (Venue venue, int positioningSensorAlgorithmConstant) {
        // The cast requires a DefaultVenue: any other Venue implementation raises
        // ClassCastException here, while null passes and fails later when a reading is recorded.
        this.venue = (DefaultVenue)venue;
        this.positioningSensorAlgorithmConstant = positioningSensorAlgorithmConstant;
    }

    /**
     * For Hybrid and External, you can record sensor readings using a given algorithm
     */
    public static abstract class PositionSensorRecordingAlgorithm extends PositioningSensorAlgorithm {
        public PositionSensorRecordingAlgorithm (Venue venue, int positioningSensorAlgorithmConstant) {
            // Subclasses supply the constant; the base stores it boxed in
            // positioningSensorAlgorithmConstant.
            super(venue, positioningSensorAlgorithmConstant);
        }

        /**
         * Record position sensor reading on map
         */
        public abstract void recordPositionSensorReading (LatLng latLng, Double heading, String id, Double errorRadius);
    }
}
