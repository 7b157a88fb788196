/*
 * Plain holder for a curve's start, end, in and out points, each a public LatLng with a getter.
 */
package com.dorvomex.sdk.maps.model;

public class CurvePath {

    public LatLng in;
    public LatLng out;
    public LatLng start;
    public LatLng end;

    public LatLng getEnd() {
        return end;
    }

    public LatLng getIn() {
        return in;
    }

    public LatLng getOut() {
        return out;
    }

    public LatLng getStart() {
        return start;
    }
}
