/*
 * Holds a String-to-Integer map by reference, and getCounts and setCounts pass that same map
 * object out and in, so changes made through either side are shared.
 */
package com.dorvomex.sdk.internal.maps.events;

import java.util.Map;

public class IntMapHolder
{
    public Map<String, Integer> counts;
    public IntMapHolder(Map<String, Integer> counts)
    {
        this.counts = counts;
    }

    public Map<String, Integer> getCounts()
    {
        return counts;
    }

    public void setCounts(Map<String, Integer> counts)
    {
        this.counts = counts;
    }
}
