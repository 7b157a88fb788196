/*
 * A mutable holder for one SearchResult reference, replaced through setResult or the public field,
 * and getResult returns the stored object itself.
 */
package com.dorvomex.sdk.internal.maps.events;

import com.dorvomex.sdk.maps.model.SearchResult;

public class SearchResultHolder
{

    public SearchResult result;
    public SearchResultHolder(SearchResult result)
    {
        this.result = result;
    }

    public SearchResult getResult()
    {
        return result;
    }

    public void setResult(SearchResult result)
    {
        this.result = result;
    }

}
