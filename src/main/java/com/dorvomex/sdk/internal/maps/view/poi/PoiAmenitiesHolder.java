/*
 * Shows a POI's amenities as a themed list of icon-and-label rows. The constructor registers the
 * holder on the default EventBus, so onThemeChanged can store the latest Theme that bind and
 * addAmenityViews read when styling. bind clears the list, styles the header and splits the POI's
 * "amenity" attribute on "|". Each label becomes a row only if both a string and a drawable
 * resource exist for it. The whole section is hidden when the attribute is absent or no label
 * resolves.
 */
package com.dorvomex.sdk.internal.maps.view.poi;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.internal.maps.events.ThemeHolder;
import com.dorvomex.sdk.maps.implementation.DefaultTheme;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.Theme;
import com.dorvomex.sdk.maps.model.Venue;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public final class PoiAmenitiesHolder extends PoiViewHolder {

    public TextView header;

    public Theme theme;

    public LinearLayout amenitiesContainer;

    public PoiAmenitiesHolder(View container) {
        super(container);

        // Registering in the constructor lets the holder receive theme events before its view is
        // first attached. The isRegistered guard matters because EventBus throws when a subscriber
        // is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Unregistered while the view is detached and registered again when it is reattached.
        subscribeWhileAttached(container);

        header = (TextView) findViewById(R.id.poiAmenitiesHeader);
        // Uppercases the header once, at construction, using the default locale of
        // String.toUpperCase().
        header.setText(header.getText().toString().toUpperCase());
        amenitiesContainer = (LinearLayout)findViewById(R.id.poiAmenitiesListView);
    }

    /**
     * The visibility set here is only provisional: addAmenityViews sets it again from the number
     * of rows it actually built.
     */
    @Override
    public void bind(Venue venue, POI poi) {
        Map<String, String> projectSpecificAttributes = poi.getAdditionalAttributes();
        // Clears rows from the previous bind so that rebinding for another POI does not stack
        // rows.
        amenitiesContainer.removeAllViewsInLayout();
        // Relies on theme having been set by an earlier onThemeChanged event.
        DefaultTheme.textView(header, theme, "view.poi.amenity.header");

        if (projectSpecificAttributes != null && projectSpecificAttributes.containsKey("amenity")) {
            getView().setVisibility(View.VISIBLE);
            // split takes a regular expression, so the pipe must be escaped. For example,
            // "wifi|parking" gives the two labels "wifi" and "parking".
            addAmenityViews(projectSpecificAttributes.get("amenity").split("\\|"));
        } else {
            getView().setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onThemeChanged(ThemeHolder theme) {
        // Only stores the theme; rows already built keep their old styling until the next bind.
        this.theme = theme.getTheme();
    }

    private void addAmenityViews(String[] projectSpecificAttributesSkippedLabels) {

        int activeAmenityViewCount = 0;

        LayoutInflater inflater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for(String amenityLabel : projectSpecificAttributesSkippedLabels) {

            // For the label "wifi", the lookups are the string "ll_poi_amenity_wifi" and the
            // drawable "poi_icon_amenitywifi" (no underscore before the label). getIdentifier
            // returns 0 when a name is not found.
            int amenityStringId = getResources().getIdentifier("ll_poi_amenity_" + amenityLabel, "string", getApplicationContext().getPackageName());
            int amenityIconId = getResources().getIdentifier("poi_icon_amenity" + amenityLabel, "drawable", getApplicationContext().getPackageName());

            // A label missing either resource is skipped silently and not counted.
            if ((amenityStringId != 0) && (amenityIconId != 0)) {
                String amenityString = getResources().getString(amenityStringId);
                Drawable amenityIcon = getResources().getDrawable(amenityIconId);

                int textColor = theme.getPropertyAsColor("view.poi.amenity.header.color.text");
                // The icon is tinted with the header text colour. SRC_ATOP keeps the icon's own
                // alpha, so only its shape is recoloured.
                amenityIcon.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);

                // Inflating with a null parent drops the root's XML layout_* attributes, so
                // addView gives the row default LinearLayout params.
                RelativeLayout amenityView = (RelativeLayout) inflater.inflate(R.layout.ll_poi_view_amenity_item, null);

                TextView amenityTextView = (TextView) amenityView.findViewById(R.id.poiAmenityItemTextView);
                ImageView amenityImageView = (ImageView) amenityView.findViewById(R.id.poiAmenityItemImageView);

                amenityTextView.setText(amenityString);
                amenityImageView.setImageDrawable(amenityIcon);

                amenitiesContainer.addView(amenityView);

                amenityTextView.setTextColor(theme.getPropertyAsColor("view.poi.amenity.item.color.text"));
                amenityTextView.setTextSize(theme.getPropertyAsFloat("view.poi.amenity.item.font.size"));
                amenityTextView.setTypeface(theme.getPropertyAsTypeface("view.poi.amenity.item.font.name"));
                amenityView.setBackgroundColor(theme.getPropertyAsColor("view.poi.amenity.item.color.background"));

                activeAmenityViewCount++;
            }
        }

        // Visibility follows the count of rows built. For example, "wifi|unknown" with only wifi
        // resolving gives a count of 1, so the section stays visible.
        if (activeAmenityViewCount > 0) {
            getView().setVisibility(View.VISIBLE);
        } else {
            getView().setVisibility(View.GONE);
        }
    }
}
