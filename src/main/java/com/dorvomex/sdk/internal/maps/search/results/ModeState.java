/*
 * Holds one Mode chosen from a fixed set of view modes, and getMode and getCurrentMode both return
 * that same field.
 */
package com.dorvomex.sdk.internal.maps.search.results;

public class ModeState
{

    /**
     * The sole constructor replaces this Normal default with whatever it is given, null included.
     */
    public Mode mode = Mode.Normal;

    public enum Mode
    {
        Normal,
        POI,
        Navigation,
        FlightStatus,
        LevelSelector,
        Directions,
        NavigationSummary,
        Search
    }

    public ModeState(Mode mode)
    {
        this.mode = mode;
    }

    public Mode getMode()
    {
        return mode;
    }

    public Mode getCurrentMode()
    {
        return mode;
    }

}
