/*
 * Fills the header card of a point-of-interest panel and restyles it whenever a theme arrives over
 * the default EventBus. The constructor registers the holder, keeps the subscription tied to the
 * view's attachment and looks up the icon, arrow, header and four text views. bind writes the
 * POI's name, an optional terminal/gate line, an inside/outside-security label, a "floor name -
 * floor details" line and an asset icon. onThemeEvent stores the theme and sets colours, sizes and
 * typefaces on those same views, so binding and theming touch the views independently and can
 * happen in either order.
 */
package com.dorvomex.sdk.internal.maps.view.poi;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.internal.ViewUtils;
import com.dorvomex.sdk.internal.maps.events.ThemeHolder;
import com.dorvomex.sdk.maps.model.Location;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.Position;
import com.dorvomex.sdk.maps.model.Theme;
import com.dorvomex.sdk.maps.model.Venue;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public final class PoiHeaderViewHolder extends PoiViewHolder {

    public final ImageView icon;
    public final TextView nameText;
    public final TextView locationText;
    public final TextView securityText;
    public final TextView levelText;
    public final View headerView;
    public final ImageView arrowIcon;
    public Theme theme;

    public PoiHeaderViewHolder(View view) {
        super(view);

        // The isRegistered check guards against registering the same instance twice, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The subscription is dropped while the view is detached and taken up again on re-attach.
        subscribeWhileAttached(view);

        // The casts assume the inflated layout holds an ImageView and TextViews under these ids;
        // all view fields are final and set here, so later methods use them directly.
        arrowIcon = (ImageView) findViewById(R.id.poi_header_arrow_icon);
        headerView = findViewById(R.id.poi_header);
        icon = (ImageView) findViewById(R.id.poiIcon);
        nameText = (TextView) findViewById(R.id.poiName);
        locationText = (TextView) findViewById(R.id.poiLocation);
        securityText = (TextView) findViewById(R.id.poiSecurity);
        levelText = (TextView) findViewById(R.id.poiLevel);
    }

    @Override
    public void bind(Venue venue, final POI poi) {
        nameText.setText(poi.getName());

        // An empty string means neither terminal nor gate is present, and the line is removed from
        // layout with GONE rather than left blank.
        String terminalGateString = buildTerminalGate(poi);
        if (!terminalGateString.isEmpty()) {
            locationText.setVisibility(View.VISIBLE);
            locationText.setText(terminalGateString);
        } else {
            locationText.setVisibility(View.GONE);
        }

        // isAfterSecurity true selects the inside-security string, false the outside-security one.
        Position position = poi.getPosition();
        int securityStringId = position.isAfterSecurity() ?
                R.string.ll_poi_location_inside_security : R.string.ll_poi_location_outside_security;
        securityText.setText(securityStringId);

        // The floor is found in two steps, building by id and then floor by id within that
        // building, so the position must name a building and floor the venue knows.
        final Location floor = venue.getBuilding(position.getBuildingId()).getFloor(position.getFloorId());
        // Locale.US fixes the formatting; for example a floor named "Level 2" with details
        // "Departures" gives "Level 2 - Departures".
        String floorName = String.format(Locale.US, "%s - %s", floor.getName(), floor.getDetails());
        levelText.setText(floorName);

        // With no asset name the icon keeps whatever bitmap an earlier bind set; when the named
        // asset fails to load the icon is cleared instead.
        if (poi.getIconAssetFileName() != null) {
            Bitmap bitmap = ViewUtils.loadBitmapFromAssets(getContext(), poi.getIconAssetFileName());
            if (bitmap != null) {
                icon.setImageBitmap(bitmap);
            } else {
                icon.setImageBitmap(null);
            }
        }
    }

    /**
     * Joins terminal and gate, treating null and empty alike: both present uses the terminal-gate
     * string resource with both values, one present returns it unchanged, neither returns the
     * empty string. For example terminal "B" with a null gate gives "B".
     */
    private String buildTerminalGate(POI poi) {
        String terminal = poi.getTerminal();
        String gate = poi.getGate();

        boolean hasTerminal = terminal != null && !terminal.isEmpty();
        boolean hasGate = gate != null && !gate.isEmpty();

        if (hasTerminal && hasGate) {
            return getContext().getString(R.string.ll_poi_terminal_hyphen_gate, terminal, gate);
        } else if (hasTerminal) {
            return terminal;
        } else if (hasGate) {
            return gate;
        } else {
            return "";
        }
    }

    /**
     * EventBus calls this for each posted ThemeHolder; the theme is stored in the field before
     * restyling because applyTheme reads it from there.
     */
    @Subscribe
    public void onThemeEvent(ThemeHolder themeHolder) {
        this.theme = themeHolder.getTheme();
        applyTheme();
    }

    /**
     * Every property is read from the current theme field, so it must be set first; each group
     * styles one view and then invalidates it so the change is redrawn.
     */
    private void applyTheme() {

        // arrow
        Integer iconArrowBackgroundInt = theme.getPropertyAsColor("view.poi.icon.color.background");
        this.arrowIcon.setBackgroundColor(iconArrowBackgroundInt);
        this.arrowIcon.setColorFilter(theme.getPropertyAsColor("view.poi.icon.color.tint"));
        this.arrowIcon.invalidate();

        // header
        Integer iconHeaderBackgroundInt = theme.getPropertyAsColor("view.poi.header.color.background");
        this.headerView.setBackgroundColor(iconHeaderBackgroundInt);
        this.headerView.invalidate();

        // icon
        Integer headerIconBackgroundInt = theme.getPropertyAsColor("view.poi.header.icon.color.background");
        this.icon.setBackgroundColor(headerIconBackgroundInt);
        this.icon.setColorFilter(theme.getPropertyAsColor("view.poi.header.icon.color.tint"));
        this.icon.invalidate();

        // Title
        this.nameText.setTextColor(theme.getPropertyAsColor("view.poi.header.title.color.text").intValue());
        Integer nameBackgroundInt = theme.getPropertyAsColor("view.poi.header.title.color.background");
        this.nameText.setBackgroundColor(nameBackgroundInt);
        this.nameText.setTextSize(theme.getPropertyAsFloat("view.poi.header.title.font.size"));
        this.nameText.setTypeface(theme.getPropertyAsTypeface("view.poi.header.title.font.name"));
        this.nameText.invalidate();

        // Location
        this.locationText.setTextColor(theme.getPropertyAsColor("view.poi.header.location.color.text").intValue());
        Integer locationBackgroundInt = theme.getPropertyAsColor("view.poi.header.location.color.background");
        this.locationText.setBackgroundColor(locationBackgroundInt);
        this.locationText.setTextSize(theme.getPropertyAsFloat("view.poi.header.location.font.size"));
        this.locationText.setTypeface(theme.getPropertyAsTypeface("view.poi.header.location.font.name"));
        // Only the left compound drawable (index 0) is tinted; SRC_ATOP recolours its opaque
        // pixels and keeps its shape.
        this.locationText.getCompoundDrawables()[0].setColorFilter(
                new PorterDuffColorFilter(theme.getPropertyAsColor("view.poi.header.location.color.tint"), PorterDuff.Mode.SRC_ATOP));
        this.locationText.invalidate();

        // Security
        this.securityText.setTextColor(theme.getPropertyAsColor("view.poi.header.security.color.text").intValue());
        Integer securityBackgroundInt = theme.getPropertyAsColor("view.poi.header.security.color.background");
        this.securityText.setBackgroundColor(securityBackgroundInt);
        this.securityText.setTextSize(theme.getPropertyAsFloat("view.poi.header.security.font.size"));
        this.securityText.setTypeface(theme.getPropertyAsTypeface("view.poi.header.security.font.name"));
        this.securityText.getCompoundDrawables()[0].setColorFilter(
                new PorterDuffColorFilter(theme.getPropertyAsColor("view.poi.header.security.color.tint"), PorterDuff.Mode.SRC_ATOP));
        this.securityText.invalidate();

        // Level
        this.levelText.setTextColor(theme.getPropertyAsColor("view.poi.header.level.color.text").intValue());
        Integer levelBackgroundInt = theme.getPropertyAsColor("view.poi.header.level.color.background");
        this.levelText.setBackgroundColor(levelBackgroundInt);
        this.levelText.setTextSize(theme.getPropertyAsFloat("view.poi.header.level.font.size"));
        this.levelText.setTypeface(theme.getPropertyAsTypeface("view.poi.header.level.font.name"));
        this.levelText.getCompoundDrawables()[0].setColorFilter(
                new PorterDuffColorFilter(theme.getPropertyAsColor("view.poi.header.level.color.tint"), PorterDuff.Mode.SRC_ATOP));
        this.levelText.invalidate();
    }
}
