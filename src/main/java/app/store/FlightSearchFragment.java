/*
 * Lets the user search flight schedules either by airline and flight number, or by route from a
 * fixed departure airport to an arrival chosen in AirportSelectorActivity. The two modes exclude
 * each other. Choosing an airline or typing a non-empty flight number clears the arrival, and
 * tapping the arrival button resets the airline and the flight number. An empty arrivalAirport
 * selects flight-number mode, both for the search button's click and for updateSearchButton, which
 * recomputes the enabled state after each such change. Searches go through
 * FlightService.fetchSchedules, and results reach the host activity, which must implement
 * FlightListCallback, through onFlightsLoaded or onFlightPicked.
 */
package app.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welsanix.sky.grabsdk.AirportSelectorActivity;
import com.welsanix.sky.grabsdk.CursusActivityBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FlightSearchFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FlightSearchFragment extends Fragment {
    /**
     * Set from the host in onAttach and cleared in onDetach, so every use of it first checks for
     * null.
     */
    public FlightListCallback listener;

    /**
     * Bundle key that newInstance writes and onCreate reads for the departure code.
     */
    public static final String ARG_DEPARTURE_AIRPORT = "currApt";

    /**
     * Read from the arguments in onCreate and not changed afterwards; it is the origin in both
     * search modes.
     */
    public String departureAirport;
    /**
     * Null or empty means flight-number mode. It is set from the selector result and cleared by
     * resetArrival.
     */
    public String arrivalAirport;

    /**
     * Replaced, never modified in place, by each search before it is handed to the listener.
     */
    public List<FlightInfo> results;

    public Spinner airlineSpinner;
    public EditText flightNumberEdit;
    public TextView flightNumberError;

    public Button departureButton;
    public Button arrivalButton;

    public ImageView airplaneImage;
    public ImageView dottedLine;

    public Button searchButton;

    /**
     * Position 0 is treated as no airline by searchFlightNumber and updateSearchButton.
     */
    public AirportSpinnerAdapter airlineAdapter;

    public ImageView resultsSeparator;
    public TextView oAndDError;

    public FlightSearchFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param departureAirport Code for default departure airport.
     * @return A new instance of fragment FlightSearchFragment.
     */
    public static FlightSearchFragment newInstance(String departureAirport) {
        // Stores the departure code in the arguments bundle so that onCreate can read it.
        FlightSearchFragment fragment = new FlightSearchFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DEPARTURE_AIRPORT, departureAirport);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches openAirportSelector. A cancelled selection leaves the arrival as
        // it was. The extra key must match the one AirportSelectorActivity writes.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            arrivalAirport = data.getStringExtra("bundle_extra_key_airport_ident");
            arrivalButton.setText(arrivalAirport);
            updateSearchButton();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement FlightListCallback; otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof FlightListCallback) {
            listener = (FlightListCallback) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFlightResultsFoundListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the plain constructor.
        // departureAirport then stays null, and a route search shows oAndDError.
        if (getArguments() != null) {
            departureAirport = getArguments().getString(ARG_DEPARTURE_AIRPORT);
        }
        // Sets pan mode on the host activity's window, so it affects the whole activity and not
        // only this fragment.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(AppResources.Layout.fragment_delivery_search_flight, container, false);

        airlineSpinner = (Spinner) view.findViewById(AppResources.Id.delivery_search_flight_airline_spinner);
        airlineAdapter = new AirportSpinnerAdapter(inflater.getContext(),
                AirportUtils.getAirlines(null));
        airlineAdapter.setDropDownViewResource(AppResources.Layout.grab_spinner_dropdown_item);
        airlineSpinner.setAdapter(airlineAdapter);
        // Any airline selection switches to flight-number mode by clearing the arrival, then
        // refreshes the button state.
        airlineSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                resetArrival();
                updateSearchButton();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        flightNumberEdit = (EditText)view.findViewById(AppResources.Id.delivery_search_flight_number_edit);
        flightNumberError = (TextView)view.findViewById(AppResources.Id.delivery_search_flight_number_error);

        departureButton = (Button)view.findViewById(AppResources.Id.delivery_search_flight_departure_button);
        // The departure button only shows the code; it has no click listener, so the origin cannot
        // be changed here.
        departureButton.setText(departureAirport);

        arrivalButton = (Button)view.findViewById(AppResources.Id.delivery_search_flight_arrival_button);
        arrivalButton.setText(getActivity().getString(AppResources.StringIds.delivery_flight_search_arrival));
        // Switches to route mode: resetAirline empties the flight number, which fires the text
        // watcher and refreshes the button, and then the selector opens.
        arrivalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetAirline();
                openAirportSelector();
            }
        });

        airplaneImage = (ImageView)view.findViewById(AppResources.Id.delivery_search_o_and_d_airplane_img);
        dottedLine = (ImageView)view.findViewById(AppResources.Id.delivery_search_o_and_d_dotted_line);

        searchButton = (Button)view.findViewById(AppResources.Id.delivery_search_flight_o_and_d_search_button);

        // Only non-empty text clears the arrival, so the empty text set by resetAirline leaves a
        // chosen arrival alone.
        flightNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    resetArrival();
                }
                updateSearchButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Uses the same emptiness test as updateSearchButton to pick the search mode.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (arrivalIsEmpty()) {
                    // search by flight
                    searchFlightNumber();
                } else {
                    // search by route
                    searchByRoute();
                }
            }
        });

        resultsSeparator = (ImageView)view.findViewById(AppResources.Id.delivery_search_results_separater);
        oAndDError = (TextView)view.findViewById(AppResources.Id.delivery_search_o_and_d_error);

        // When a style colour is set, the route images are tinted with it, and a state-list
        // background is built from it and a darkened pressed shade.
        if (StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor() != 0) {
            airplaneImage.setColorFilter(StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor(), PorterDuff.Mode.SRC_IN);
            dottedLine.setColorFilter(StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor(), PorterDuff.Mode.SRC_IN);

            int pressedColor = ViewUtils.darkenColor(StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor());
            Drawable stateListDrawable = 
                ViewUtils.createStateListDrawable(StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor(),
                                                  StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor(),
                                                  pressedColor,
                                                  pressedColor,
                                                  getResources().getColor(AppResources.Color2.grab_text_light_gray),
                                                  getResources().getColor(AppResources.Color2.grab_text_light_gray),
                                                  ViewUtils.dpToPxRounded(getActivity(), 3),
                                                  0);
            searchButton.setBackground(stateListDrawable);
        }

        // No search has run yet, so both error labels and the results separator start hidden.
        results = new ArrayList<FlightInfo>();
        flightNumberError.setVisibility(View.GONE);
        oAndDError.setVisibility(View.GONE);
        resultsSeparator.setVisibility(View.GONE);

        // A style colour of 0 falls back to the green resource. This background is set after the
        // styled block above, so it is the one the button ends up with.
        int activeColor = StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor();
        if (activeColor == 0) {
            activeColor = getResources().getColor(AppResources.Color2.primaryColor_green);
        }
        int pressedColor = ViewUtils.darkenColor(activeColor);
        Drawable stateListDrawable = 
            ViewUtils.createStateListDrawable(activeColor,
                                              activeColor,
                                              pressedColor,
                                              pressedColor,
                                              getResources().getColor(AppResources.Color2.grab_text_light_gray),
                                              getResources().getColor(AppResources.Color2.grab_text_light_gray),
                                              ViewUtils.dpToPxRounded(getContext(), 3),
                                              0);
        searchButton.setBackground(stateListDrawable);
        
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference means search callbacks that finish after detach call no
        // listener.
        listener = null;
    }

    /**
     * Clears the arrival and restores the placeholder label. It does not update the search button;
     * callers do that.
     */
    private void resetArrival() {
        arrivalAirport = null;
        arrivalButton.setText(getActivity().getString(AppResources.StringIds.delivery_flight_search_arrival));
    }

    /**
     * Resets the spinner to its placeholder and empties the number. The text change runs the
     * watcher, which calls updateSearchButton.
     */
    private void resetAirline() {
        airlineSpinner.setSelection(0);
        flightNumberEdit.setText("");
    }

    /**
     * Validates the airline and the number locally, then requests schedules for departureAirport,
     * the airline code and the typed number. The first result is handed to onFlightPicked.
     */
    private void searchFlightNumber() {
        flightNumberError.setVisibility(View.GONE);
        oAndDError.setVisibility(View.GONE);
        resultsSeparator.setVisibility(View.VISIBLE);

        Airline selectedAirline = null;
        int selectedAirlineIndex = airlineSpinner.getSelectedItemPosition();
        // Position 0 is the placeholder, so selectedAirline stays null and the search is rejected
        // below.
        if (selectedAirlineIndex > 0) {
            selectedAirline = airlineAdapter.getAirport(selectedAirlineIndex);
        }
        String flightNumberString = flightNumberEdit.getText().toString();
        // Parsing only validates the input; the raw string is what gets sent. For example, "0123"
        // passes and is sent as "0123", "AB12" gives -1, and a typed "-1" is also rejected as
        // invalid.
        Double parsedFlightNumber;
        try {
            parsedFlightNumber = Double.parseDouble(flightNumberString);
        } catch (NumberFormatException e) {
            parsedFlightNumber = -1d;
        }
        // Invalid input makes no request. The listener gets an empty list, an alert is shown if
        // the host is a CursusActivityBase, and the separator is hidden.
        if (selectedAirline == null || parsedFlightNumber == -1d) {
            results = new ArrayList<>();
            if (listener != null) {
                listener.onFlightsLoaded(results);
            }

            if (getActivity() instanceof CursusActivityBase) {
                ((CursusActivityBase)getActivity()).showAlert(getString(AppResources.StringIds.flight_not_found_error));
            }
            resultsSeparator.setVisibility(View.GONE);
        } else {
            FlightService flightService = new FlightService();
            // Only the departure airport is sent as a location; the two route arguments are empty
            // strings, and the airline code and raw flight number fill their slots.
            flightService.fetchSchedules(getActivity(),
                    departureAirport,
                    "",
                    "",
                    selectedAirline.code,
                    flightNumberString,
                    CartStorage.loadCart().getStoreWaypointID(),
                    true,
                    new Callback<Result<JSONObject>>() {
                        @Override
                        public void accept(Result<JSONObject> result) {
                            // An exception, missing data and a missing flightSchedulesResults
                            // array are all handled like "not found". If the fragment is detached,
                            // getActivity() is null, so the instanceof test fails and no alert is
                            // shown.
                            if (result.exception != null || result.data == null ||
                                    result.data.optJSONArray("flightSchedulesResults") == null) {
                                results = new ArrayList<>();
                                if (listener != null) {
                                    listener.onFlightsLoaded(results);
                                }

                                if (getActivity() instanceof CursusActivityBase) {
                                    ((CursusActivityBase)getActivity()).showAlert(getString(AppResources.StringIds.flight_not_found_error));
                                }
                                resultsSeparator.setVisibility(View.GONE);
                            } else {
                                results = FlightInfo.parseList(result.data.optJSONArray("flightSchedulesResults"));
                                // A parsed but empty list shows the alert and still reports the
                                // empty list through onFlightsLoaded.
                                if (results.size() == 0) {
                                    if (getActivity() instanceof CursusActivityBase) {
                                        ((CursusActivityBase)getActivity()).showAlert(getString(AppResources.StringIds.flight_not_found_error));
                                    }
                                    resultsSeparator.setVisibility(View.GONE);
                                    if (listener != null) {
                                        listener.onFlightsLoaded(results);
                                    }
                                } else {
                                    // The first schedule, at index 0, is picked automatically
                                    // instead of being shown as a list.
                                    if (listener != null) {
                                        listener.onFlightPicked(results, 0, true);
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Requires both airports, then requests schedules with departure and arrival and empty airline
     * and number fields. Every outcome reaches the listener through onFlightsLoaded, never
     * onFlightPicked.
     */
    private void searchByRoute() {
        oAndDError.setVisibility(View.GONE);
        flightNumberError.setVisibility(View.GONE);
        resultsSeparator.setVisibility(View.VISIBLE);

        // A missing airport is reported inline through oAndDError rather than an alert, and no
        // request is made.
        if (StringUtils.isEmpty(departureAirport) || StringUtils.isEmpty(arrivalAirport)) {
            results = new ArrayList<>();
            if (listener != null) {
                listener.onFlightsLoaded(results);
            }

            oAndDError.setVisibility(View.VISIBLE);
        } else {
            final WeakReference<FlightSearchFragment> weakReferenceFlightFrag = new WeakReference<FlightSearchFragment>(this);
            FlightService flightService = new FlightService();
            // departureAirport fills both the first and second airport arguments, and
            // arrivalAirport fills the third.
            flightService.fetchSchedules(getActivity(), departureAirport, departureAirport, arrivalAirport,
                    "", "", CartStorage.loadCart().getStoreWaypointID(),
                    true, new Callback<Result<JSONObject>>() {
                        @Override
                        public void accept(Result<JSONObject> result) {
                            if (result.exception != null || result.data == null ||
                                    result.data.optJSONArray("flightSchedulesResults") == null) {
                                if (getActivity() instanceof CursusActivityBase) {
                                    ((CursusActivityBase)getActivity()).showAlert(getString(AppResources.StringIds.flight_not_found_error));
                                }
                                resultsSeparator.setVisibility(View.GONE);
                                results = new ArrayList<>();
                                if (listener != null) {
                                    listener.onFlightsLoaded(results);
                                }
                            } else {
                                results = FlightInfo.parseList(result.data.optJSONArray("flightSchedulesResults"));
                                // With zero results, the alert shows and the separator hides, but
                                // the empty list is still passed to onFlightsLoaded below.
                                if (results.size() == 0) {
                                    if (getActivity() instanceof CursusActivityBase) {
                                        ((CursusActivityBase)getActivity()).showAlert(getString(AppResources.StringIds.flight_not_found_error));
                                    }
                                    resultsSeparator.setVisibility(View.GONE);
                                }
                                if (listener != null) {
                                    listener.onFlightsLoaded(results);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Passes true under deliveryAirportsOnlyKey and the current arrival, which may be null, under
     * deliveryAirportCurrentKey. The result comes back to onActivityResult with request code 1.
     */
    private void openAirportSelector() {
        Intent intent = new Intent(getActivity(), AirportSelectorActivity.class);
        intent.putExtra(AirportSelectorActivity.deliveryAirportsOnlyKey, true);
        intent.putExtra(AirportSelectorActivity.deliveryAirportCurrentKey, arrivalAirport);
        startActivityForResult(intent, 1);
    }

    /**
     * True for both null and "", which is how flight-number mode is recognized.
     */
    private boolean arrivalIsEmpty() {
        return TextUtils.isEmpty(arrivalAirport);
    }

    /**
     * In flight-number mode, the button needs an airline other than position 0 and non-empty text.
     * For example, airline position 2 with no number is disabled. In route mode, the arrival is
     * already known to be non-empty, so the button is always enabled.
     */
    private void updateSearchButton() {
        boolean enabled;
        if (arrivalIsEmpty()) {
            enabled = airlineSpinner.getSelectedItemPosition() != 0 && !TextUtils.isEmpty(flightNumberEdit.getText().toString());
        } else {
            enabled = !TextUtils.isEmpty(arrivalAirport);
        }
        searchButton.setEnabled(enabled);
    }
}
