/*
 * Defines the contract for a POI popup presenter over a PoiView held through TypedViewHolder: bind
 * a venue and POI, show, hide or refresh the popup, report its state, and pass button clicks and
 * bottom-sheet callbacks to listeners the caller sets. Builder collects the view and creates the
 * concrete presenter.
 */
package com.dorvomex.sdk.internal.maps.view.poi;

import android.support.design.widget.BottomSheetBehavior;
import android.view.View;

import com.dorvomex.sdk.internal.maps.view.DefaultMapViewController;
import com.dorvomex.sdk.internal.maps.view.TypedViewHolder;
import com.dorvomex.sdk.internal.widget.poi.PoiView;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.Venue;
import com.dorvomex.sdk.maps.view.MapView;

/**
 * Presenter for the POI popup; subclasses drive the {@link PoiView} it holds.
 */
public abstract class PoiPopupPresenter extends TypedViewHolder<PoiView> {
    public PoiPopupPresenter(PoiView view) {
        super(view);
    }

    public abstract void show();
    public abstract void hide();

    public abstract void bind(Venue venue, POI poi);

    public abstract int getState();

    public abstract void setBottomSheetCallback(BottomSheetBehavior.BottomSheetCallback listener);
    public abstract POI getPoi();
    public abstract void release();
    public abstract void setPoiListener(DefaultMapViewController.PoiWebsiteClickListener listener);

    public abstract void setOnDirectionsClickListener(View.OnClickListener listener);
    public abstract void setOnShareClickListener(View.OnClickListener listener);
    public abstract void setOnDetailsClickListener(View.OnClickListener listener);

    public abstract void setMenuButtonHandler(MapView.MenuButtonHandler handler);
    public abstract void setExtraButtonsHandler(MapView.ExtraButtonsForPoiPopupHandler handler);
    public abstract void setOnMenuButtonClickedListener(MapView.OnMenuButtonClickedListener listener);
    public abstract void setOnExtraButtonClickedListener(MapView.OnExtraButtonForPoiPopupClickedListener listener);
    public abstract void setOnCloseClickListener(View.OnClickListener listener);
    public abstract void refresh();

    /**
     * Only creates PoiBottomSheet; there is no way to pick another presenter type here.
     */
    public static final class Builder {
        public PoiView view;

        /**
         * Returns the builder itself so setView and build can be chained.
         */
        public Builder setView(PoiView view) {
            this.view = view;
            return this;
        }

        public PoiPopupPresenter build() {
            // The view is passed on exactly as set, so it is null when setView was never called.
            return new PoiBottomSheet(view);
        }
    }
}
