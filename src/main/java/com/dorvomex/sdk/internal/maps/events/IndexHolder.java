/*
 * A mutable box around a single int index, read through the public field or getIndex.
 */
package com.dorvomex.sdk.internal.maps.events;

public class IndexHolder
{

    public int index;
    public IndexHolder(int index)
    {
        this.index = index;
    }

    public int getIndex()
    {
        return index;
    }

}
