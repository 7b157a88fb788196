/*
 * Represents one page of the POI image carousel: an image view plus a loading layout that shows a
 * spinner while loading and an error icon with a message on failure. loadImage resets the loading
 * state and starts a Glide request, whose listener then either hides the loading layout or
 * switches to the error state. The owning images holder supplies the context for the connectivity
 * check and the hint overlay, which the first page of a multi-image carousel starts once its image
 * has loaded. Theme events restyle the backgrounds and the loading text.
 */
package com.dorvomex.sdk.internal.maps.view.poi;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dorvomex.sdk.R;
import com.dorvomex.sdk.internal.ViewUtils;
import com.dorvomex.sdk.internal.maps.events.ThemeHolder;
import com.dorvomex.sdk.maps.implementation.DefaultTheme;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.Theme;
import com.dorvomex.sdk.maps.model.Venue;

import org.greenrobot.eventbus.Subscribe;

public final class PoiImageViewHolder extends PoiViewHolder {

    public final ImageView imageView;
    public final ProgressBar loadingSpinner;
    public final ImageView errorView;
    public final View loadingLayout;
    public final TextView loadingText;

    public final String imageUrl;
    public final ImageLoadListener loadListener;

    public final PoiImagesViewHolder owner;
    public Theme theme;

    public PoiImageViewHolder(PoiImagesViewHolder owner, View view, String imageUrl, boolean isFirst) {
        super(view);

        this.owner = owner;
        // A null URL is stored as empty, so loadImage goes straight to the error state without
        // making a request.
        this.imageUrl = imageUrl == null ? "" : imageUrl;
        this.loadListener = new ImageLoadListener(isFirst);

        imageView = (ImageView) findViewById(R.id.image);
        loadingSpinner = (ProgressBar) findViewById(R.id.imageLoadingSpinner);
        errorView = (ImageView) findViewById(R.id.imageErrorView);
        loadingLayout = findViewById(R.id.imageLoadingLayout);
        loadingText = (TextView) findViewById(R.id.imageLoadingText);
    }

    /**
     * Nothing is bound per POI; the pager adapter creates each page with its URL.
     */
    @Override
    public void bind(Venue venue, POI poi) {
    }

    public PoiImagesViewHolder getOwner() {
        return owner;
    }

    public View getLoadingLayout(){
        return loadingLayout;
    }

    @Subscribe
    public void onThemeEvent(ThemeHolder themeHolder) {
        this.theme = themeHolder.getTheme();
        applyTheme();
    }

    private void applyTheme() {
        // the overall image
        this.imageView.setBackgroundColor(theme.getPropertyAsColor("view.poi.carousel.image.color.background"));
        this.imageView.invalidate();

        // the loading spinner
        this.loadingSpinner.setBackgroundColor(theme.getPropertyAsColor("view.poi.carousel.loader.color.background"));
        this.loadingSpinner.invalidate();

        // the error view
        this.errorView.setBackgroundColor(theme.getPropertyAsColor("view.poi.carousel.error.color.background"));
        this.errorView.invalidate();

        // the loading layout holding the spinner or the error view
        this.loadingLayout.setBackgroundColor(theme.getPropertyAsColor("view.poi.carousel.loading.color.background"));
        this.loadingLayout.invalidate();

        // the text
        DefaultTheme.textView(loadingText, theme, "view.poi.carousel.loading");
    }

    /**
     * Visibility is reset first, so a repeated call starts from the spinner state even after an
     * earlier error.
     */
    public void loadImage(Context context) {
        this.loadingSpinner.setVisibility(View.VISIBLE);
        this.errorView.setVisibility(View.GONE);
        this.loadingLayout.setVisibility(View.VISIBLE);
        this.loadingText.setText(R.string.ll_poi_photo_loading);

        if (!imageUrl.isEmpty()) {
            Glide.with(context)
                .load(imageUrl)
                .listener(loadListener)
                .into(imageView);
        } else {
            showError();
        }
    }

    private void showError() {
        this.loadingLayout.setVisibility(View.VISIBLE);
        this.loadingSpinner.setVisibility(View.GONE);
        this.errorView.setVisibility(View.VISIBLE);

        // The message depends on connectivity at the time of failure: no network gives the
        // no-internet text, otherwise the photo is reported as not available.
        if(ViewUtils.isNetworkAvailable(owner.getContext())) {
            this.loadingText.setText(R.string.ll_poi_photo_not_available);
        } else {
            this.loadingText.setText(R.string.ll_poi_photo_no_internet);
        }
    }

    public static void showError(PoiImageViewHolder holder){
        holder.showError();
    }

    /**
     * Listener tied to the enclosing holder; isFirst marks the page whose load starts the swipe
     * hint.
     */
    public class ImageLoadListener implements RequestListener<String, GlideDrawable> {

        public final boolean isFirst;

        public ImageLoadListener(boolean isFirst) {
            this.isFirst = isFirst;
        }

        @Override
        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
            // Switches to the error state; returning false leaves Glide free to notify the target
            // as it normally would.
            showError(PoiImageViewHolder.this);
            return false; // passthrough!
        }

        @Override
        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
            // Only the first page of a carousel with more than one URL shows the hint; every
            // successful load hides the loading layout so the image is visible.
            if (isFirst) {
                getOwner().hintOverlay.show();
            }
            getLoadingLayout().setVisibility(View.GONE);
            return false; // passthrough!
        }
    }
}
