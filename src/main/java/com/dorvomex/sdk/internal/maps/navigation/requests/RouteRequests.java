/*
 * Wraps the venue's listener-based route lookup in an RxJava Observable. The venue is asked
 * nothing until someone subscribes, and every subscription makes its own lookup. The listener's
 * one answer becomes a single onNext followed by onCompleted.
 */
package com.dorvomex.sdk.internal.maps.navigation.requests;

import com.dorvomex.sdk.maps.implementation.DefaultVenue;
import com.dorvomex.sdk.maps.model.NavigationSegment;
import com.dorvomex.sdk.maps.model.Position;
import com.dorvomex.sdk.maps.model.Venue;
import com.dorvomex.sdk.maps.view.MapView;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;

/**
 * The route between two positions as an Observable: the request is sent when subscribed and the
 * page's steps are emitted once.
 */
public final class RouteRequests {

    private RouteRequests() {
    }

    /**
     * The four arguments are captured by the anonymous classes and handed unchanged to
     * getNavigationSegments. BUFFER mode holds the array if the subscriber has not requested it
     * yet.
     */
    public static Observable<NavigationSegment[]> route(final DefaultVenue venue, final MapView mapView, final Position start, final Position end) {
        return Observable.create(new Action1<Emitter<NavigationSegment[]>>() {
            @Override
            public void call(final Emitter<NavigationSegment[]> emitter) {
                venue.getNavigationSegments(mapView, start, end, new Venue.OnGetNavigationSegmentsListener() {
                    @Override
                    public void onGetNavigationSegments(NavigationSegment[] navigationSegments) {
                        emitter.onNext(navigationSegments);
                        // Completing right after the one answer lets operators that wait for the
                        // end, such as concat or toList, move on.
                        emitter.onCompleted();
                    }
                });
            }
        }, Emitter.BackpressureMode.BUFFER);
    }
}
