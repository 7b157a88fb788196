package com.dorvomex.sdk.maps.model;

/**
 * Object providing highly customizable information on a marker.
 */
public interface Marker {
    /**
     * Options class for Marker
     */
    class Options {
        /**
         * All fields are boxed types, so each one can stay null to mean "not given". Every setter
         * returns this, so calls can be chained.
         */
        public Boolean clickable;
        public Boolean draggable;
        public Icon icon;
        public Double maxScale;
        public Double minScale;
        public Double opacity;
        public Position position;
        public Symbol symbol;
        public Boolean visible;
        public Integer zIndex;
        /**
         * manageView is the only field with a default, true. It has no fluent setter or getter
         * here, so it can only be changed by assigning the public field.
         */
        public Boolean manageView = true;
        
        /**
         * Setters store the value as given, with no range or null check. Passing null clears a
         * value set earlier.
         */
        public Options clickable (final Boolean clickable) {
            this.clickable = clickable;
            return this;
        }
        
        public Options draggable (final Boolean draggable) {
            this.draggable = draggable;
            return this;
        }
        
        public Boolean getClickable() {
            return clickable;
        }
        public Boolean getDraggable() {
            return draggable;
        }
        
        /**
         * Icon for the foreground.
         */
        public Icon getIcon() {
            return icon;
        }
        public Double getMaxScale() {
            return maxScale;
        }
        public Double getMinScale() {
            return minScale;
        }
        
        /**
         * Opacity of the marker
         */
        public Double getOpacity() {
            return opacity;
        }
        
        /**
         * Position of the marker.
         */
        public Position getPosition() {
            return position;
        }
        
        /**
         * Symbol for the foreground.
         */
        public Symbol getSymbol() {
            return symbol;
        }

        /**
         * If true, the marker is visible
         */
        public Boolean getVisible() {
            return visible;
        }

        /**
         * Drawing order of the marker; higher values display in front of lower values.
         */
        public Integer getZIndex() {
            return zIndex;
        }
        
        /**
         * Stores this same Icon instance, not a copy. Changing that Icon afterwards also changes
         * what these options hold.
         */
        public Options icon(final Icon icon) {
            this.icon = icon;
            return this;
        }
        
        /**
         * minScale and maxScale are set independently. Nothing here checks that minScale is no
         * larger than maxScale.
         */
        public Options maxScale (final Double maxScale) {
            this.maxScale = maxScale;
            return this;
        }
        
        public Options minScale (final Double minScale) {
            this.minScale = minScale;
            return this;
        }
        
        /**
         * Opacity is stored unchecked. Nothing here clamps it to a 0–1 range.
         */
        public Options opacity(final Double opacity) {
            this.opacity = opacity;
            return this;
        }
        
        public Options position(final Position position) {
            this.position = position;
            return this;
        }
        
        public Options symbol(final Symbol symbol) {
            this.symbol = symbol;
            return this;
        }
        
        public Options visible(final Boolean visible) {
            this.visible = visible;
            return this;
        }
        
        public Options zIndex(final Integer zIndex) {
            this.zIndex = zIndex;
            return this;
        }
        
        /**
         * Convenience setter that creates an icon from just its URL.
         */
        public Options icon (String url) {
            // Replaces any icon set earlier with a new one that has only url set. For example,
            // icon(new Icon().anchor(p)).icon("a.png") drops the anchor p.
            this.icon = new Icon().url(url);
            return this;
        }
    }

    /**
     * Defines an image and the origin and anchor points in the image.
     */
    class Icon {
        /**
         * Fluent holder for icon settings. Every field is public and may be null, and setters
         * return this for chaining.
         */
        public Point anchor;
        public Point origin;
        public Double rotation;
        public Size scaledSize;
        public Size size;
        public String url;
        
        /**
         * The position, in pixels from the upper-left corner of the icon, at which to anchor the icon relative to its position on the map.
         */
        public Icon anchor(final Point anchor) {
            this.anchor = anchor;
            return this;
        }
        public Point getAnchor() {
            return anchor;
        }
        public Point getOrigin() {
            return origin;
        }
        /**
         * Rotates the icon by d degrees
         */
        public Double getRotation() {
            return rotation;
        }
        /**
         * Scales the icon to the specified height and width (in pixels)
         */
        public Size getScaledSize() {
            return scaledSize;
        }
        
        /**
         * Specifies the size of a sprite within a sprite sheet.
         */
        public Size getSize() {
            return size;
        }
        /**
         * The url of the image or sprite sheet.
         */
        public String getUrl() {
            return url;
        }
        
        /**
         * Point values are stored by reference, not copied.
         */
        public Icon origin (final Point origin) {
            this.origin = origin;
            return this;
        }
        
        /**
         * Stored as given. No wrapping into a 0–360 range happens here.
         */
        public Icon rotation(final Double rotation) {
            this.rotation = rotation;
            return this;
        }
        
        public Icon scaledSize(final Size scaledSize) {
            this.scaledSize = scaledSize;
            return this;
        }
        
        public Icon size (final Size size) {
            this.size = size;
            return this;
        }
        
        public Icon url (final String url) {
            this.url = url;
            return this;
        }
    }
    /**
     * Fluent holder for a path-drawn marker's styling. Options can hold an Icon and a Symbol at
     * the same time; nothing here makes them exclusive.
     */
    class Symbol {
        public Point anchor;
        /**
         * Colors are kept as plain strings. Their format is not checked here.
         */
        public String fillColor;
        public Double fillOpacity;
        public String path;
        public Double rotation;
        public Double scale;
        public String strokeColor;
        public Double strokeOpacity;
        public Double strokeWeight;
        
        /**
         * The position of the symbol relative to the marker or polyline.
         */
        public Symbol anchor (final Point anchor) {
            this.anchor = anchor;
            return this;
        }
        /**
         * The fill color of the symbol.
         */
        public Symbol fillColor(final String fillColor) {
            this.fillColor = fillColor;
            return this;
        }
        /**
         * The fill opacity of the symbol.
         */
        public Symbol fillOpacity(final Double fillOpacity) {
            this.fillOpacity = fillOpacity;
            return this;
        }
        public Point getAnchor() {
            return anchor;
        }
        public String getFillColor() {
            return fillColor;
        }
        public Double getFillOpacity() {
            return fillOpacity;
        }
        public String getPath() {
            return path;
        }
        public Double getRotation() {
            return rotation;
        }
        public Double getScale() {
            return scale;
        }
        public String getStrokeColor() {
            return strokeColor;
        }
        public Double getStrokeOpacity() {
            return strokeOpacity;
        }
        public Double getStrokeWeight() {
            return strokeWeight;
        }
        /**
         * The symbol path.
         */
        public Symbol path (final String path) {
            this.path = path;
            return this;
        }
        /**
         * The angle by which to rotate the symbol, expressed clockwise in degrees.
         */
        public Symbol rotation (final Double rotation) {
            this.rotation = rotation;
            return this;
        }
        /**
         * The amount by which the symbol is to be scaled.
         */
        public Symbol scale(final Double scale) {
            this.scale = scale;
            return this;
        }
        /**
         * The stroke color.
         */
        public Symbol strokeColor (final String strokeColor) {
            this.strokeColor = strokeColor;
            return this;
        }
        /**
         * The stroke opacity.
         */
        public Symbol strokeOpacity(final Double strokeOpacity) {
            this.strokeOpacity = strokeOpacity;
            return this;
        }
        /**
         * The stroke weight.
         */
        public Symbol strokeWeight(final Double strokeWeight) {
            this.strokeWeight = strokeWeight;
            return this;
        }
    }

    /**
     * Remove from map
     */
    void remove ();

    /**
     * Each setter mirrors a field of Options and changes the marker after it has been created.
     */
    void setClickable(final Boolean clickable);

    void setDraggable(final Boolean draggable);

    void setIcon(final Icon icon);

    void setMaxScale(final Double maxScale);

    void setMinScale(final Double minScale);

    void setOpacity(final Double opacity);

    void setPosition(final Position position);

    void setSymbol(final Symbol symbol);

    void setVisible(final Boolean visible);

    void setZIndex(final Integer zIndex);
}
