/*
 * Holds two SearchResult references, first and second, each read and replaced on its own, so
 * setting one never changes the other; the constructor takes both.
 */
package com.dorvomex.sdk.internal.maps.events;

import com.dorvomex.sdk.maps.model.SearchResult;

public class SearchResultPair
{

    public SearchResult first;
    public SearchResult second;
    public SearchResultPair(SearchResult first, SearchResult second)
    {
        this.first = first;
        this.second = second;
    }

    public SearchResult getFirst()
    {
        return first;
    }

    public SearchResult getSecond()
    {
        return second;
    }

    public void setFirst(SearchResult first)
    {
        this.first = first;
    }

    public void setSecond(SearchResult second)
    {
        this.second = second;
    }
}
