/*
 * Shows a POI's phone number and website as two themed TextViews. The holder registers on the
 * default EventBus, and onThemeChanged stores the theme and restyles both views with the "default"
 * properties. bind styles each field one of three ways: hidden when the value is blank and
 * hideEmpty is set, "default" style with a placeholder when it is blank and shown, or "active"
 * style with the real value. hideEmpty is toggled from outside and only takes effect at the next
 * bind. The website listener also receives the URL during bind.
 */
package com.dorvomex.sdk.internal.maps.view.poi;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.TextView;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.internal.ViewUtils;
import com.dorvomex.sdk.internal.maps.events.ThemeHolder;
import com.dorvomex.sdk.internal.maps.view.DefaultMapViewController;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.Theme;
import com.dorvomex.sdk.maps.model.Venue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public final class PoiContactHolder extends PoiViewHolder {

    public Theme theme;

    public final TextView phoneView;
    public final TextView websiteView;

    public DefaultMapViewController.PoiWebsiteClickListener urlClickListener;

    /**
     * Last non-blank URL bound. It is not cleared when a later POI has no URL.
     */
    public String websiteUrl = "";

    public boolean hideEmpty = true;

    public PoiContactHolder(View container) {
        super(container);

        // The isRegistered guard avoids the exception EventBus throws on a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        subscribeWhileAttached(container);

        phoneView = (TextView) findViewById(R.id.poiPhone);
        websiteView = (TextView) findViewById(R.id.poiWebSite);
    }

    public void hideEmptyContacts() {
        hideEmpty = true;
    }

    public void showEmptyContacts() {
        hideEmpty = false;
    }

    public void setPhoneClickListener(View.OnClickListener listener) {
        phoneView.setOnClickListener(listener);
    }

    public void setWebsiteClickListener(DefaultMapViewController.PoiWebsiteClickListener listener) {
        urlClickListener = listener;
        // The same listener is stored and set as the click handler, so it is a
        // View.OnClickListener that also accepts setUrl.
        websiteView.setOnClickListener(listener);
    }

    @Override
    public void bind(Venue venue, POI poi) {
        {
            String phone = ViewUtils.trimOrEmpty(poi.getPhone());

            // Blankness is judged on the value from ViewUtils.trimOrEmpty, and hideEmpty chooses
            // between hiding and showing a placeholder.
            if (phone.isEmpty() && hideEmpty) {
                phoneView.setVisibility(View.GONE);
            } else if (phone.isEmpty()) {
                phoneView.setVisibility(View.VISIBLE);
                phoneView.setTextColor(theme.getPropertyAsColor("view.poi.contact.phone.default.color.text"));
                phoneView.setBackgroundColor(theme.getPropertyAsColor("view.poi.contact.phone.default.color.background"));
                // Index 0 of getCompoundDrawables() is the left drawable, so the view needs a left
                // drawable in its layout. Here the placeholder's icon is tinted with the default
                // text colour.
                phoneView.getCompoundDrawables()[0].setColorFilter(new PorterDuffColorFilter(
                        theme.getPropertyAsColor("view.poi.contact.phone.default.color.text"),
                        PorterDuff.Mode.SRC_ATOP));
                phoneView.setText(R.string.ll_poi_unknown_phone_number);
                phoneView.invalidate();
            } else {
                phoneView.setVisibility(View.VISIBLE);
                phoneView.setTextColor(theme.getPropertyAsColor("view.poi.contact.phone.active.color.text"));
                phoneView.setBackgroundColor(theme.getPropertyAsColor("view.poi.contact.phone.active.color.background"));
                // Only the active style sets size and typeface; the placeholder branch keeps those
                // from applyThemeToContacts.
                phoneView.setTextSize(theme.getPropertyAsFloat("view.poi.contact.phone.active.font.size"));
                phoneView.setTypeface(theme.getPropertyAsTypeface("view.poi.contact.phone.active.font.name"));
                phoneView.getCompoundDrawables()[0].setColorFilter(new PorterDuffColorFilter(
                        theme.getPropertyAsColor("view.poi.contact.phone.active.color.drawable-color"),
                        PorterDuff.Mode.SRC_ATOP));
                phoneView.setText(phone);
                phoneView.invalidate();
            }
        }
        {
            String url = ViewUtils.trimOrEmpty(poi.getUrl());

            if (url.isEmpty() && hideEmpty) {
                websiteView.setVisibility(View.GONE);
            } else if (url.isEmpty()) {
                websiteView.setVisibility(View.VISIBLE);
                websiteView.setTextColor(theme.getPropertyAsColor("view.poi.contact.website.default.color.text"));
                websiteView.setBackgroundColor(theme.getPropertyAsColor("view.poi.contact.website.default.color.background"));
                websiteView.getCompoundDrawables()[0].setColorFilter(new PorterDuffColorFilter(
                        theme.getPropertyAsColor("view.poi.contact.website.default.color.drawable-color"),
                        PorterDuff.Mode.SRC_ATOP));
                websiteView.setText(R.string.ll_poi_unknown_website);
                websiteView.invalidate();
            } else {
                websiteView.setVisibility(View.VISIBLE);
                websiteView.setTextColor(theme.getPropertyAsColor("view.poi.contact.website.active.color.text"));
                websiteView.setBackgroundColor(theme.getPropertyAsColor("view.poi.contact.website.active.color.background"));
                websiteView.setTextSize(theme.getPropertyAsFloat("view.poi.contact.website.active.font.size"));
                websiteView.setTypeface(theme.getPropertyAsTypeface("view.poi.contact.website.active.font.name"));
                websiteView.getCompoundDrawables()[0].setColorFilter(new PorterDuffColorFilter(
                        theme.getPropertyAsColor("view.poi.contact.website.active.color.drawable-color"),
                        PorterDuff.Mode.SRC_ATOP));

                // urlClickListener must have been set through setWebsiteClickListener before a POI
                // with a URL is bound.
                websiteUrl = url;
                urlClickListener.setUrl(url);
                String urlDisplay = poi.getUrlDisplay();
                // getUrlDisplay() must be non-null. An empty display text falls back to the
                // default website label.
                if (urlDisplay.length() > 0) {
                    websiteView.setText(poi.getUrlDisplay());
                } else {
                    websiteView.setText(R.string.ll_poi_website_name_default);
                }
                websiteView.invalidate();
            }
        }
    }

    @Subscribe
    public void onThemeChanged(ThemeHolder theme) {
        this.theme = theme.getTheme();
        // Restyles both views with default properties even when they show real values, until the
        // next bind restores the active style.
        applyThemeToContacts();
    }

    private void applyThemeToContacts() {
        if (phoneView != null) {
            phoneView.setTextSize(theme.getPropertyAsFloat("view.poi.contact.phone.default.font.size"));
            phoneView.setTypeface(theme.getPropertyAsTypeface("view.poi.contact.phone.default.font.name"));
            phoneView.setTextColor(theme.getPropertyAsColor("view.poi.contact.phone.default.color.text"));
            phoneView.setBackgroundColor(theme.getPropertyAsColor("view.poi.contact.phone.default.color.background"));
            phoneView.getCompoundDrawables()[0].setColorFilter(new PorterDuffColorFilter(
                    theme.getPropertyAsColor("view.poi.contact.phone.default.color.text"),
                    PorterDuff.Mode.SRC_ATOP));
            phoneView.invalidate();
        }
        if (websiteView != null) {
            websiteView.setTextSize(theme.getPropertyAsFloat("view.poi.contact.website.default.font.size"));
            websiteView.setTypeface(theme.getPropertyAsTypeface("view.poi.contact.website.default.font.name"));
            websiteView.setTextColor(theme.getPropertyAsColor("view.poi.contact.website.default.color.text"));
            websiteView.setBackgroundColor(theme.getPropertyAsColor("view.poi.contact.website.default.color.background"));
            // The website icon is tinted with the default text colour here, whereas bind's
            // placeholder branch uses the default drawable-color property.
            websiteView.getCompoundDrawables()[0].setColorFilter(new PorterDuffColorFilter(
                    theme.getPropertyAsColor("view.poi.contact.website.default.color.text"),
                    PorterDuff.Mode.SRC_ATOP));
            websiteView.invalidate();
        }
    }
}
