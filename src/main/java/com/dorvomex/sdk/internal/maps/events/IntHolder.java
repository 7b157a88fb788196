/*
 * A mutable int box whose value can be changed after construction through the public field or
 * setValue.
 */
package com.dorvomex.sdk.internal.maps.events;

public class IntHolder
{

    public int value;
    public IntHolder(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    public void setValue(int value)
    {
        this.value = value;
    }
}
