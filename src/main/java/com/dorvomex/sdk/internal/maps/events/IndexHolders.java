/*
 * Groups two small mutable int boxes, one for a selection index and one for a counter.
 */
package com.dorvomex.sdk.internal.maps.events;

public class IndexHolders
{

    public static class SelectionIndex
    {

        /**
         * The sole constructor always overwrites this -1 initializer.
         */
        public int index = -1;
        public SelectionIndex(int index)
        {
            this.index = index;
        }

    }

    /**
     * Count can be read and written through the public field or through the getter and setter.
     */
    public static class Counter
    {

        public int count;
        public Counter(int count)
        {
            this.count = count;
        }

        public int getCount()
        {
            return count;
        }

        public void setCount(int count)
        {
            this.count = count;
        }

    }


}
