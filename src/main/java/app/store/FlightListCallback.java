/*
 * Four notifications carry the result back: a loaded flight list, a flight picked by its index in
 * that list, a cleared choice, and changed delivery search details.
 */
package app.store;

import java.util.List;

/**
 * Told by the delivery flight search, the flight list and the location picker what the user
 * found or chose.
 */
public interface FlightListCallback {
    void onFlightsLoaded(List<FlightInfo> flights);

    void onFlightPicked(List<FlightInfo> flights, int selectedIndex, boolean isFlightListMode);

    void onSelectionCleared();

    void onDeliveryInfoChanged(DeliverySearchRequest request);
}
