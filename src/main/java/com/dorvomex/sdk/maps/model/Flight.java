/*
 * Holds a flight's data for the map: the operating code, the arrival and departure gates, and the
 * times at each end. Gates and times are nested types with public fields and matching getters.
 * Unset fields stay null, so readers must check each level before going deeper.
 */
package com.dorvomex.sdk.maps.model;

import java.util.Date;

/**
 * A flight shown on the map with its gates and times (Map.setFlights).
 */
public class Flight {
    public FlightCode operatingFlightCode;
    public Gate arrivalGate;
    public Gate departureGate;
    public Times arrivalTimes;
    public Times departureTimes;

    public FlightCode getOperatingFlightCode() {
        return operatingFlightCode;
    }

    public Gate getArrivalGate() {
        return arrivalGate;
    }

    public Gate getDepartureGate() {
        return departureGate;
    }

    public Times getArrivalTimes() {
        return arrivalTimes;
    }

    public Times getDepartureTimes() {
        return departureTimes;
    }

    /**
     * The same Gate type serves both ends of the flight. Its airport fields name the airport that
     * the gate belongs to.
     */
    public static class Gate {
        public String gate;
        public String airportCode;
        public String airportName;
        public String baggageClaim;

        public String getGate() {
            return gate;
        }

        public String getAirportCode() {
            return airportCode;
        }

        public String getAirportName() {
            return airportName;
        }

        public String getBaggageClaim() {
            return baggageClaim;
        }
    }

    /**
     * Two separate dates, so a scheduled and an estimated time can be shown side by side.
     */
    public static class Times {
        public Date scheduled;
        public Date estimated;

        public Date getScheduled() {
            return scheduled;
        }

        public Date getEstimated() {
            return estimated;
        }
    }
}
