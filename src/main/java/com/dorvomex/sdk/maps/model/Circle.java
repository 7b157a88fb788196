/*
 * Declares the operations on a map circle and an Options builder for creating one. Options keeps
 * colors as JavaScript "#RRGGBB" strings: the int setters convert Android color ints into that
 * form, and the getters parse them back. Opacity is held separately in fillOpacity. Builder
 * methods return the same Options object so calls can be chained.
 */
package com.dorvomex.sdk.maps.model;

import android.graphics.Color;

public interface Circle {

    void remove();

    Position getPosition();

    Double getRadius();

    int getFillColor();

    int getStrokeColor();

    Float getStrokeWidth();

    Float getZIndex();

    Boolean isVisible();

    void setFillColor(int fillColor);

    void setPosition(Position position);

    void setRadius(Double radius);

    void setStrokeColor(int color);

    void setStrokeWidth(Float strokeWidth);

    void setVisible(Boolean visible);

    void setZIndex(Float zIndex);

    class Options {
        public String fillColor;
        public Double fillOpacity;
        /**
         * Both manageView and visible start as true; the manageView setter is private, so only
         * code inside Options can change it.
         */
        public Boolean manageView = true;
        public Position position;
        public Double radius;
        public String strokeColor;
        public Float strokeWidth;
        public Boolean visible = true;
        public Float zIndex;

        private int fromJavaScriptColor(String javaScriptColor) {
            // Parses the stored string with Color.parseColor, which turns a "#RRGGBB" string into
            // an opaque color int.
            return Color.parseColor(javaScriptColor);
        }

        private Options manageView(Boolean manageView) {
            this.manageView = manageView;
            return this;
        }

        private String toJavaScriptColor(int androidColor) {
            // Drops the alpha byte and formats the remaining 24 bits as six uppercase hex digits,
            // so 0x80FF8000 becomes "#FF8000".
            int rgb = androidColor & 0x00FFFFFF;
            String javaScriptColor = String.format("#%06X", rgb);

            return javaScriptColor;
        }

        public Options fillColor(int fillColor) {
            this.fillColor = toJavaScriptColor(fillColor);
            return this;
        }

        public Options fillOpacity(Double fillOpacity) {
            this.fillOpacity = fillOpacity;
            return this;
        }

        /**
         * Since the alpha byte is dropped on the way in, a fill set as 0x80FF0000 reads back as
         * 0xFFFF0000.
         */
        public int getFillColor() {
            return fromJavaScriptColor(fillColor);
        }

        public Position getPosition() {
            return position;
        }

        public Double getRadius() {
            return radius;
        }

        public int getStrokeColor() {
            return fromJavaScriptColor(strokeColor);
        }

        public Float getStrokeWidth() {
            return strokeWidth;
        }

        public Float getZIndex() {
            return zIndex;
        }

        public Boolean isManageView() {
            return manageView;
        }

        public Boolean isVisible() {
            return visible;
        }

        public Options position(Position position) {
            this.position = position;
            return this;
        }

        public Options radius(Double radius) {
            this.radius = radius;
            return this;
        }

        public Options strokeColor(int strokeColor) {
            this.strokeColor = toJavaScriptColor(strokeColor);
            return this;
        }

        public Options strokeWidth(Float strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }

        public Options visible(Boolean visible) {
            this.visible = visible;
            return this;
        }

        public Options zIndex(Float zIndex) {
            this.zIndex = zIndex;
            return this;
        }
    }

}
