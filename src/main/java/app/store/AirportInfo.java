/*
 * Plain holder of one airport's display data: its ident, currency symbol, disclaimer and note
 * texts, and yes/no flags. All fields are public and are never checked.
 */
package app.store;

/**
 * What the order screens know of an order's airport, keyed by upper-case ident (built by
 * ViewUtils.loadAirportMap from the cached airport response).
 */
public class AirportInfo {
    public String airportIdent;
    public String currencySymbol;
    public boolean dorvoMexEnabled;
    public String euVATDisclaimer;
    public boolean hasGrabDataCenter;
    public boolean cancellable;
    public String note;
    public String orderNote;
}
