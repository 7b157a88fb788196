/*
 * Keeps a circle's state in one options object and exposes it through the Circle interface.
 * Getters read straight from the options. Each setter first writes the new value into the options
 * and then calls setValues, which a subclass implements to push the whole updated options to
 * wherever the circle is drawn. remove does nothing here, so removal is left to subclasses.
 */
package com.dorvomex.sdk.maps.implementation.overlay;

import com.dorvomex.sdk.maps.model.Circle;
import com.dorvomex.sdk.maps.model.Position;

public abstract class AbstractCircle implements Circle {

    /**
     * Public and shared with subclasses, which pass this same object on when they draw or update
     * the circle.
     */
    public Options options;

    public AbstractCircle(Options options) {
        this.options = options;
    }

    @Override
    public int getFillColor() {
        return options.getFillColor();
    }

    @Override
    public Position getPosition() {
        return options.getPosition();
    }

    @Override
    public Double getRadius() {
        return options.getRadius();
    }

    @Override
    public int getStrokeColor() {
        return options.getStrokeColor();
    }

    @Override
    public Float getStrokeWidth() {
        return options.getStrokeWidth();
    }

    @Override
    public Float getZIndex() {
        return options.getZIndex();
    }

    @Override
    public Boolean isVisible() {
        return options.isVisible();
    }

    @Override
    public void remove() {

    }

    @Override
    public void setFillColor(int fillColor) {
        options.fillColor(fillColor);
        setValues();
    }

    @Override
    public void setPosition(Position position) {
        options.position(position);
        setValues();
    }

    @Override
    public void setRadius(Double radius) {
        options.radius(radius);
        setValues();
    }

    @Override
    public void setStrokeColor(int strokeColor) {
        options.strokeColor(strokeColor);
        setValues();
    }

    @Override
    public void setStrokeWidth(Float strokeWidth) {
        options.strokeWidth(strokeWidth);
        setValues();
    }

    @Override
    public void setVisible(Boolean visible) {
        options.visible(visible);
        setValues();
    }

    @Override
    public void setZIndex(Float zIndex) {
        options.zIndex(zIndex);
        setValues();
    }

    /**
     * Called after every setter, once the options already hold the new value, so an implementation
     * must read from options rather than from the setter's argument.
     */
    public abstract void setValues();
}
