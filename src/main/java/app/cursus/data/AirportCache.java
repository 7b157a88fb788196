/*
 * Keeps per-airport JSON details in one stored JSON document, keyed by the upper-cased airport
 * code and written under ALL_AIRPORTS_KEY through AirportUtils. Every read goes through
 * loadAirports, which re-reads and re-parses the whole document. So saveAirport is a
 * read-modify-write of the full set, and the getters see the last saved state. Lookups ignore case
 * because codes are upper-cased both when saving and when reading.
 */
package app.cursus.data;

import app.store.StringUtils;
import android.content.Context;

import app.store.AirportUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AirportCache {
    public static final String CACHE_NAME = "CursusAirportCache";
    
    public static final String VERSION_KEY = "grabAirportVersion";
    public static final String ALL_AIRPORTS_KEY = "dictAllAirportsCache";

    public Context context = null;

    public AirportCache(final Context context) {
        this.context = context;
    }

    /**
     * Replaces any earlier entry for the same code. When nothing is stored yet, a new document
     * holding just this airport is written. On a JSON failure the error is printed and nothing is
     * written.
     */
    public void saveAirport(final String airportCode, final JSONObject airportMapDetails) {
        try {
            JSONObject allAirports = loadAirports();
            if (allAirports == null) {
                allAirports = new JSONObject();
            }
            allAirports.put(airportCode.toUpperCase(), airportMapDetails);
            AirportUtils.writeFile(context, allAirports.toString(), ALL_AIRPORTS_KEY);
        } 
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the value under VERSION_KEY. It returns 0 when the airport is absent or the key is
     * missing or cannot be read as an int, so 0 also stands for "not cached".
     */
    public int getAirportVersion(final String airportCode) {
        try {
            final JSONObject airport = getAirport(airportCode);
            if (airport == null) {
                return 0;
            }

            return airport.getInt(VERSION_KEY);
        } 
        catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    public JSONObject getAirport(final String airportCode) {
        try {
            final JSONObject allAirports = loadAirports();
            if (allAirports == null) {
                return null;
            }

            JSONObject airport = null;
            if (allAirports.has(airportCode.toUpperCase())) {
                airport = allAirports.getJSONObject(airportCode.toUpperCase());
            }

            return airport;
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns null rather than an empty object when the stored contents are empty, and both
     * getters treat that as having no airports. Malformed contents throw JSONException, which the
     * caller's catch handles.
     */
    private JSONObject loadAirports() throws JSONException {
        final String airportContents = AirportUtils.readFileContents(context, ALL_AIRPORTS_KEY);

        if (StringUtils.isEmpty(airportContents)) {
            return null;
        }

        return new JSONObject(airportContents);
    }
}
