/*
 * A RecyclerView adapter for products. When any product is flagged featured, position 0 is one row
 * holding a horizontal nested list of those products, and each later position is one regular
 * product. Clicking a regular row reports that product's index in the full items list to a
 * GridProductFragment held by a weak reference. setActivity must therefore be called before any
 * row is clicked. Thumbnails load asynchronously through the SDK's image loader, and each reply is
 * checked against the product the holder currently shows.
 */
package app.store;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welsanix.sky.grabsdk.StyledTextView;
import com.welsanix.sky.grabsdk.commonclasses.CursusSmoothScroller;

import app.cursus.data.format.CurrencyFormatter;
import store.ui.StoreTabStyler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.OrderViewHolder>  {

    public LayoutInflater inflater;
    /**
     * Full copy in the caller's order, featured products included; indices sent to onItemRemoved
     * refer to this list, not to adapter positions.
     */
    public List<Product> items;
    public List<Product> featuredItems;
    public List<Product> regularItems;
    public StoreTabStyler styler;
    public Context context;
    public BaseListFragment listener;

    public final int featuredViewType = 1;
    public final int itemViewType = 2;
    public WeakReference<GridProductFragment> listenerRef;

    public OrderListAdapter(Context context, StoreTabStyler styler, List<Product> items) {

        // Copies are taken, so later changes to the caller's list don't affect what this adapter
        // shows.
        this.items = new ArrayList<>(items);
        this.regularItems = new ArrayList<>(items);

        this.featuredItems = new LinkedList<>();
        for (Product product:
                this.regularItems) {
            if (product.featured) {
                this.featuredItems.add(product);
            }
        }
        // removeAll compares with equals, leaving only non-featured products in their original
        // order.
        this.regularItems.removeAll(this.featuredItems);
        int featuredCount = this.featuredItems.size();
        int regularCount = this.regularItems.size();
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.styler = styler;
    }

    public void removeItem(Product item){
        String name = item.getName();
        // listenerRef is only set by setActivity; if that was never called, this dereference
        // throws.
        if (listenerRef.get() != null && this.items.size() > 0){
            GridProductFragment weakListener = listenerRef.get();
            // For items R1, F, R2 with F featured, adapter position 1 shows R1 and reports index
            // 0, while R2 at position 2 reports 2.
            int pos = this.items.indexOf(item);
            if (pos != -1) {
                weakListener.onItemRemoved(pos);
            }
        }
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only view types 1 and 2 come from getItemViewType, so the null case is not reached
        // through it.
        View view = null;
        if (viewType == featuredViewType) {
            view = inflater.inflate(AppResources.Layout.retail_store_featured_items_list, parent, false);
        } else if (viewType == itemViewType) {
            view = inflater.inflate(AppResources.Layout.retail_inventory_item_cell, parent, false);
        }

        return new OrderViewHolder(view, viewType);
    }

    @Override
    public int getItemCount() {
        // One extra row when featured products exist; for example 2 featured and 5 regular give 6.
        return regularItems.size() + (featuredItems.size() > 0 ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 && featuredItems.size() > 0 ? featuredViewType : itemViewType;
    }



    @Override
    public void onBindViewHolder(final OrderViewHolder holder, int position) {
        if (position == 0 && featuredItems.size() > 0) {
            // A new nested adapter and layout manager are built on every bind of position 0, with
            // this adapter set as its click target.
            FeaturedStoreAdapter adapter = new FeaturedStoreAdapter(context, holder.featuredList, featuredItems);
            adapter.storeClickListener = this;
            holder.featuredList.setAdapter(adapter);
            holder.featuredList.setLayoutManager(new CursusSmoothScroller(context, LinearLayoutManager.HORIZONTAL, false));
        } else {
            // Shifts the position past the featured row; with featured products present, position
            // 3 binds regularItems[2].
            holder.bind(regularItems.get(position - (featuredItems.size() > 0 ? 1 : 0)));
        }
    }

    public void setListener(BaseListFragment listener) {
        this.listener = listener;
    }

    public void setActivity(GridProductFragment activity) {
        this.listenerRef = new WeakReference<GridProductFragment>(activity);
    }

    @android.support.annotation.UiThread
    private void refresh() {
        notifyDataSetChanged();
    }

    /**
     * One holder class serves both layouts, so views missing from the inflated layout come back
     * null from findViewById. Featured rows only use featuredList, and item rows use the rest.
     */
    public class OrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public RecyclerView featuredList;
        public ImageView thumbnail;
        public StyledTextView noImageLabel;
        public StyledTextView nameView;
        public ImageView taxFreeIcon;
        public StyledTextView priceView;
        public Product item;

        public int viewType;


        public OrderViewHolder(View view, int viewType) {
            super(view);
            this.viewType = viewType;

            this.featuredList = (RecyclerView) view.findViewById(AppResources.Id.retail_store_featured_items_list);

            this.thumbnail = (ImageView) view.findViewById(AppResources.Id.retail_inventory_item_cell_thumbnail);
            this.noImageLabel = (StyledTextView) view.findViewById(AppResources.Id.retail_inventory_item_cell_no_image);
            this.nameView = (StyledTextView) view.findViewById(AppResources.Id.retail_inventory_item_cell_name);
            this.taxFreeIcon = (ImageView) view.findViewById(AppResources.Id.retail_inventory_item_cell_taxfree);
            this.priceView = (StyledTextView) view.findViewById(AppResources.Id.retail_inventory_item_cell_price);

            // Only regular rows get the click listener; the featured row handles its own clicks
            // through the nested adapter.
            if (viewType == itemViewType){
                view.setOnClickListener(this);
            }
        }

        public void bind(Product item){
            this.item = item;

            // Holders are recycled, so the previous product's image is cleared and the no-image
            // label shown before the new load starts.
            this.noImageLabel.setVisibility(View.VISIBLE);
            this.thumbnail.setImageDrawable(null);

            String imageUrl = item.getFirstImage();
            if (imageUrl != null) {
                final Resources resources = context.getResources();
                final WeakReference<ImageView> thumbRef = new WeakReference<>(this.thumbnail);
                final Product boundItem = item;
                if(!StringUtils.isNullOrEmpty(imageUrl))
                {
                    // Spaces are encoded as %20 so URLs with spaces can still be requested.
                    imageUrl = imageUrl.replace(" ", "%20");
                    StoreSdk.getInstance().getImageLoader().get(imageUrl, new com.android.volley.toolbox.ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer result, boolean cached) {
                            // The weak reference avoids keeping the view alive, and the item check
                            // drops a late reply after the holder has been rebound to another
                            // product.
                            if (thumbRef.get() != null && result.getBitmap() != null && OrderViewHolder.this.item == boundItem) {
                                BitmapDrawable drawable = new BitmapDrawable(resources, result.getBitmap());
                                thumbRef.get().setImageDrawable(drawable);
                                noImageLabel.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onErrorResponse(com.android.volley.VolleyError error) {
                            // on failure the no-image label stays visible
                        }
                    });
                }
            }

            this.taxFreeIcon.setVisibility(item.taxFree ? View.VISIBLE : View.GONE);

            this.nameView.setText(item.getName());
            // subCost is formatted with the airport's currency symbol.
            this.priceView.setText(CurrencyFormatter.formatCurrency(item.subCost, AirportUtils.getCurrencySymbol()));

        }

        @Override
        public void onClick(View v) {
            if (item != null) {
                removeItem(item);
            }
        }
    }
}
