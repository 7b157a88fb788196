package com.dorvomex.sdk.internal.maps.view.poi;

import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvomex.sdk.internal.maps.view.BaseViewHolder;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.Venue;

/**
 * Base for the sections of the POI popup; each subclass fills its own views in bind.
 */
public abstract class PoiViewHolder extends BaseViewHolder {

    public PoiViewHolder(ViewGroup container, @LayoutRes int resId) {
        super(container, resId);
    }

    public PoiViewHolder(LayoutInflater inflater, ViewGroup container, @LayoutRes int resId) {
        super(inflater, container, resId);
    }

    public PoiViewHolder(View container) {
        super(container);
    }

    /**
     * Receives the venue and POI being displayed; each section decides its own visibility.
     */
    public abstract void bind(Venue venue, POI poi);
}
