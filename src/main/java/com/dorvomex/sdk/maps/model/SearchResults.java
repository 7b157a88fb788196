package com.dorvomex.sdk.maps.model;

import java.util.List;

/**
 * Collection of title results for search query along with query terms.
 */
public class SearchResults {

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<SearchResult> getOtherResults() {
        return otherResults;
    }

    public String getQuery() {
        return query;
    }

    public List<String> getQueryTerms() {
        return queryTerms;
    }

    public List<SearchResult> getResults() {
        return results;
    }

    /**
     * Full query string
     */
    public String query;

    /**
     * Query terms filtered out of search query
     */
    public List<String> queryTerms;

    /**
     * List of {@link SearchResult} elements that contain description and icon of result.
     */
    public List<SearchResult> results;

    /**
     * List of {@link SearchResult} elements from other venues
     */
    public List<SearchResult> otherResults;

    @Override
    public String toString() {
        // Prints the full lists, not their counts, so large results make long strings. A null list
        // prints as "null".
        return String.format("SearchResults: [results: %s query: %s queryTerms: %s otherResults: %s]", results, query, queryTerms, otherResults);
    }
}
