/*
 * Adapts three Search calls into cold RxJava Observables: full search, autocomplete, and proximity
 * search with terms. Each factory captures its arguments and calls the Search method only on
 * subscribe. The listener it passes forwards the one result and then completes. Every subscription
 * sends a fresh request, and a result waits in a buffer until it is requested. The listeners carry
 * no error, so each stream emits at most one value and then completion.
 */
package com.dorvomex.sdk.internal.maps.navigation.search;

import com.dorvomex.sdk.maps.model.Search;
import com.dorvomex.sdk.maps.model.SearchResults;

import java.util.List;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;

/**
 * The venue search calls as Observables: each request is sent when subscribed and emits the
 * single answer of the page, then completes.
 */
public final class SearchRequests {

    private SearchRequests() {
    }

    /**
     * POI search: results nearby and in other places.
     */
    public static Observable<SearchResults> search(final Search search, final String query) {
        return Observable.create(new Action1<Emitter<SearchResults>>() {
            @Override
            public void call(final Emitter<SearchResults> emitter) {
                // The query that the listener reports back is ignored; only the results are
                // emitted.
                search.search(query, new Search.OnSearchResultsListener() {
                    @Override
                    public void onSearchResults(SearchResults searchResults, String query) {
                        emitter.onNext(searchResults);
                        emitter.onCompleted();
                    }
                });
            }
        }, Emitter.BackpressureMode.BUFFER);
    }

    /**
     * Keyword suggestions for what has been typed so far.
     */
    public static Observable<List<String>> searchKeywords(final Search search, final String query) {
        return Observable.create(new Action1<Emitter<List<String>>>() {
            @Override
            public void call(final Emitter<List<String>> emitter) {
                // The keyword list is emitted as given, so an empty list still arrives as a normal
                // value.
                search.autocomplete(query, new Search.OnAutocompleteResultsListener() {
                    @Override
                    public void onAutocompleteResults(List<String> keywords, String query) {
                        emitter.onNext(keywords);
                        emitter.onCompleted();
                    }
                });
            }
        }, Emitter.BackpressureMode.BUFFER);
    }

    /**
     * Search for the given keywords around a point.
     */
    public static Observable<SearchResults> searchByKeywords(final Search search, final List<String> terms, final String query, final Double lat, final Double lng) {
        // Unlike the other two factories, this one needs both the keyword terms and the free-text
        // query, plus the point to search around.
        return Observable.create(new Action1<Emitter<SearchResults>>() {
            @Override
            public void call(final Emitter<SearchResults> emitter) {
                // lat and lng are boxed Doubles passed through untouched, so a null reaches
                // proximitySearchWithTerms as is.
                search.proximitySearchWithTerms(terms, query, lat, lng, new Search.OnProximitySearchWithTermsResultsListener() {
                    @Override
                    public void onProximitySearchWithTermsResults(SearchResults searchResults, String query) {
                        emitter.onNext(searchResults);
                        emitter.onCompleted();
                    }
                });
            }
        }, Emitter.BackpressureMode.BUFFER);
    }
}
