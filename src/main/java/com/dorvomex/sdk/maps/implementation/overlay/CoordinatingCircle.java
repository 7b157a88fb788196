/*
 * Presents one circle that is mirrored on several map views at once. It keeps one child circle per
 * map view controller, each created through addCircle with the shared options and a random
 * coordination id. Every setter updates its own options and then fans the value out to those
 * children. updateMapViews reconciles the children with a list of controllers, and remove reuses
 * it with an empty list.
 */
package com.dorvomex.sdk.maps.implementation.overlay;

import com.dorvomex.sdk.internal.maps.view.MapViewController;
import com.dorvomex.sdk.maps.model.Circle;
import com.dorvomex.sdk.maps.model.Position;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CoordinatingCircle extends AbstractCircle {

    /**
     * One child circle per controller; a controller appears at most once because it is the map
     * key.
     */
    public final Map<MapViewController, Circle> mapViewsToCircles;
    public final String coordinationId;

    public CoordinatingCircle(Options options, List<MapViewController> mapViewControllers) {
        super(options);
        mapViewsToCircles = new HashMap<>();
        coordinationId = UUID.randomUUID().toString();
        this.updateMapViews(mapViewControllers);
    }

    private Collection<Circle> ownedCircles() {
        return mapViewsToCircles.values();
    }

    @Override
    public void remove() {
        this.updateMapViews(new ArrayList<>());
    }

    @Override
    public void setFillColor(int fillColor) {
        // The super call stores the value and runs setValues, which already pushes options to each
        // child; the loop then also calls the same setter on every child.
        super.setFillColor(fillColor);
        for (Circle circle : ownedCircles()) {
            circle.setFillColor(fillColor);
        }
    }

    @Override
    public void setPosition(Position position) {
        super.setPosition(position);
        for (Circle circle : ownedCircles()) {
            circle.setPosition(position);
        }
    }

    @Override
    public void setRadius(Double radius) {
        super.setRadius(radius);
        for (Circle circle : ownedCircles()) {
            circle.setRadius(radius);
        }
    }

    @Override
    public void setStrokeColor(int strokeColor) {
        super.setStrokeColor(strokeColor);
        for (Circle circle : ownedCircles()) {
            circle.setStrokeColor(strokeColor);
        }
    }

    @Override
    public void setStrokeWidth(Float strokeWidth) {
        super.setStrokeWidth(strokeWidth);
        for (Circle circle : ownedCircles()) {
            circle.setStrokeWidth(strokeWidth);
        }
    }

    @Override
    public void setValues() {
        // Every child is cast to AbstractCircle, so a controller whose addCircle returned another
        // Circle type would make this throw ClassCastException.
        for (Circle circle : ownedCircles()) {
            ((AbstractCircle) circle).setValues();
        }
    }

    @Override
    public void setVisible(Boolean visible) {
        super.setVisible(visible);
        for (Circle circle : ownedCircles()) {
            circle.setVisible(visible);
        }
    }

    @Override
    public void setZIndex(Float zIndex) {
        super.setZIndex(zIndex);
        for (Circle circle : ownedCircles()) {
            circle.setZIndex(zIndex);
        }
    }

    public void updateMapViews(List<MapViewController> mapViewControllers) {
        Set<MapViewController> existingMapViewControllers = this.mapViewsToCircles.keySet();

        // For example, with children for A and B and a list of B and C, C gets a new child, A's
        // child is removed, and B's is kept.
        Set<MapViewController> mapViewControllersToAdd = new HashSet<>(mapViewControllers);
        mapViewControllersToAdd.removeAll(existingMapViewControllers);

        for (MapViewController mapViewController : mapViewControllersToAdd) {
            Circle circle = mapViewController.addCircle(this.options, this.coordinationId);
            mapViewsToCircles.put(mapViewController, circle);
        }

        // keySet is a live view, so it already includes the controllers just added; they are in
        // the list and drop out, and the copy lets the loop delete map entries safely while
        // iterating.
        Set<MapViewController> mapViewControllersToRemove = new HashSet<>(existingMapViewControllers);
        mapViewControllersToRemove.removeAll(mapViewControllers);

        for (MapViewController mapViewController : mapViewControllersToRemove) {
            // The removed child is also told to remove itself from its view.
            mapViewsToCircles.remove(mapViewController).remove();
        }
    }
}
