/*
 * Backs a RecyclerView where the user picks a delivery target either by location or by flight. A
 * header row holds a radio group that switches flightSelected and clears any search request. In
 * flight mode a column-header row follows, then either every flight or, once selectedIndex is set,
 * only the chosen flight plus a footer with its origin, terminal, gate and delivery time. Row
 * count and view types are both derived from flightSelected, searchRequest, flights and
 * selectedIndex, so a change to any of them needs notifyDataSetChanged. Picks and mode changes go
 * out through SearchModeListener and FlightListCallback, and the footer's trimmed notes are kept
 * on the adapter for getNotes.
 */
package app.store;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welsanix.sky.grabsdk.GrabCart;

import java.util.ArrayList;
import java.util.List;

public class DeliveryFlightAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_FLIGHT_HEADER = 1;
    public static final int VIEW_TYPE_FLIGHT_ITEM = 2;
    public static final int VIEW_TYPE_FOOTER = 3;
    // number of rows shown above the first flight row
    public static final int FLIGHT_ROW_OFFSET = 2;

    /**
     * Receives the mode the header radio group switched to. Without a listener, the radio group
     * does not change flightSelected at all.
     */
    public interface SearchModeListener {
        void onLocationSelected();
        void onFlightSelected();
    }

    //<editor-fold desc="Holders">
    public class SearchHeaderViewHolder extends RecyclerView.ViewHolder {

        public FrameLayout holder;
        public RadioButton locationButton, flightButton;
        public RadioGroup radioGroup;
        public RadioGroup.OnCheckedChangeListener checkListener;

        public SearchHeaderViewHolder(View itemView) {
            super(itemView);
            holder = (FrameLayout) itemView.findViewById(R.id.delivery_select_fragment_holder);
            radioGroup = (RadioGroup) itemView.findViewById(R.id.delivery_select_search_radio_group);
            // Any mode switch drops the current search request and reports a cleared selection, so
            // flightCallback must be set before the user can toggle the buttons.
            checkListener = new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    setSearchRequest(null);
                    flightCallback.onSelectionCleared();
                    if (checkedId == R.id.delivery_select_search_radio_flight) {
                        if (listener != null) {
                            listener.onFlightSelected();
                            flightSelected = true;
                            notifyDataSetChanged();
                        }
                    } else {
                        if (listener != null) {
                            listener.onLocationSelected();
                            flightSelected = false;
                            notifyDataSetChanged();
                        }
                    }
                }
            };
            radioGroup.setOnCheckedChangeListener(checkListener);
            locationButton = (RadioButton) itemView.findViewById(R.id.delivery_select_search_radio_location);
            flightButton = (RadioButton) itemView.findViewById(R.id.delivery_select_search_radio_flight);

            // A non-zero style color overrides the default green used for the checked text color.
            int selectedColor = StoreSdk.getGrabStyles().getMenuOptionSelectionColor() != 0 ? StoreSdk.getGrabStyles().getMenuOptionSelectionColor() : itemView.getContext().getResources().getColor(R.color.primaryColor_green);
            int bg = itemView.getContext().getResources().getColor(R.color.grab_text_dark_gray);
            locationButton.setBackground(StoreSdk.getGrabStyles().getBarButtonBackgroundStates(itemView.getContext(), true));
            locationButton.setTextColor(StoreSdk.getGrabStyles().getRadioButtonTextColorWithStates(selectedColor, bg));
            flightButton.setBackground(StoreSdk.getGrabStyles().getBarButtonBackgroundStates(itemView.getContext(), false));
            flightButton.setTextColor(StoreSdk.getGrabStyles().getRadioButtonTextColorWithStates(selectedColor, bg));
        }

        /**
         * Checks a button without running checkListener, which would otherwise clear the search
         * request and report a cleared selection during setup.
         */
        public void checkOption(int id) {
            radioGroup.setOnCheckedChangeListener(null);
            radioGroup.check(id);
            radioGroup.setOnCheckedChangeListener(checkListener);
        }
    }


    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public TextView foundHeader, foundValue;
        public TextView deliveryTimeHeader, deliveryTimeValue;
        public EditText notesField;

        public FooterViewHolder(View itemView) {
            super(itemView);
            foundHeader = (TextView) itemView.findViewById(R.id.delivery_select_flight_found_header);
            foundValue = (TextView) itemView.findViewById(R.id.delivery_select_flight_found_value);
            deliveryTimeHeader = (TextView) itemView.findViewById(R.id.delivery_select_flight_delivery_time_header);
            deliveryTimeValue = (TextView) itemView.findViewById(R.id.delivery_select_flight_delivery_time_value);
            notesField = (EditText) itemView.findViewById(R.id.delivery_select_flight_notes);

            notesField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit overwrites the adapter-wide notes with the trimmed text, so
                    // getNotes reflects the last footer edited.
                    notes = s.toString().trim();
                }
            });
            // 0 means no highlight color is configured, so the layout's own header colors stay.
            if (StoreSdk.getGrabStyles().getGrabHighlightedTextColor() != 0) {
                foundHeader.setTextColor(StoreSdk.getGrabStyles().getGrabHighlightedTextColor());
                deliveryTimeHeader.setTextColor(StoreSdk.getGrabStyles().getGrabHighlightedTextColor());
            }
        }
    }

    public class FlightRowHeaderViewHolder extends RecyclerView.ViewHolder {

        public FlightRowHeaderViewHolder(View itemView) {
            super(itemView);

        }
    }

    public class FlightRowViewHolder extends RecyclerView.ViewHolder {

        public TextView airline;
        public TextView number;
        public TextView time;
        public TextView gate;

        public FlightRowViewHolder(View itemView) {
            super(itemView);
            airline = (TextView) itemView.findViewById(R.id.delivery_search_flight_row_airline);
            number = (TextView) itemView.findViewById(R.id.delivery_search_flight_row_number);
            time = (TextView) itemView.findViewById(R.id.delivery_search_flight_row_time);
            gate = (TextView) itemView.findViewById(R.id.delivery_search_flight_row_gate);
        }
    }
    //</editor-fold>

    public DeliverySearchRequest searchRequest;
    public List<FlightInfo> flights;
    public SearchModeListener listener;
    /**
     * -1 means nothing is selected and every flight gets a row. Any other value shows only that
     * flight plus the footer.
     */
    public int selectedIndex = -1;

    public boolean flightSelected;
    /**
     * Read from the stored cart once, when the adapter is constructed and before the constructor
     * body runs; setDeliveryTime replaces it later.
     */
    public String deliveryTime = CartStorage.loadCart().getDeliveryTime();

    public String notes;

    public String getNotes() {
        return notes;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setDeliveryTime(GrabCart cart) {
        deliveryTime = cart.getDeliveryTime();
        notifyDataSetChanged();
    }

    public FlightListCallback flightCallback;

    public DeliveryFlightAdapter(List<FlightInfo> flights, DeliverySearchRequest searchRequest) {
        // setFlights resets searchRequest to null, so the request must be assigned after it;
        // swapping the two lines would lose the request.
        setFlights(flights, -1);
        this.searchRequest = searchRequest;
    }

    /**
     * A one-flight list is always auto-selected regardless of selected: a list of one with
     * selected -1 ends with selectedIndex 0. Loading flights also drops any search request.
     */
    public void setFlights(List<FlightInfo> flights, int selected, boolean doNotify) {
        this.flights = flights;
        this.searchRequest = null;
        if (flights != null && flights.size() == 1) {
            selectedIndex = 0;
        } else {
            selectedIndex = selected;
        }
        if (doNotify) notifyDataSetChanged();
    }

    public void setFlights(List<FlightInfo> flights, int selected) {
        setFlights(flights, selected, true);
    }

    public void setSearchRequest(DeliverySearchRequest searchRequest) {
        this.searchRequest = searchRequest;
        notifyDataSetChanged();
    }

    public void setListener(SearchModeListener listener) {
        this.listener = listener;
    }

    public void setFlightCallback(FlightListCallback callback) {
        this.flightCallback = callback;
    }

    /**
     * Gives the exclusive upper position for flight rows, with FLIGHT_ROW_OFFSET as the lower
     * bound. Location mode with a request gives 1, so no position counts as a flight row. With no
     * selection it gives flights.size() + 2, so 3 flights cover positions 2 to 4. With a selection
     * it gives 3, so only position 2 is a flight row.
     */
    private int computeRowLimit() {
        if (!flightSelected && searchRequest != null) {
            return 1;
        } else if (selectedIndex == -1) {
            return (flights != null ? flights.size() : 0) + 2;
        }
        return VIEW_TYPE_FLIGHT_ITEM + 1;
    }

    /**
     * Maps a flight row to its list index and returns -1 for any other row. With no selection, row
     * 2 is flights[0] and row 3 is flights[1]. With a selection, the single flight row maps to
     * selectedIndex. The subtracted 2 equals FLIGHT_ROW_OFFSET.
     */
    private int flightIndexFor(int position) {
        int index = -1;
        if (getItemViewType(position) == VIEW_TYPE_FLIGHT_ITEM) {
            index = selectedIndex == -1 ? position - VIEW_TYPE_FLIGHT_ITEM : selectedIndex;
        }
        return index;
    }

    @Override
    public int getItemCount() {
        // A flight search request gives 2 rows. Flight mode with flights gives the header, the
        // column header and all flights (3 flights make 5 rows), or 4 rows once one is selected:
        // header, column header, the chosen flight and the footer. Location mode with a request
        // gives header and footer; otherwise only the header is shown.
        if (searchRequest != null && searchRequest.isFlightSearch()){
            return 2;
        }
        if (flightSelected && flights != null && !flights.isEmpty()) {
            return selectedIndex == -1 ? 2 + flights.size() : (VIEW_TYPE_FLIGHT_ITEM + 2);
        }
        if (!flightSelected && searchRequest != null) {
            return VIEW_TYPE_FLIGHT_HEADER + 1;
        }
        return VIEW_TYPE_HEADER + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Flight rows are checked first. Position 1 is the column header only in flight mode, and
        // every remaining position, such as 3 when a flight is selected, is the footer.
        if (position >= FLIGHT_ROW_OFFSET && position < computeRowLimit()) {
            return VIEW_TYPE_FLIGHT_ITEM;
        } else if (position == 0) {
            return VIEW_TYPE_HEADER;
        } else if (flightSelected && position == 1) {
            return VIEW_TYPE_FLIGHT_HEADER;
        } else {
            return VIEW_TYPE_FOOTER;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof FlightRowViewHolder) {
            // Only flight-row positions bind this holder, so flightIndexFor yields a real index
            // here.
            FlightInfo info = flights.get(flightIndexFor(position));
            ((FlightRowViewHolder) holder).number.setText(info.flightNumber);
            ((FlightRowViewHolder) holder).time.setText(info.flightTime);
            ((FlightRowViewHolder) holder).gate.setText(info.gate);
            ((FlightRowViewHolder) holder).airline.setText(info.airlineName);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (flightCallback != null) {
                        // The index is recomputed on click, so it uses selectedIndex as it is at
                        // that moment. The true flag contrasts with the false passed when a
                        // request prefills the list.
                        int index = flightIndexFor(position);
                        if (index != -1) {
                            flightCallback.onFlightPicked(flights, index, true);
                        }
                    }
                }
            });
        } else if (holder instanceof FooterViewHolder) {
            // In flight mode the footer exists only in the 4-row layout with selectedIndex set, so
            // this lookup hits the chosen flight. Location mode hides the found fields and shows
            // only the delivery time.
            if (flightSelected || searchRequest == null) {
                FlightInfo info = flights.get(selectedIndex);
                ((FooterViewHolder)holder).foundValue.setText(String.format(holder.itemView.getContext().getString(R.string.DeliverySearchFlightFoundFormat), info.origin, info.terminal, info.gate));
                ((FooterViewHolder) holder).deliveryTimeValue.setText(deliveryTime);
                ((FooterViewHolder) holder).foundHeader.setVisibility(View.VISIBLE);
                ((FooterViewHolder) holder).foundValue.setVisibility(View.VISIBLE);
            } else {
                ((FooterViewHolder) holder).foundHeader.setVisibility(View.GONE);
                ((FooterViewHolder) holder).foundValue.setVisibility(View.GONE);
                ((FooterViewHolder) holder).deliveryTimeValue.setText(deliveryTime);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                holder = new SearchHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.delivery_flight_search_header, parent, false));
                // Creating the header decides the mode. A flight search request switches to flight
                // mode, checks the flight button silently, and reports a one-item list built from
                // the request as picked, so flightCallback must already be set. Otherwise location
                // mode is chosen.
                if (listener != null) {
                    if (searchRequest != null && searchRequest.isFlightSearch()) {
                        listener.onFlightSelected();
                        ((SearchHeaderViewHolder)holder).checkOption(R.id.delivery_select_search_radio_flight);
                        FlightInfo info = new FlightInfo(searchRequest);
                        ArrayList<FlightInfo> list = new ArrayList<>();
                        list.add(info);
                        flightCallback.onFlightPicked(list, 0, false);
                        flightSelected = true;
                    } else {
                        listener.onLocationSelected();
                        ((SearchHeaderViewHolder)holder).checkOption(R.id.delivery_select_search_radio_location);
                        flightSelected = false;
                    }
                }
                break;
            case VIEW_TYPE_FLIGHT_HEADER:
                holder = new FlightRowHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.delivery_flight_search_flight_row_header, parent, false));
                break;
            // default sits before the footer case but only catches types with no case of their
            // own, such as VIEW_TYPE_FLIGHT_ITEM; Java matches case labels regardless of their
            // order.
            default:
                holder = new FlightRowViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.delivery_flight_search_flight_row, parent, false));
                break;
            case VIEW_TYPE_FOOTER:
                holder = new FooterViewHolder(
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.delivery_flight_search_footer, parent, false));
                break;
        }

        return holder;
    }

}
