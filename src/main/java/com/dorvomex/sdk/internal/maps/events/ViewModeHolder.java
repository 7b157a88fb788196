/*
 * A mutable holder for a ModeState reference, set at construction and replaced through setMode or
 * the public field.
 */
package com.dorvomex.sdk.internal.maps.events;

import com.dorvomex.sdk.internal.maps.search.results.ModeState;

public class ViewModeHolder
{

    public ModeState mode;
    public ViewModeHolder(ModeState mode)
    {
        this.mode = mode;
    }

    public ModeState getMode()
    {
        return mode;
    }

    public void setMode(ModeState mode)
    {
        this.mode = mode;
    }

}
