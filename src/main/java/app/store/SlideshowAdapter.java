/*
 * Shows a product's image URLs as a list of image views, loading each one through the SDK's shared
 * Volley ImageLoader. The item count and positions come straight from slides.images. Each holder
 * tags its view with the position it was last bound to, so a late image for an earlier position is
 * dropped instead of shown in a reused view.
 */
package app.store;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * Adapter for RecyclerView that displays the images for a slide show.
 */
public class SlideshowAdapter extends RecyclerView.Adapter<SlideshowAdapter.SlideshowImageHolder> {
    public LayoutInflater inflater;
    public Product slides;
    public Resources resources;

    /**
     * Static accessor used by the image listener to reach the adapter's resources when it builds
     * the drawable.
     */
    public static Resources getResources(SlideshowAdapter slideshowAdapter) {
        return slideshowAdapter.resources;
    }

    /**
     * Holder class for images in the slide show.
     */
    public class SlideshowImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imageView;

        public SlideshowImageHolder(View itemView) {
            super(itemView);
            this.itemView.setOnClickListener(this);
            imageView = (ImageView) itemView;
        }

        @Override
        public void onClick(View v) {

        }

        /**
         * An empty URL returns before tagging or loading, so the view keeps whatever it showed
         * before.
         */
        public void bindImage(String url, final int index) {
            if (StringUtils.isEmpty(url)) {
                return;
            }
            imageView.setTag(index);
            // The listener holds the view weakly, so a pending load does not keep a discarded view
            // alive.
            final WeakReference<ImageView> imageRef = new WeakReference<ImageView>(imageView);
            StoreSdk.getInstance().getImageLoader().get(url, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer imageResult, boolean wasImmediate) {
                    // For example, a holder bound to position 2 is rebound to 5 before image 2
                    // arrives. The tag is now 5, so the image for 2 is ignored.
                    if (imageRef.get() == null || !Integer.valueOf(index).equals(imageRef.get().getTag())) {
                        return;
                    }
                    // Only a non-null getBitmap() replaces the image.
                    if (imageResult.getBitmap() != null) {
                        BitmapDrawable drawable = new BitmapDrawable(SlideshowAdapter.getResources(SlideshowAdapter.this), imageResult.getBitmap());
                        imageRef.get().setImageDrawable(drawable);
                    }
                }
            });
        }
    }

    /**
     * product must have a non-null images list, because the count and binding read it directly.
     */
    public SlideshowAdapter(Context context, Product product) {
        this.slides = product;
        this.inflater = LayoutInflater.from(context);
        this.resources = context.getResources();
    }

    @Override
    public SlideshowImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(AppResources.Layout.retail_shopping_slideshow_image, parent, false);
        SlideshowImageHolder vh = new SlideshowImageHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(SlideshowImageHolder holder, int position) {
        // position indexes slides.images directly, so the list must not change without notifying
        // the adapter.
        holder.bindImage(slides.images.get(position), position);
    }

    @Override
    public int getItemCount() {
        return slides.images.size();
    }
}
