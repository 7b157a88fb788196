/*
 * Shows the fragment's product JSON as a grid. loadProducts turns each productArray entry into a
 * Product, passes the list to setItems and hands it to an OrderListAdapter. hasFeatured scans a
 * parsed list so the layout manager can widen the first cell. The nested layout manager uses two
 * columns and replaces smooth scrolling with a scroller that brings the target item to the top of
 * the list.
 */
package app.store;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GridProductFragment extends BaseListFragment {
    public OrderListAdapter productAdapter;


    /**
     * Reparses productArray through loadProducts, which also calls setItems again. Returns true as
     * soon as any product is featured; an empty array gives false.
     */
    private boolean hasFeatured()
    {
        // The cast holds because loadProducts fills its list only with Product instances.
        List<Product> mList = (List<Product>) loadProducts();

        for(Product product : mList)
        {
            if(product.featured)
                return true;
        }
        return false;
    }

    @Override
    public BaseListFragment createFragment(int viewType, String title, String imageUrl, String imageCode) {
        // Returns a new instance set up with the given arguments. This fragment itself is not
        // changed.
        BaseListFragment fragment = new GridProductFragment();
        fragment.setup(viewType, title, imageUrl, imageCode);
        return fragment;
    }

    @Override
    public List<? extends InventoryItem2> loadProducts() {
        ArrayList<InventoryItem2> products = new ArrayList<InventoryItem2>();
        // An entry whose parse throws JSONException is logged and left out, so the result can be
        // shorter than productArray. The products that remain keep the array's order.
        for (int i = 0; i < productArray.length(); i++) {
            Product product = new Product();
            try {
                product.parseJson(productArray.optJSONObject(i), this.inventoryJson);
                products.add(product);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        setItems(products);
        return products;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // This list and the one hasFeatured builds below come from separate parses of
        // productArray, so the adapter and the layout manager hold different Product objects.
        productAdapter = new OrderListAdapter(getActivity(), this.tabStyler, (List<Product>) loadProducts());
        productAdapter.setListener(GridProductFragment.this);
        productAdapter.setActivity(this);
        recyclerView.setAdapter(productAdapter);
        // hasFeatured is evaluated once here, so later setProducts calls do not change whether the
        // first cell spans two columns.
        recyclerView.setLayoutManager(new ScrollingGridLayoutManager(hasFeatured()));
        return view;
    }

    @Override
    public void setProducts(JSONArray products) {
        super.setProducts(products);
    }

    @Override
    public void onItemSelected(InventoryItem2 product, boolean favorite) {

    }

    @Override
    public int getSpanSize(int position) {
        return position;
    }


    public class ScrollingGridLayoutManager extends GridLayoutManager {

        public ScrollingGridLayoutManager(boolean hasFeatured) {
            // Two columns. The span of each position comes from the lookup set below.
            super(GridProductFragment.this.getActivity(), 2);
            final boolean mHasFeatured = hasFeatured;
            // a featured first item spans both columns
            setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                @Override
                public int getSpanSize(int position) {
                    // mHasFeatured is true when any product is featured, not only the first. In
                    // that case position 0 returns 2; every other position returns 1.
                    if(position == 0 && mHasFeatured) {
                        return 2;
                    } else {
                        return 1;
                    }
                }
            });
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            // Each smooth scroll gets a new TopSmoothScroller aimed at the requested position.
            RecyclerView.SmoothScroller smoothScroller = new TopSmoothScroller(recyclerView.getContext());
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }

        public class TopSmoothScroller extends android.support.v7.widget.LinearSmoothScroller {

            public TopSmoothScroller(Context context) {
                super(context);
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Delegates to the enclosing GridLayoutManager, which gives the direction from the
                // current children toward targetPosition.
                return ScrollingGridLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            public int getVerticalSnapPreference(){
                // -1 is LinearSmoothScroller.SNAP_TO_START, so the target's top edge is aligned
                // with the top of the RecyclerView.
                return -1;
            }
        }
    }
}
