/*
 * Builds two linked spinners from the delivery-locations JSON passed in the arguments. Terminal
 * names are collected once each, in first-seen order, and picking a terminal fills the gate
 * spinner with only that terminal's locations. Spinner position p stands for terminals entry p-1,
 * so real entries start at position 1. loadedTerminal is shared by the restore step and the
 * terminal listener, so only a real change of terminal reloads the gates and clears the reported
 * choice.
 */
package app.store;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import d.e.a.b.location.Gate;
import d.e.a.b.location.GateSpinnerAdapter;
import d.e.a.b.location.Terminal;
import d.e.a.b.location.TerminalSpinnerAdapter;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Delivery to a place in the airport: a terminal, then one of its locations (gates), from the
 * delivery-locations reply ({airportIdent, deliveryLocations[]{location, locationType,
 * terminalDescription}}). Each choice is reported to the host's FlightListCallback.
 */
public class LocationSelectFragment extends Fragment {
    /**
     * Argument key for the raw reply text, parsed again on every onCreateView.
     */
    public static final String ARG_RESPONSE = "deliveryLocations";
    /**
     * Argument key for the earlier DeliverySearchRequest, read as a Parcelable and used only to
     * preselect the spinners.
     */
    public static final String ARG_CURRENT = "currentLocation";

    /**
     * Set only when the attaching context implements FlightListCallback, and cleared on detach;
     * report checks it before every call.
     */
    public FlightListCallback listener;
    /**
     * One object per distinct terminalDescription, with no other keys; it is rebuilt from
     * locations each time the view is created.
     */
    public JSONArray terminals = new JSONArray();
    /**
     * The full deliveryLocations array. It stays empty when the reply has none, so every loop over
     * it runs zero times.
     */
    public JSONArray locations = new JSONArray();
    public String airportIdent = "";
    /**
     * Spinner position whose gates are loaded now; 0 means no terminal, so the first selection
     * callback at position 0 changes nothing.
     */
    public int loadedTerminal = 0;

    /**
     * Both values go into the argument Bundle so they survive the fragment being recreated;
     * current may be null when nothing was chosen before.
     */
    public static LocationSelectFragment create(String responseJson, DeliverySearchRequest current) {
        LocationSelectFragment fragment = new LocationSelectFragment();
        Bundle args = new Bundle();
        args.putString(ARG_RESPONSE, responseJson);
        args.putParcelable(ARG_CURRENT, current);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The host is found through the context rather than passed in, so a host that does not
     * implement the callback just never hears about choices.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FlightListCallback) {
            listener = (FlightListCallback) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.Layout.fragment_delivery_select_location, container, false);
        DeliverySearchRequest current = null;
        try {
            // With no argument the default empty string makes the JSONObject constructor throw,
            // which the catch absorbs and leaves both spinners without entries.
            JSONObject response = new JSONObject(getArguments().getString(ARG_RESPONSE, ""));
            airportIdent = response.optString("airportIdent", "");
            if (response.optJSONArray("deliveryLocations") != null) {
                locations = response.optJSONArray("deliveryLocations");
            }
            terminals = new JSONArray();
            // The set keeps one entry per description, so terminals holding several gates appear
            // once; a location with no description is grouped under the empty string.
            Set<String> seen = new HashSet<>();
            for (int i = 0; i < locations.length(); i++) {
                String terminal = locations.getJSONObject(i).optString("terminalDescription");
                if (seen.add(terminal)) {
                    terminals.put(new JSONObject().put("terminalDescription", terminal));
                }
            }
            // Read last, so any parse failure above leaves current null and nothing is
            // preselected.
            current = getArguments().getParcelable(ARG_CURRENT);
        } catch (Exception e) {
            // no locations to offer
        }

        final Spinner terminalSpinner = (Spinner) view.findViewById(AppResources.Id.delivery_select_location_terminal_spinner);
        final Spinner gateSpinner = (Spinner) view.findViewById(AppResources.Id.delivery_select_location_gate_spinner);
        // Both adapters share the inflater's context; the gate adapter starts with no locations
        // until a terminal is chosen or restored.
        final TerminalSpinnerAdapter terminalAdapter = new TerminalSpinnerAdapter(inflater.getContext(), terminals);
        final GateSpinnerAdapter gateAdapter = new GateSpinnerAdapter(inflater.getContext(), new JSONArray());
        terminalSpinner.setAdapter(terminalAdapter);
        gateSpinner.setAdapter(gateAdapter);

        // A location chosen earlier is shown again.
        if (current != null && !current.isFlightSearch()) {
            // Terminal descriptions are unique by construction, so at most one position can match
            // the earlier terminal.
            for (int i = 1; i < terminalAdapter.getCount(); i++) {
                if (terminalAdapter.getTerminal(i).description.equals(current.getTerminal())) {
                    // Setting this before setSelection keeps the listener attached below from
                    // treating the restored terminal as a change, which would otherwise reset the
                    // gate and report null.
                    loadedTerminal = i;
                    // Gates are loaded before searching them, because the gate adapter still holds
                    // no locations at this point.
                    gateAdapter.reload(inflater.getContext(), locationsOf(i));
                    terminalSpinner.setSelection(i, false);
                    // The loop does not stop at a match, so if two gates share a location name the
                    // later one stays selected.
                    for (int j = 1; j < gateAdapter.getCount(); j++) {
                        if (gateAdapter.getGate(j).location.equals(current.getGate())) {
                            gateSpinner.setSelection(j, false);
                        }
                    }
                }
            }
        }

        // Attached after the restore step so the programmatic selections above run before any
        // listener exists.
        terminalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Skipping the already loaded position keeps a repeated or initial callback from
                // wiping the gate the user or the restore step picked.
                if (position != loadedTerminal) {
                    loadedTerminal = position;
                    gateAdapter.reload(parent.getContext(), locationsOf(position));
                    // The gate goes back to position 0 and the host is told null, so a terminal
                    // never stays paired with a gate from another terminal.
                    gateSpinner.setSelection(0);
                    report(null, null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        gateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Pairs the terminal shown now with the chosen gate; report sends null when either
                // of the two is null.
                report(terminalAdapter.getTerminal(terminalSpinner.getSelectedItemPosition()), gateAdapter.getGate(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return view;
    }

    /**
     * Maps spinner position p to terminals entry p-1. For position 0, optJSONObject(-1) gives
     * null, the loop does not run, and the result is empty; for example, position 2 gives every
     * location whose description equals the second terminal's.
     */
    private JSONArray locationsOf(int terminalPosition) {
        JSONObject terminal = terminals.optJSONObject(terminalPosition - 1);
        JSONArray found = new JSONArray();
        for (int i = 0; terminal != null && i < locations.length(); i++) {
            if (locations.optJSONObject(i).optString("terminalDescription").equals(terminal.optString("terminalDescription"))) {
                found.put(locations.optJSONObject(i));
            }
        }
        return found;
    }

    /**
     * Sends null to clear the choice, or a complete request built from airportIdent, the gate's
     * location and the terminal's description.
     */
    private void report(Terminal terminal, Gate gate) {
        // After onDetach there is no one to tell, so the choice is dropped.
        if (listener == null) return;
        if (terminal == null || gate == null) {
            listener.onDeliveryInfoChanged(null);
        } else {
            listener.onDeliveryInfoChanged(new DeliverySearchRequest(airportIdent, gate.location, terminal.description));
        }
    }
}
