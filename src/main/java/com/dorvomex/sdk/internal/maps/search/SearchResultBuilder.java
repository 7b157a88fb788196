/*
 * A SearchResult subclass whose fields are filled by chained setters that each return this, so the
 * same object is built up and then used as the result. Its overriding getters return these fields
 * instead of whatever SearchResult would supply.
 */
package com.dorvomex.sdk.internal.maps.search;

import com.dorvomex.sdk.maps.model.Position;
import com.dorvomex.sdk.maps.model.SearchResult;

public class SearchResultBuilder extends SearchResult
{


    public String name;
    public String extra;
    public String poiId;
    public String gate;
    public String terminal;
    /**
     * Any field whose setter is never called stays null, and its getter then returns null.
     */
    public Position position;


    /**
     * Each setter stores its value and returns this, so new
     * SearchResultBuilder().setName(a).setGate(b) gives one object with name a and gate b.
     */
    public SearchResultBuilder setPoiId(String poiId) {
        this.poiId = poiId;
        return this;
    }

    public SearchResultBuilder setGate(String gate) {
        this.gate = gate;
        return this;
    }

    public SearchResultBuilder setTerminal(String terminal) {
        this.terminal = terminal;
        return this;
    }

    public SearchResultBuilder setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    public SearchResultBuilder setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * These overrides read only this class's fields, so values held by the SearchResult base are
     * not consulted.
     */
    @Override
    public String getGate()
    {
        return gate;
    }

    @Override
    public String getName()
    {
        return name;
    }

    public String getExtra()
    {
        return extra;
    }

    @Override
    public String getPoiId()
    {
        return poiId;
    }

    @Override
    public Position getPosition()
    {
        return position;
    }

    public SearchResultBuilder setPosition(Position position) {
        this.position = position;
        return this;
    }

    @Override
    public String getTerminal()
    {
        return terminal;
    }
}
