/*
 * Holds one tag's text and styling; TagView reads these fields once, when the tag is added.
 */
package com.dorvomex.sdk.tagview;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * One tag of a TagView: its text and how it is drawn.
 */
public class Tag {
    public String text;
    public Drawable background;
    /**
     * Size in sp, applied with COMPLEX_UNIT_SP.
     */
    public float tagTextSize = 14;
    public int tagTextColor = Color.WHITE;

    public Tag(String text) {
        this.text = text;
    }
}
