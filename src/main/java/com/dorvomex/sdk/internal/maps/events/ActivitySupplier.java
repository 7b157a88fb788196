/*
 * Gives access to the current Activity through a stored MapView.OnSupplyCurrentActivityListener,
 * and the listener is asked afresh on each call rather than having its answer cached.
 */
package com.dorvomex.sdk.internal.maps.events;

import android.app.Activity;

import com.dorvomex.sdk.maps.view.MapView;

public class ActivitySupplier
{


    public MapView.OnSupplyCurrentActivityListener activitySupplier;
    public ActivitySupplier(MapView.OnSupplyCurrentActivityListener activitySupplier)
    {
        this.activitySupplier = activitySupplier;
    }

    public MapView.OnSupplyCurrentActivityListener getActivitySupplier()
    {
        return activitySupplier;
    }

    /**
     * Calls the stored listener every time, so a null listener makes this throw
     * NullPointerException.
     */
    public Activity getCurrentActivity() {
        return activitySupplier.onSupplyCurrentActivity();
    }

}
