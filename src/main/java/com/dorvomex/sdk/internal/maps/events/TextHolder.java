/*
 * Holds one String given at construction, which getText returns; there is no setter, only the
 * public field.
 */
package com.dorvomex.sdk.internal.maps.events;

public class TextHolder
{
    public String text;
    public TextHolder(String text)
    {
        this.text = text;
    }

    public String getText()
    {
        return text;
    }

}
