/*
 * Turns flight data into simple records with public fields and no validation, built either from a
 * JSON array of flight objects or from a delivery search request. parseList reads most values from
 * top-level keys and takes gate, terminal and gate display text from a nested result object when
 * one is present.
 */
package app.store;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlightInfo {

    public String logo;
    public String flightNumber;
    public String flightTime;
    public String gate;
    public String airlineCode;
    public String terminal;
    public String gateInfo;
    public String airlineName;
    public String origin;

    /**
     * The result list is sized to the array length, but entries that are not JSON objects are
     * skipped, so it can come out shorter: an array of [object, 5, object] yields two flights.
     */
    public static List<FlightInfo> parseList(JSONArray flightsArray){
        List<FlightInfo> flights = new ArrayList<>(flightsArray.length());

        for (int i =0; i<flightsArray.length();i++) {

            JSONObject jsonFlight = flightsArray.optJSONObject(i);
            if (jsonFlight != null) {

                FlightInfo flight = new FlightInfo();
                flight.logo = AirportUtils.getAirlineImageUrl(jsonFlight.optString("airlineImage", ""));
                // optString without a default gives an empty string for a missing key, so these
                // fields are empty rather than null when the JSON lacks them.
                flight.flightNumber = jsonFlight.optString("flightNumber");
                flight.flightTime = jsonFlight.optString("flightTimeDisplay");
                flight.airlineCode = jsonFlight.optString("airlineCodeIATA");
                flight.airlineName = jsonFlight.optString("airlineName");
                flight.origin = jsonFlight.optString("origin");
                JSONObject airlineInfoResult = jsonFlight.optJSONObject("airlineFlightInfoResult");
                // When the nested object is absent, gate, terminal and gateInfo stay null, unlike
                // the top-level fields, which optString fills with empty strings.
                if (airlineInfoResult != null) {
                    flight.gate = airlineInfoResult.optString("gate_orig");
                    flight.terminal = airlineInfoResult.optString("terminal_orig");
                    flight.gateInfo = airlineInfoResult.optString("gate_info_origin_display");
                }
                flights.add(flight);
            }
        }
        return flights;
    }

    public FlightInfo() {
    }

    public FlightInfo(DeliverySearchRequest request) {
        this.flightNumber = request.getFlightNumber();
        this.flightTime = request.getDepartureTime();
        this.gate = request.getGate();
        this.airlineCode = request.getDate();
        this.terminal = request.getAirport();
        this.gateInfo = request.getTerminal();
        this.airlineName = request.getAirline();
        this.origin = request.getDestination();
    }
}
