/*
 * Drives the POI image carousel: a ViewPager whose adapter holds the POI's image URLs and creates
 * one PoiImageViewHolder per page, plus a fading "x of y" label and a swipe-hint overlay. bind
 * replaces the adapter, and setAdapter stores the URL count in currentPage, which the page
 * listener reads to relabel on each selection. The adapter always has at least one page, since an
 * empty URL list becomes a single empty URL that loads straight into the error state. Theme events
 * restyle the pager background and the label.
 */
package com.dorvomex.sdk.internal.maps.view.poi;

import android.support.v4.view.PagerAdapter;

import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.internal.ViewUtils;
import com.dorvomex.sdk.internal.maps.events.ThemeHolder;
import com.dorvomex.sdk.internal.maps.view.FadeController;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.Theme;
import com.dorvomex.sdk.maps.model.Venue;
import com.dorvomex.sdk.utility.Images;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public final class PoiImagesViewHolder extends PoiViewHolder {

    public final ViewPager pager;
    public final TextView pageLabel;

    public final FadeController labelFader;
    public final PoiImagesHintOverlay hintOverlay;
    public Theme theme;


    public PoiImagesViewHolder(View view) {
        super(view);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        subscribeWhileAttached(view);

        pager = (ViewPager) findViewById(R.id.poiImages);
        pageLabel = (TextView) findViewById(R.id.poiImagesLabel);

        // labelFader fades the page label in and out; hintOverlay wraps the hint view and is
        // started by the first page once its image loads.
        labelFader = new FadeController(pageLabel);
        hintOverlay = new PoiImagesHintOverlay(findViewById(R.id.poiImagesHint));

        pager.addOnPageChangeListener(new PageChangeListener());
        // An empty adapter is installed right away, giving one placeholder page before any POI is
        // bound.
        setAdapter(new PoiImagePagerAdapter(this));
    }

    @Override
    public void bind(Venue venue, POI poi) {
        setAdapter(PoiImagePagerAdapter.create(this, poi));
    }

    private void setAdapter(PoiImagePagerAdapter adapter) {
        pager.setAdapter(adapter);
        // currentPage receives the URL count, not a position; with more than one page the label
        // starts at "1 of N", otherwise it is faded out.
        currentPage = PoiImagePagerAdapter.getUrls(adapter).size();
        if (currentPage > 1) {
            updateLabel(0, currentPage);
        } else {
            labelFader.hide();
        }
    }

    public int currentPage;

    private void updateLabel(int position, int total) {
        if (total > 1) {
            // position is zero-based, so position 2 of 5 is shown as 3 of 5.
            final String text = getResources().getString(R.string.ll_poi_photo_x_of_y, position + 1, total);
            pageLabel.setText(text);
            labelFader.show();
        }
    }

    private void applyTheme() {
        // the carousel background and the label on top of the picture
        this.pager.setBackgroundColor(theme.getPropertyAsColor("view.poi.carousel.color.background"));
        this.pager.invalidate();

        this.pageLabel.setTextColor(theme.getPropertyAsColor("view.poi.carousel.label.color.text"));
        // The label background is loaded as a GradientDrawable, recoloured from the theme and then
        // set, so the cast requires that resource to be a shape drawable.
        GradientDrawable background = (GradientDrawable) (getContext().getResources().getDrawable(R.drawable.poi_image_label_nackground));
        background.setColor(theme.getPropertyAsColor("view.poi.carousel.label.color.background"));
        this.pageLabel.setBackground(background);
        this.pageLabel.setTextSize(theme.getPropertyAsFloat("view.poi.carousel.label.font.size"));
        this.pageLabel.setTypeface(theme.getPropertyAsTypeface("view.poi.carousel.label.font.name"));
        this.pageLabel.invalidate();
    }

    @Subscribe
    public void onThemeEvent(ThemeHolder themeHolder) {
        this.theme = themeHolder.getTheme();
        applyTheme();
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        private PageChangeListener() {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Do nothing.
        }
        @Override
        public void onPageSelected(int position) {
            // Uses the stored count as the total, so the label follows each swipe.
            updateLabel(position, currentPage);
        }
        @Override
        public void onPageScrollStateChanged(int state) {
            // Do nothing.
        }
    }

    public static final class PoiImagePagerAdapter extends PagerAdapter {

        /**
         * A single empty URL used when a POI has no images, so the pager still shows one page, in
         * the error state.
         */
        public static final List<String> EMPTY_URLS;
        static {
            List<String> emptyList = new ArrayList<>(1);
            emptyList.add("");
            EMPTY_URLS = Collections.unmodifiableList(emptyList);
        }

        public final PoiImagesViewHolder owner;
        public final List<String> urls;
        public final LayoutInflater inflater;

        private PoiImagePagerAdapter(PoiImagesViewHolder owner) {
            this(owner, Collections.<String>emptyList());
        }

        public PoiImagePagerAdapter(PoiImagesViewHolder owner, List<String> urls) {
            this.owner = owner;
            // An empty list is swapped for the shared placeholder; other lists are wrapped
            // read-only by Collections.unmodifiableList, which wraps rather than copies.
            this.urls = urls.isEmpty() ? EMPTY_URLS : Collections.unmodifiableList(urls);
            this.inflater = LayoutInflater.from(owner.getContext());
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the holder as the page key, so a view matches when it is
            // that holder's root view.
            return object instanceof PoiImageViewHolder && ((PoiImageViewHolder) object).getView() == view;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final String url = urls.get(position);
            final View view = inflater.inflate(R.layout.ll_poi_view_image, container, false);
            // isFirst is true only for page 0 of a carousel with at least two URLs, so a single
            // image never starts the hint.
            final boolean isFirst = position == 0 && urls.size() > 1;
            final PoiImageViewHolder holder = new PoiImageViewHolder(owner, view, url, isFirst);

            // Loading starts as the page is created, before its view is added to the container.
            holder.loadImage(owner.getContext());

            container.addView(view);
            return holder;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Clears the page's own children and then detaches the page from the pager; keys that
            // are not holders are ignored.
            if (object instanceof PoiImageViewHolder) {
                PoiImageViewHolder holder = (PoiImageViewHolder) object;
                ((ViewGroup) holder.getView()).removeAllViews();
                container.removeView(holder.getView());
            }
        }

        public static PoiImagePagerAdapter create(PoiImagesViewHolder holder, POI poi) {
            return PoiImagePagerAdapter.createFor(holder, poi);
        }

        public static PoiImagePagerAdapter createFor(PoiImagesViewHolder holder, POI poi) {
            // The trimmed main image URL always comes first, followed by any additional URLs; for
            // example a main image with two extras gives three pages, and with no extras the
            // carousel has one page.
            List<String> additional = ViewUtils.emptyIfNull(poi.getAdditionalImageUrls());
            List<String> urls = new ArrayList<>(additional.size() + 1);
            String mainImageUrl = Images.getImageURL(poi.getImage());
            urls.add(ViewUtils.trimOrEmpty(mainImageUrl));
            urls.addAll(additional);
            return new PoiImagePagerAdapter(holder, urls);
        }

        public static List<String> getUrls(PoiImagePagerAdapter pagerAdapter){
            return pagerAdapter.urls;
        }
    }
}
