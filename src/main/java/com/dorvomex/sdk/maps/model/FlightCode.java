/*
 * Pairs an Airline with a flight number string; both are final, set by the constructor and read
 * through getters.
 */
package com.dorvomex.sdk.maps.model;

public class FlightCode {

    public final Airline airline;
    public final String number;

    public FlightCode(Airline airline, String number) {
        this.airline = airline;
        this.number = number;
    }

    public Airline getAirline() {
        return airline;
    }

    public String getNumber() {
        return number;
    }

}
