/*
 * Shows featured stores as a row of image cards in a RecyclerView. onCreateViewHolder inflates
 * each card, and onBindViewHolder passes the Product to the holder's bindStore before sizing and
 * spacing the card from the RecyclerView's current width. bindStore loads the store's first image
 * through the StoreSdk Volley image loader. It keys the ImageView tag to the store so that results
 * arriving after the view has been rebound are dropped. A click on a card passes its store to
 * storeClickListener.removeItem when a listener has been assigned.
 */
package app.store;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class FeaturedStoreAdapter extends RecyclerView.Adapter<FeaturedStoreAdapter.FeaturedStoreViewHolder>
{
    public Context context;
    public List<Product> stores;
    public RecyclerView recyclerView;
    public LayoutInflater inflater;
    public OrderListAdapter storeClickListener;

    /**
     * Base gap in dp: the first and last cards get three times this on their outer side, and every
     * card is six times this narrower than the list.
     */
    public final int spacingDp = 10;

    public FeaturedStoreAdapter(Context context, RecyclerView recyclerView, List<Product> stores)
    {
        // The list is copied, so later changes to the caller's list are not seen by this adapter.
        this.stores = new ArrayList<>(stores);
        this.context = context;
        this.recyclerView = recyclerView;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount()
    {
        return stores.size();
    }

    @Override
    public void onBindViewHolder(FeaturedStoreAdapter.FeaturedStoreViewHolder holder, int position)
    {
        holder.bindStore(stores.get(position));

        // The cast holds because RecyclerView gives its children RecyclerView.LayoutParams, which
        // extends MarginLayoutParams.
        ViewGroup.MarginLayoutParams vgLayoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();

        int pxLeftMargin = 0;
        int pxRightMargin = 0;
        int marginDp = dpToPx(spacingDp);

        // First and last items may both apply when there is a single item
        if (position == 0)
        {
            pxLeftMargin = marginDp * 3;
        }
        if (position == stores.size()-1)
        {
            pxRightMargin = marginDp * 3;
        }
        // Middle positions get both margins set back to zero, so a recycled holder does not keep
        // the outer margin it had as a first or last card.
        vgLayoutParams.setMargins(pxLeftMargin, 0, pxRightMargin, 0);

        // Example: at density 2.0 the 10dp step is 20px, so in a 1080px list each card is 1080 -
        // 120 = 960px wide, with 60px before the first card and 60px after the last. Before
        // layout, getWidth() returns 0.
        vgLayoutParams.width = recyclerView.getWidth() - (marginDp * 6);

        holder.itemView.setLayoutParams(vgLayoutParams);
    }

    @Override
    public FeaturedStoreAdapter.FeaturedStoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view;

        view = inflater.inflate(AppResources.Layout.retail_store_featured_item, parent, false);

        return new FeaturedStoreViewHolder(view);
    }

    /**
     * Scales by the display density and truncates with the int cast, so 10dp at density 1.5 gives
     * 15px.
     */
    private int dpToPx(float spacingDp)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                spacingDp,
                context.getResources().getDisplayMetrics());
    }

    public class FeaturedStoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public ImageView imageView;
        public Product store;

        public FeaturedStoreViewHolder(View v)
        {
            super(v);
            imageView = (ImageView) v.findViewById(AppResources.Id.retail_store_feature_item_imageview);

            v.setOnClickListener(this);
        }

        public void bindStore(Product store)
        {
            this.store = store;
            // The id goes into the ImageView tag so the asynchronous callback below can tell
            // whether this view has since been rebound to another store.
            final Object storeId = store.getInventoryItemId();
            imageView.setTag(storeId);

            final Resources resources = context.getResources();

            String imageUrl = store.getFirstImage();

            // With an empty URL no request is made and the ImageView keeps its current drawable.
            if (!StringUtils.isEmpty(imageUrl))
            {
                StoreSdk.getInstance().getImageLoader().get(imageUrl, new com.android.volley.toolbox.ImageLoader.ImageListener()
                {
                    @Override
                    public void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer result, boolean wasLoadedFromCache)
                    {
                        // The image is replaced only when result.getBitmap() is non-null and the view
                        // still shows this store. Errors are ignored and leave the current image in place.
                        if (result.getBitmap() != null && storeId.equals(imageView.getTag()))
                        {
                            BitmapDrawable d = new BitmapDrawable(resources, result.getBitmap());
                            imageView.setImageDrawable(d);
                        }
                    }

                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error)
                    {
                    }
                });
            }
        }

        @Override
        public void onClick(View view)
        {
            // A click before bindStore has run, or with no listener set, does nothing.
            if (store != null && storeClickListener != null)
            {
                storeClickListener.removeItem(store);
            }
        }
    }
}
