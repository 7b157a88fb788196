/*
 * Pairs a NameSearchResult with a consumed flag that starts false, and no method sets that flag
 * back to false.
 */
package com.dorvomex.sdk.internal.maps.events;

import com.dorvomex.sdk.internal.maps.search.results.NameSearchResult;

public class ResultState
{

    public NameSearchResult result;
    public boolean consumed;
    public ResultState(NameSearchResult result)
    {
        this.result = result;
        consumed = false;
    }

    public NameSearchResult getResult()
    {
        return result;
    }

    public boolean isConsumed()
    {
        return consumed;
    }

    /**
     * This is one-way, and setResult leaves the flag alone, so a result stored after this call is
     * already reported as consumed.
     */
    public void markConsumed()
    {
        consumed = true;
    }

    public void setResult(NameSearchResult result)
    {
        this.result = result;
    }

}
