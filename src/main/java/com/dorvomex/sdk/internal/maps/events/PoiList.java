/*
 * Only nests IndexedPoi, which pairs a POI with an int index.
 */
package com.dorvomex.sdk.internal.maps.events;

import com.dorvomex.sdk.maps.model.POI;

public class PoiList
{
    public static class IndexedPoi
    {
        public POI poi;
        /**
         * The constructor sets only the index, so poi stays null until it is assigned.
         */
        public int index = -1;
        public IndexedPoi(int index)
        {
            this.index = index;
        }
    }


}
