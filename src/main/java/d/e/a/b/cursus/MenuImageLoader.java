/*
 * Shows a menu image in an ImageView, taking it from the disk cache when present and otherwise
 * downloading it through a Volley request queue. The constructor does all the work. A cache hit is
 * applied at once. A miss queues an ImageRequest whose listener caches and applies the bitmap only
 * if the view still carries a tag equal to requestTag.
 */
package d.e.a.b.cursus;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.store.WebServiceRequest;
import store.ui.DiskBitmapCache;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import java.lang.ref.WeakReference;

public class MenuImageLoader {

    /**
     * Held weakly so that a pending download does not keep a discarded view alive; the listener
     * calls get() and skips the work if the view is gone.
     */
    public final WeakReference<ImageView> imageViewRef;
    public final int requestTag;

    public MenuImageLoader(RequestQueue requestQueue, final DiskBitmapCache cache, ImageView imageView,
            final String imageUrl, final int requestTag) {
        this.imageViewRef = new WeakReference<>(imageView);
        this.requestTag = requestTag;

        // The relative image name is the cache key, and the same name later builds the download
        // URL.
        final Bitmap bitmap = cache.getBitmap(imageUrl);

        if(bitmap != null) {
            applyBitmap(imageView, bitmap);
            return;
        }

        // The base web URL is followed by a fixed folder and the image name, so imageUrl must be a
        // name relative to that folder, not a full address.
        final String url = WebServiceRequest.getWebUrl() + "CursusMenuImages/" + imageUrl;

        // Max width and height of 0 let Volley decode the image at its full size.
        ImageRequest imageRequest = new ImageRequest(
                url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(final Bitmap response) {
                        if (imageViewRef == null) {
                            return;
                        }

                        ImageView imageView = imageViewRef.get();

                        // only apply the image if the view was not reused for another request
                        if (imageView != null && response != null &&
                                (int)imageView.getTag() == requestTag) {
                            // The bitmap is saved only when it is also applied. A response for a
                            // view that was reused for another request is therefore neither shown
                            // nor cached.
                            cache.saveBitmap(imageUrl, response);

                            applyBitmap(imageView, response);
                        }
                    }
                }, 0, 0, null,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                });

        requestQueue.add(imageRequest);
    }

    private void applyBitmap(ImageView imageView, final Bitmap bitmap) {
        // A recycled bitmap cannot be drawn, so it is skipped and the view keeps its previous
        // content.
        if (!bitmap.isRecycled()) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageBitmap(bitmap);
        }
    }
}
