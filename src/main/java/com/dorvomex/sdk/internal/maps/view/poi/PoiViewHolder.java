/*
 * Base for the POI popup sections: it passes the three constructor forms to BaseViewHolder and
 * declares bind, which each section implements to show one venue's POI. subscribeWhileAttached
 * ties a section's EventBus registration to its view being attached to a window.
 */
package com.dorvomex.sdk.internal.maps.view.poi;

import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvomex.sdk.internal.maps.view.BaseViewHolder;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.Venue;

import org.greenrobot.eventbus.EventBus;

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
     * Unregisters this section from the event bus while the view is detached from its window and
     * registers it again when the view is reattached.
     */
    protected void subscribeWhileAttached(View view) {
        // Each call adds another listener rather than replacing one; the isRegistered checks keep
        // the registration single. The holder itself is registered, so subclass @Subscribe methods
        // get events only while attached.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!EventBus.getDefault().isRegistered(PoiViewHolder.this)) {
                    EventBus.getDefault().register(PoiViewHolder.this);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (EventBus.getDefault().isRegistered(PoiViewHolder.this)) {
                    EventBus.getDefault().unregister(PoiViewHolder.this);
                }
            }
        });
    }

    /**
     * PoiBottomSheet calls each section's bind in turn when a new POI is shown.
     */
    public abstract void bind(Venue venue, POI poi);
}
