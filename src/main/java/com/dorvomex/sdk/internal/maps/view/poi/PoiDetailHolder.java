/*
 * Shows a POI's description and its display tags, both styled from the theme delivered over
 * EventBus. Tapping a tag posts a ResultState, already marked consumed, that wraps a name search
 * for the tag's text. A theme change restyles the description and rebuilds the tags at once. bind
 * reads the current theme, so a ThemeHolder event must arrive before the first bind.
 */
package com.dorvomex.sdk.internal.maps.view.poi;

import app.store.StringUtils;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.TextView;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.internal.ViewUtils;
import com.dorvomex.sdk.internal.maps.events.ResultState;
import com.dorvomex.sdk.internal.maps.events.ThemeHolder;
import com.dorvomex.sdk.internal.maps.search.results.NameSearchResult;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.Theme;
import com.dorvomex.sdk.maps.model.Venue;
import com.dorvomex.sdk.tagview.Tag;
import com.dorvomex.sdk.tagview.TagView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public final class
PoiDetailHolder extends PoiViewHolder {
    public final TextView description;
    public final TagView tags;
    public POI poi = null;
    public Theme theme;
    public int textColor;
    public int backgroundColor;

    /**
     * Registers with EventBus at most once per instance, then finds the description and tag views
     * and wires the tag click.
     */
    public PoiDetailHolder(View view) {
        super(view);

        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        subscribeWhileAttached(view);

        this.description = (TextView) findViewById(R.id.poiDescription);
        this.tags = (TagView) findViewById(R.id.poiTags);
        this.tags.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(Tag tag, int i) {
                // The tapped tag's text becomes the name search. The state is marked consumed
                // before it is posted.
                NameSearchResult searchResult = new NameSearchResult(tag.text);
                ResultState resultState = new ResultState(searchResult);
                resultState.markConsumed();
                EventBus.getDefault().post(resultState);
            }
        });
    }

    @Override
    public void bind(Venue venue, POI poi) {
        this.poi = poi;
        this.description.setText(poi.getDescription());
        applyDescriptionStyle();
        this.description.invalidate();
        this.textColor = this.theme.getPropertyAsColor("view.poi.detail.tag.color.text").intValue();
        this.backgroundColor = this.theme.getPropertyAsColor("view.poi.detail.tag.color.background").intValue();
        if (ViewUtils.emptyIfNull(poi.getDisplayTags()).isEmpty()) {
            this.tags.setVisibility(View.GONE);
        } else {
            showTags();
        }
    }

    public void showTags() {
        // Does nothing until bind has stored a POI. Each tag gets the poi_tag_background state
        // list. Its first child is recoloured with the active background and its second child with
        // the normal background.
        if (this.poi != null) {
            this.tags.removeAll();
            for (String str : ViewUtils.emptyIfNull(this.poi.getDisplayTags())) {
                Tag tag = new Tag(str);
                StateListDrawable stateListDrawable = (StateListDrawable) getContext().getResources().getDrawable(R.drawable.poi_tag_background);
                DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) stateListDrawable.getConstantState();
                Drawable[] drawables = drawableContainerState.getChildren();
                GradientDrawable selected = (GradientDrawable) drawables[0];
                GradientDrawable unselected = (GradientDrawable) drawables[1];
                selected.setColor(this.theme.getPropertyAsColor("view.poi.detail.tag.active.color.background").intValue());
                unselected.setColor(this.theme.getPropertyAsColor("view.poi.detail.tag.color.background").intValue());
                tag.background = stateListDrawable;
                tag.tagTextSize = this.theme.getPropertyAsColor("view.poi.detail.tag.font.size").intValue();
                tag.tagTextColor = this.theme.getPropertyAsColor("view.poi.detail.tag.color.text");
                this.tags.addTag(tag);
            }
            // The view is made visible again here because bind may have hidden it for an earlier
            // POI with no tags.
            this.tags.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe
    public void onThemeChanged(ThemeHolder themeHolder) {
        this.theme = themeHolder.getTheme();
        applyDescriptionStyle();
        showTags();
    }

    /**
     * Reads the theme's view.poi.detail.description properties for text color, background, size
     * and typeface; a null theme fails here.
     */
    public void applyDescriptionStyle() {
        StringUtils.applyTextColor(this.theme, "view.poi.detail.description.color.text", this.description);
        this.description.setBackgroundColor(this.theme.getPropertyAsColor("view.poi.detail.description.color.background"));
        this.description.setTextSize(this.theme.getPropertyAsFloat("view.poi.detail.description.font.size"));
        this.description.setTypeface(this.theme.getPropertyAsTypeface("view.poi.detail.description.font.name"));
    }
}
