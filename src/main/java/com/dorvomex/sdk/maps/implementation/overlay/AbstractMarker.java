/*
 * Keeps a marker's state in one options object and implements the Marker setters. Each setter
 * writes the new value into the options and then calls setValues, which subclasses implement to
 * push the updated options to the drawn marker. No getters are defined here, and remove does
 * nothing, so removal is left to subclasses.
 */
package com.dorvomex.sdk.maps.implementation.overlay;

import com.dorvomex.sdk.maps.model.Marker;
import com.dorvomex.sdk.maps.model.Position;

public abstract class AbstractMarker implements Marker {

    public Options options;

    public AbstractMarker(Options options) {
        this.options = options;
    }

    @Override
    public void remove() {

    }

    @Override
    public void setClickable(Boolean clickable) {
        options.clickable(clickable);
        setValues();
    }

    @Override
    public void setDraggable(Boolean draggable) {
        options.draggable(draggable);
        setValues();
    }

    @Override
    public void setIcon(Icon icon) {
        options.icon(icon);
        setValues();
    }

    @Override
    public void setMaxScale(Double maxScale) {
        options.maxScale(maxScale);
        setValues();
    }

    @Override
    public void setMinScale(Double minScale) {
        options.minScale(minScale);
        setValues();
    }

    @Override
    public void setOpacity(Double opacity) {
        options.opacity(opacity);
        setValues();
    }

    @Override
    public void setPosition(Position position) {
        options.position(position);
        setValues();
    }

    @Override
    public void setSymbol(Symbol symbol) {
        options.symbol(symbol);
        setValues();
    }

    @Override
    public void setVisible(Boolean visible) {
        options.visible(visible);
        setValues();
    }

    @Override
    public void setZIndex(Integer zIndex) {
        options.zIndex(zIndex);
        setValues();
    }

    /**
     * Runs after each setter has updated options, so the shown implementations send the whole
     * options rather than the single changed field.
     */
    public abstract void setValues();
}
