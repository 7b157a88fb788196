/*
 * Presents a POI in a bottom sheet. The constructor wraps the popup view's child containers in
 * section holders and installs a custom BottomSheetBehavior through the view's CoordinatorLayout
 * params. bind logs a "poiViewed" preview action, rebinds every section only when the POI object
 * changed, collapses the sheet and scrolls to the top. The click setters wrap caller listeners so
 * they first send a session action tagged with the venue and POI ids, so bind must run before any
 * click. On every measure pass the inner behavior recomputes the peek height from section heights,
 * and it forwards sheet callbacks after updating the header arrow.
 */
package com.dorvomex.sdk.internal.maps.view.poi;

import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.view.View;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.internal.SessionEvents;
import com.dorvomex.sdk.internal.ViewUtils;
import com.dorvomex.sdk.internal.maps.view.DefaultMapViewController;
import com.dorvomex.sdk.internal.widget.poi.PoiView;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.Venue;
import com.dorvomex.sdk.maps.view.MapView;

import org.json.JSONException;
import org.json.JSONObject;

public final class PoiBottomSheet extends PoiPopupPresenter {

    public final PoiBottomSheetBehavior bottomSheet;

    public final PoiHeaderViewHolder headerSection;
    public final PoiImagesViewHolder imagesSection;
    public final PoiButtonsHolder extraButtonsSection;
    public final PoiDetailHolder descriptionSection;

    public final PoiAmenitiesHolder amenitiesSection;

    public final PoiHoursViewHolder detailsSection;
    public final PoiContactHolder contactSection;

    public final NestedScrollView scrollView;

    public Venue venue;
    public POI poi;
    /**
     * Last state seen by applyState. It starts at 0, which matches none of BottomSheetBehavior's
     * state constants, so the first reported state always counts as a change.
     */
    public int sheetState;

    /**
     * collapsedHeight is the peek height used when the POI has no image and no description.
     * expandedHeight is the peek height used when it does and includes the images section.
     * updateHeights fills both.
     */
    public int collapsedHeight;
    public int expandedHeight;
    /**
     * Stays true until the first updateSections computes it from the bound POI.
     */
    public boolean hasContent = true;

    public PoiBottomSheet(PoiView view) {
        super(view);

        headerSection = new PoiHeaderViewHolder(findViewById(R.id.poi_header_container));
        imagesSection = new PoiImagesViewHolder(findViewById(R.id.poi_content_images_container));
        extraButtonsSection = new PoiButtonsHolder(findViewById(R.id.poi_content_extra_buttons_container));
        descriptionSection = new PoiDetailHolder(findViewById(R.id.poi_content_description_container));
        amenitiesSection = new PoiAmenitiesHolder(findViewById(R.id.poi_content_amenities_container));
        // The hours and contact holders are both built over the same root view, R.id.ll_poi_view.
        detailsSection = new PoiHoursViewHolder(findViewById(R.id.ll_poi_view));
        contactSection = new PoiContactHolder(findViewById(R.id.ll_poi_view));

        scrollView = (NestedScrollView) findViewById(R.id.poi_content_scrollview);

        // The view must already carry CoordinatorLayout params, which means it sits in a
        // CoordinatorLayout. setBehavior makes the coordinator drive it with
        // PoiBottomSheetBehavior.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) view.getLayoutParams();
        PoiBottomSheetBehavior helper = new PoiBottomSheetBehavior();

        bottomSheet = helper;
        layoutParams.setBehavior(bottomSheet);
    }

    @Override
    public int getState() {
        return bottomSheet.getState();
    }

    @Override
    public POI getPoi() {
        return poi;
    }

    @Override
    public void setPoiListener(DefaultMapViewController.PoiWebsiteClickListener listener) {
        contactSection.setWebsiteClickListener(listener);
    }

    @Override
    public void setBottomSheetCallback(BottomSheetBehavior.BottomSheetCallback callback) {
        bottomSheet.setBottomSheetCallback(callback);
    }

    @Override
    public void setOnDirectionsClickListener(View.OnClickListener listener) {
        // The wrapper reads the venue and poi fields at click time, so the logged ids are those of
        // the latest bind.
        extraButtonsSection.directionsButton.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionEvents.sendUserActionWithData("poiNavigationTapped",
                        new String[]{"venueId", venue.getId(), "poiId", poi.getId()});
                listener.onClick(v);
            }
        });
    }

    @Override
    public void setOnDetailsClickListener(View.OnClickListener listener) {
        extraButtonsSection.mobileEntryButton.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionEvents.sendUserActionWithData("poiCheckinTapped",
                        new String[]{"venueId", venue.getId(), "poiId", poi.getId()});
                listener.onClick(v);
            }
        });
    }

    @Override
    public void setOnShareClickListener(View.OnClickListener listener) {
        // The caller's listener is attached to the contact section's phone view, and taps are
        // logged as "poiPhoneTapped".
        contactSection.setPhoneClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionEvents.sendUserActionWithData("poiPhoneTapped",
                        new String[]{"venueId", venue.getId(), "poiId", poi.getId()});
                listener.onClick(v);
            }
        });
    }

    @Override
    public void setOnCloseClickListener(View.OnClickListener listener) {
        headerSection.arrowIcon.setOnClickListener(listener);
    }

    @Override
    public void setMenuButtonHandler(MapView.MenuButtonHandler handler) {
        extraButtonsSection.setMenuButtonHandler(handler);
    }

    @Override
    public void setOnMenuButtonClickedListener(MapView.OnMenuButtonClickedListener listener) {
        extraButtonsSection.setMenuButtonClickListener(new MapView.OnMenuButtonClickedListener() {
            @Override
            public void onMenuButtonClicked(POI poi, MapView.MenuButtonHandler.MenuButtonDefinition buttonDefinition) {
                // poiId here comes from the callback's poi argument, which shadows the field,
                // while venueId comes from the venue field.
                SessionEvents.sendUserActionWithData("poiMenuTapped",
                        new String[]{"venueId", venue.getId(), "poiId", poi.getId()});
                listener.onMenuButtonClicked(poi, buttonDefinition);
            }
        });
    }

    @Override
    public void setExtraButtonsHandler(MapView.ExtraButtonsForPoiPopupHandler handler) {
        extraButtonsSection.setExtraButtonsHandler(handler);
    }

    @Override
    public void setOnExtraButtonClickedListener(MapView.OnExtraButtonForPoiPopupClickedListener listener) {
        extraButtonsSection.setExtraButtonClickListener(new MapView.OnExtraButtonForPoiPopupClickedListener() {
            @Override
            public void onExtraButtonForPoiPopupClicked(POI poi, MapView.ExtraButtonsForPoiPopupHandler.ButtonDefinition buttonDefinition) {
                // Besides the ids, the logged data includes the tapped button's text under
                // "title".
                SessionEvents.sendUserActionWithData("poiButtonTapped",
                        new String[]{"venueId", venue.getId(), "poiId", poi.getId(), "title", buttonDefinition.text});
                listener.onExtraButtonForPoiPopupClicked(poi, buttonDefinition);
            }
        });
    }

    @Override
    public void show() {
        bottomSheet.expand();
    }

    @Override
    public void hide() {
        bottomSheet.hide();
    }

    @Override
    public void bind(Venue venue, POI poi) {
        // Sends {"type":"poiViewed","viewLevel":"preview","poi":{"venueId":…,"poiId":…}}. If
        // building the JSON fails, no event is sent but binding still continues.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("type", "poiViewed");
            jsonObject.put("viewLevel", "preview");

            JSONObject jsonObjectPoi = new JSONObject();
            jsonObjectPoi.put("venueId", venue.getId());
            jsonObjectPoi.put("poiId", poi.getId());

            jsonObject.put("poi", jsonObjectPoi);

            SessionEvents.sendAction(jsonObject);
        } catch (JSONException e) {
            e.getMessage();
        }

        // Sections and the peek height are updated before collapse, so the sheet collapses to the
        // new POI's peek height. The scroll reset makes each new POI start at the top.
        updateSections(venue, poi);
        bottomSheet.collapse();
        scrollView.scrollTo(0, 0);
    }

    @Override
    public void refresh() {
        // Only sets the flag; empty contacts are hidden from the contact section's next bind
        // onward, not immediately.
        contactSection.hideEmptyContacts();
    }

    @Override
    public void release() {
        contactSection.showEmptyContacts();
    }

    private void updateSections(Venue venue, POI poi) {
        this.venue = venue;
        // updatePoi compares references, so binding the same POI instance again skips section
        // rebinding and the peek update. The venue is still stored.
        if (!updatePoi(poi)) {
            return;
        }

        headerSection.bind(venue, poi);
        imagesSection.bind(venue, poi);
        extraButtonsSection.bind(venue, poi);
        descriptionSection.bind(venue, poi);
        amenitiesSection.bind(venue, poi);
        detailsSection.bind(venue, poi);
        contactSection.bind(venue, poi);

        // True when there is an image or a non-blank description. For example, no image and a
        // description of "  " gives false.
        hasContent = poi.getImage() != null || !ViewUtils.trimOrEmpty(poi.getDescription()).isEmpty();
        if (poi.getImage() != null) {
            imagesSection.setVisibility(View.VISIBLE);
        } else {
            imagesSection.setVisibility(View.GONE);
        }

        if (ViewUtils.trimOrEmpty(poi.getDescription()).isEmpty()) {
            descriptionSection.setVisibility(View.GONE);
        } else {
            descriptionSection.setVisibility(View.VISIBLE);
        }

        // Uses the heights from the last measure pass; the next measure's syncPeekHeight
        // recomputes them.
        bottomSheet.setPeekHeight(getPeekHeight());
    }

    private boolean updatePoi(POI poi) {
        boolean changed = false;
        if (this.poi != poi) {
            changed = true;
            this.poi = poi;
        }
        return changed;
    }

    private void onSlideOffset(float slideOffset) {
        // Slide offsets are not used by this sheet.
    }

    /**
     * 3 is STATE_EXPANDED. The arrow points down on entering expanded and up on leaving it; other
     * transitions keep the icon. For example, 4→3 sets down, 3→1 sets up and 1→4 changes nothing.
     */
    private void applyState(int state) {
        if (sheetState != state) {
            int prevState = sheetState;
            sheetState = state;

            int icon = -1;

            if (state == 3) {
                icon = R.drawable.poi_icon_triangle_down;
            } else if (prevState == 3) {
                icon = R.drawable.poi_icon_triangle_up;
            }

            if (icon != -1) {
                headerSection.arrowIcon.setImageResource(icon);
            }
        }
    }

    private int getPeekHeight() {
        return hasContent ? expandedHeight : collapsedHeight;
    }

    /**
     * The anchor is the top padding plus the arrow, header and button-row heights with margins.
     * For example, 8 + 24 + 72 + 48 = 152, and with a 200-pixel images section the expanded height
     * is 352. With content, collapsedHeight is captured only once, while it is still 0. Without
     * content, it is recomputed on every call. The return value always equals what getPeekHeight
     * now returns.
     */
    private int updateHeights() {
        final View extraButtonsContainer = findViewById(R.id.poi_content_extra_buttons_container );
        final int elevationOffset = getView().getPaddingTop();
        final int arrowIconHeight = ViewUtils.getHeightWithMargins(headerSection.arrowIcon);
        final int headerHeight = ViewUtils.getHeightWithMargins(headerSection.headerView);
        final int extraButtonsContainerHeight = ViewUtils.getHeightWithMargins(extraButtonsContainer);
        final int anchorHeight = elevationOffset + arrowIconHeight + headerHeight + extraButtonsContainerHeight;

        if (hasContent) {
            if (collapsedHeight == 0) {
                collapsedHeight = anchorHeight;
            }
            expandedHeight = anchorHeight + ViewUtils.getHeightWithMargins(imagesSection.getView());
            return expandedHeight;
        }

        collapsedHeight = anchorHeight;
        return collapsedHeight;
    }

    public final class PoiBottomSheetBehavior extends BottomSheetBehavior {

        public BottomSheetCallback callback;

        /**
         * The sheet starts hideable and hidden (state 5). The internal callback goes straight to
         * super because this class's setBottomSheetCallback only stores an outer callback.
         */
        public PoiBottomSheetBehavior() {
            setHideable(true);
            setState(5);
            super.setBottomSheetCallback(new PoiBottomSheetCallback());
        }

        /**
         * Called on each coordinator measure pass of the sheet, so the peek height tracks the
         * current section sizes.
         */
        public boolean measureChildInternal(CoordinatorLayout parent, PoiView child, int parentWidthMeasureSpec,
                             int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
            boolean handled = super.onMeasureChild(parent, child, parentWidthMeasureSpec, widthUsed,
                    parentHeightMeasureSpec, heightUsed);

            syncPeekHeight();

            return handled;
        }

        public boolean dependsOnContent(CoordinatorLayout parent, PoiView child, View dependency) {
            // The sheet is laid out again whenever the view with id ll_map_view_content changes.
            return dependency.getId() == R.id.ll_map_view_content;
        }

        @Override
        public boolean blocksInteractionBelow(CoordinatorLayout parent, View child) {
            return allowsInteraction(parent, (PoiView) child);
        }

        @Override
        public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
            return dependsOnContent(parent, (PoiView) child, dependency);
        }

        @Override
        public boolean onMeasureChild(CoordinatorLayout parent, View child, int parentWidthMeasureSpec,
                                      int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
            return measureChildInternal(parent, (PoiView) child, parentWidthMeasureSpec, widthUsed,
                    parentHeightMeasureSpec, heightUsed);
        }

        public void expand() {
            // States 3, 4 and 5 are BottomSheetBehavior's expanded, collapsed and hidden states.
            setState(3);
        }

        public void collapse() {
            setState(4);
        }

        public void hide() {
            setState(5);
        }

        public boolean allowsInteraction(CoordinatorLayout parent, PoiView child) {
            return true;
        }

        private void syncPeekHeight() {
            // The old value is read before updateHeights overwrites the stored heights.
            // setPeekHeight is called only when the value changed, for example 152 → 352 once
            // content appears.
            int oldHeight = getPeekHeight();
            int newHeight = updateHeights();

            if (oldHeight != newHeight) {
                setPeekHeight(newHeight);
            }
        }

        @Override
        public void setBottomSheetCallback(BottomSheetCallback callback) {
            this.callback = callback;
        }

        public class PoiBottomSheetCallback extends BottomSheetCallback {

            private PoiBottomSheetCallback() {}

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                onSlideOffset(slideOffset);
                if (callback != null) {
                    callback.onSlide(bottomSheet, slideOffset);
                }
            }

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // The arrow icon is updated before the outer callback sees the new state.
                applyState(newState);
                if (callback != null) {
                    callback.onStateChanged(bottomSheet, newState);
                }
            }
        }
    }
}
