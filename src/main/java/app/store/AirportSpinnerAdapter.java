/*
 * Turns a JSON array of airline objects into spinner entries, with a localized prompt as the first
 * entry. loadAirlines fills two lists in step: the Airline objects, and the names shown with the
 * prompt added first. The constructor then hands the names to the adapter. getAirport maps a
 * spinner position back to its airline by allowing for the prompt.
 */
package app.store;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Spinner adapter listing airlines, with a prompt as its first entry.
 */
public class AirportSpinnerAdapter extends TitledSpinnerAdapter {

    public Context context;

    public List<Airline> airports;
    public List<String> airlineNames;

    public AirportSpinnerAdapter(Context context, JSONArray airlineData) {
        super(context, AppResources.Layout.grab_spinner_item_with_arrow);
        loadAirlines(context, airlineData);
        addAll(airlineNames);
    }

    public Airline getAirport(int position) {
        // Position 0 is the prompt and yields null. Any later position is shifted down by one, so
        // position 3 returns airports.get(2).
        return position > 0 ? airports.get(position - 1) : null;
    }

    private void loadAirlines(Context context, JSONArray json) {
        airports = new ArrayList<>();
        airlineNames = new ArrayList<>();
        airlineNames.add(context.getString(AppResources.StringIds.delivery_select_airline));
        for (int i = 0; i < json.length(); i++) {
            JSONObject object = json.optJSONObject(i);
            // Entries that are not JSON objects are skipped in both lists, so name i+1 always
            // belongs to airports.get(i).
            if (object != null) {
                Airline airline = new Airline();
                airline.code = object.optString("airlineCodeIATA");
                airline.image = object.optString("airlineImage");
                airline.name = object.optString("airlineName");
                airports.add(airline);
                airlineNames.add(airline.name);
            }
        }
    }
}
