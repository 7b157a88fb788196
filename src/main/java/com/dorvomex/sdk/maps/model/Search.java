/*
 * Five asynchronous search operations, each answering through its own listener type. Most
 * listeners echo back the query, so a caller with several searches in flight can match each answer
 * to what was typed. The multi-term listener has no query and returns MultiTermSearchResults
 * instead.
 */
package com.dorvomex.sdk.maps.model;

import java.util.List;

/**
 * Searches a venue's POIs; every answer arrives through the listener passed in.
 */
public interface Search {
    void search(String query, OnSearchResultsListener onListener);

    void autocomplete(String query, OnAutocompleteResultsListener onListener);

    void multiTermSearch(List<String> terms, OnMultiTermSearchResultListener onListener);

    /**
     * lat and lng are boxed Doubles, the same as in proximitySearchWithTerms.
     */
    void proximitySearch(String query, Double lat, Double lng, OnProximitySearchResultListener onListener);

    /**
     * Combines the keyword terms with a free-text query around the given point.
     */
    void proximitySearchWithTerms(List<String> terms, String query, Double lat, Double lng, OnProximitySearchWithTermsResultsListener onListener);

    interface OnSearchResultsListener {
        void onSearchResults(SearchResults searchResults, String query);
    }

    interface OnAutocompleteResultsListener {
        void onAutocompleteResults(List<String> keywords, String query);
    }

    interface OnMultiTermSearchResultListener {
        void onMultiTermSearchResult(MultiTermSearchResults searchResults);
    }

    interface OnProximitySearchResultListener {
        void onProximitySearchResult(SearchResults searchResults, String query);
    }

    interface OnProximitySearchWithTermsResultsListener {
        void onProximitySearchWithTermsResults(SearchResults searchResults, String query);
    }
}
