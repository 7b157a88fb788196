package com.dorvomex.sdk.maps.model;

/**
 * A single result of a search query.
 */
public class SearchResult {
    public String getGate() {
        return gate;
    }

    public String getName() {
        return name;
    }

    public String getPoiId() {
        return poiId;
    }

    public Position getPosition() {
        return position;
    }

    public String getTerminal() {
        return terminal;
    }

    /**
     * Airport gate
     */
    public String gate;

    /**
     * POI name
     */
    public String name;

    /**
     * Unique ID for each POI. If not a POI, value will be null.
     */
    public String poiId;

    /**
     * Position of the POI
     */
    public Position position;

    /**
     * Airport terminal
     */
    public String terminal;

    @Override
    public String toString() {
        // Includes position's own toString(). A null position prints as "null".
        return String.format("SearchResult: [Name: %s PoiId: %s Terminal: %s Gate: %s %s]", name, poiId, terminal, gate, position);
    }
}
