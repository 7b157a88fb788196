/*
 * A SearchResult built from a single label string, which getName returns too, so the label doubles
 * as the result's name.
 */
package com.dorvomex.sdk.internal.maps.search.results;

import com.dorvomex.sdk.maps.model.SearchResult;

public class LabelSearchResult extends SearchResult
{

    public String label;

    public LabelSearchResult(String label)
    {
        this.label = label;
    }

    public String getLabel()
    {
        return label;
    }

    @Override
    public String getName()
    {
        return label;
    }

}
