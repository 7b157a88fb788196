/*
 * Carries a delivery search, either by flight or by location, and can be passed through Android
 * Parcels. The FlightInfo constructor marks a flight search and copies flight fields under this
 * class's own names. The three-string constructor marks a location search and leaves the flight
 * fields null. Several getters turn null into "" so display code can use them directly.
 */
package app.store;

import android.os.Parcel;
import android.os.Parcelable;

public class DeliverySearchRequest implements Parcelable {

    public String airline;
    public String departureTime;
    public String flightNumber;
    public String date;
    public String airport;
    public String gate;
    public String notes;
    public String locationText;
    public String terminal;
    public String destination;

    public boolean flightSearch;

    public String getAirline() {
        return airline;
    }

    public String getDate() {
        return date == null ? "" : date;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getNotes() {
        return notes == null ? "" : notes;
    }

    public String getFlightNumber() {
        return flightNumber;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public String getGate() {
        return gate == null ? "" : gate;
    }

    public String getTerminal() {
        return terminal == null ? "" : terminal;
    }

    public String getDestination() {
        return destination;
    }

    public String getAirport() {
        return airport == null ? "" : airport;
    }

    /**
     * Fields are copied crosswise as written: airport takes flight.terminal, terminal takes
     * gateInfo, date takes airlineCode and destination takes origin.
     */
    public DeliverySearchRequest(FlightInfo flight) {
        this.airport = flight.terminal;
        this.gate = flight.gate;
        this.terminal = flight.gateInfo;
        this.airline = flight.airlineName;
        this.departureTime = flight.flightTime;
        this.flightNumber = flight.flightNumber;
        this.date = flight.airlineCode;
        this.destination = flight.origin;
        this.flightSearch = true;
    }

    /**
     * Airline, departure time, flight number, date, destination, notes and location text stay null
     * here.
     */
    public DeliverySearchRequest(String airport, String gate, String terminal) {
        this.airport = airport;
        this.gate = gate;
        this.terminal = terminal;
        this.flightSearch = false;
    }

    public boolean isFlightSearch() {
        return flightSearch;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.airline);
        dest.writeString(this.departureTime);
        dest.writeString(this.flightNumber);
        dest.writeString(this.date);
        dest.writeString(this.airport);
        dest.writeString(this.gate);
        dest.writeString(this.notes);
        dest.writeString(this.locationText);
        dest.writeString(this.terminal);
        dest.writeString(this.destination);
        dest.writeByte(this.flightSearch ? (byte) 1 : (byte) 0);
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setLocationText(String locationText) {
        this.locationText = locationText;
    }

    public String getLocationText() {
        return locationText == null ? "" : locationText;
    }

    public DeliverySearchRequest(Parcel in) {
        this.airline = in.readString();
        this.departureTime = in.readString();
        this.flightNumber = in.readString();
        this.date = in.readString();
        this.airport = in.readString();
        this.gate = in.readString();
        this.notes = in.readString();
        this.locationText = in.readString();
        this.terminal = in.readString();
        this.destination = in.readString();
        // Any non-zero byte reads as a flight search.
        this.flightSearch = in.readByte() != 0;
    }

    /**
     * Lets Android rebuild single requests, and arrays of them, from a Parcel through the Parcel
     * constructor.
     */
    public static final Creator<DeliverySearchRequest> CREATOR = new Creator<DeliverySearchRequest>() {
        @Override
        public DeliverySearchRequest createFromParcel(Parcel source) {
            return new DeliverySearchRequest(source);
        }

        @Override
        public DeliverySearchRequest[] newArray(int size) {
            return new DeliverySearchRequest[size];
        }
    };
}
