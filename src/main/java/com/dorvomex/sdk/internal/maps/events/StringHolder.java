/*
 * Holds one String given at construction, which the getter returns; there is no setter, only the
 * public field.
 */
package com.dorvomex.sdk.internal.maps.events;

public class StringHolder
{

    public String value;
    public StringHolder(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }

}
