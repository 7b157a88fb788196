package com.dorvomex.sdk.maps.model;

import java.util.List;

/**
 * Collection of title results for search query along with query terms.
 */
public class MultiTermSearchResults {
    /**
     * Returns the stored list itself, not a copy.
     */
    public List<String> getQueryTerms() {
        return queryTerms;
    }

    public List<SearchResult> getResults() {
        return results;
    }

    /**
     * Reads hasMoreResults, which is a public field and is false unless set.
     */
    public boolean hasMore () {
        return hasMoreResults;
    }

    public List<SearchResult> getOtherResults() {
        return otherResults;
    }

    /**
     * Query terms filtered out of search query
     */
    public List<String> queryTerms;

    /**
     * List of {@link SearchResult} elements that contain description and icon of result.
     */
    public List<SearchResult> results;

    @Override
    public String toString() {
        // Calls size() on results and otherResults, so both must be non-null when this is called.
        return String.format("MultiTermSearchResults: [queryTerms: %s result count: %d otherResult count: %d]", queryTerms, results.size(), otherResults.size());
    }

    public List<SearchResult> otherResults;
    public boolean hasMoreResults;
}
