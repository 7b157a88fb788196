/*
 * Shows past orders parsed from a JSONArray, with a separate layout shown when the parsed list is
 * empty. The host stores orders and listeners first. onCreateView parses the orders through
 * OrderHistory.parseOrders, builds an OrdersHistoryAdapter from the listeners and flags set so
 * far, and attaches it. Later setOrders calls refresh that adapter in place. onDestroy releases
 * the expandable manager, the adapter and any wrapper adapters.
 */
package app.store;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.util.List;

import org.json.JSONArray;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

public class OrderHistoryFragment extends Fragment {

    public static final String EXPANDABLE_STATE_KEY = "RecyclerViewExpandableItemManager";

    /**
     * Last array passed to setOrders or setRawOrders. onCreateView parses whatever it holds at
     * that moment.
     */
    public JSONArray orders;

    public RecyclerViewExpandableItemManager expandManager;

    public boolean loading = false;

    /**
     * Has no initial value, so it is false until setEmptyState is called. It is passed to the
     * adapter when the adapter is created and on each setOrders refresh.
     */
    public boolean emptyState ;

    public RecyclerView recyclerView;

    public OrdersHistoryAdapter adapter;

    public RecyclerView.LayoutManager layoutManager;

    public RecyclerView.Adapter itemDecorator;

    public OrderHistoryAdapter.PositionListener positionListener;

    public OrderHistoryAdapter.DetailListener detailListener;

    public OrderHistoryAdapter.RatingListener ratingListener;

    public RelativeLayout emptyLayout;

    public Button retryButton;

    public Button emptyButton;

    public SelectListener selectListener;

    public static OrderHistoryFragment newInstance() {
        return new OrderHistoryFragment();
    }

    /**
     * Before onCreateView the adapter is null and the array is only stored for the first parse.
     * Afterwards the array is parsed again, the adapter is updated, and the empty layout is shown
     * only when the parsed list is empty.
     */
    public void setOrders(JSONArray orders) {
        this.orders = orders;

        if (adapter != null) {
            final List<Order> data = OrderHistory.parseOrders(orders);
            adapter.updateItems(data, emptyState);
            if (data.isEmpty()) {
                emptyLayout.setVisibility(RelativeLayout.VISIBLE);
            } else {
                emptyLayout.setVisibility(RelativeLayout.GONE);
            }
            // Rebinds all rows once the new data and the empty-layout state are in place.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores the array without touching an existing adapter, so the shown list stays as it is
     * until setOrders runs or a new view is created.
     */
    public void setRawOrders(JSONArray orders){
        this.orders=orders;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public OrderHistoryAdapter.RatingListener getOnItemClick() {
        return ratingListener;
    }

    public OrderHistoryAdapter.DetailListener getOnSwipe() {
        return detailListener;
    }

    public OrderHistoryAdapter.PositionListener getOnExpand() {
        return positionListener;
    }

    public boolean isLoading() { return this.loading; }

    public SelectListener getSelectListener() { return selectListener; }

    public boolean isEmptyState() {
        return this.emptyState;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View vg = inflater.inflate(AppResources.Layout.fragment_order_history_v3, container, false);

        // expandable item manager, restored from the saved state if there is one
        final Parcelable eimSavedState = (savedInstanceState != null) ? savedInstanceState.getParcelable(EXPANDABLE_STATE_KEY) : null;
        expandManager = new RecyclerViewExpandableItemManager(eimSavedState);

        emptyLayout = vg.findViewById(AppResources.Id.order_history_rlNoOrders);
        retryButton = vg.findViewById(AppResources.Id.order_history_btnNoOrders);

        recyclerView = vg.findViewById(AppResources.Id.order_history_recyclerview);
        // When this color is 0 the retry button keeps its layout background. Otherwise a
        // state-list background is built from the color and a darkened copy of it.
        if (StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor() != 0) {
            int pressedColor = ViewUtils.darkenColor(StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor());
            retryButton.setBackground(ViewUtils.createStateListDrawable(StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor(),
                StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor(),
                pressedColor,
                pressedColor,
                getResources().getColor(AppResources.Color2.grab_text_light_gray),
                getResources().getColor(AppResources.Color2.grab_text_light_gray),
                ViewUtils.dpToPxRounded(getActivity(), 3.0F), 0));
        }

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        final List<Order> data = OrderHistory.parseOrders(orders);
        // Only the empty case is handled here. When orders exist, the empty layout keeps whatever
        // visibility the inflated layout gave it.
        if (data.isEmpty()) {
            emptyLayout.setVisibility(RelativeLayout.VISIBLE);
        }

        // The adapter receives isLoading and emptyState as they are now. A later setLoading
        // changes only the field, not this adapter.
        adapter = new OrdersHistoryAdapter(getActivity(), data, ViewUtils.loadAirportMap(getContext()), isLoading(), emptyState);

        // Listeners stored before this point reach the adapter here. Of the setters, only
        // setOnItemClick also updates an existing adapter, so setOnExpand, setOnSwipe and
        // setSelectListener must be called before onCreateView to take effect.
        adapter.setRatingListener(ratingListener);
        adapter.setPositionListener(positionListener);
        adapter.setDetailListener(detailListener);
        adapter.setConfirmCallback(selectListener);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry button closes the host activity.
                getActivity().finish();
            }
        });
        return vg;
    }

    @Override
    public void onDestroy() {
        // Each field is released only if set and is then nulled, so a second call releases nothing
        // twice.
        if (expandManager != null) {
            expandManager.release();
            expandManager = null;
        }

        if (recyclerView != null) {
            // Clearing the animator and the adapter detaches the list from them before the
            // reference is dropped.
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        // A wrapper adapter chain stored here is released through WrapperAdapterUtils.releaseAll.
        if (itemDecorator != null) {
            WrapperAdapterUtils.releaseAll(itemDecorator);
            itemDecorator = null;
        }

        adapter = null;
        layoutManager = null;

        // super.onDestroy runs last, after the fragment's own managers and views are released.
        super.onDestroy();
    }

    /**
     * emptyButton is shown when emptyState is false and hidden when it is true. Without an
     * emptyButton only the flag changes, and the new value reaches an adapter only on the next
     * setOrders or onCreateView.
     */
    public void setEmptyState(boolean emptyState) {
        this.emptyState = emptyState;
        if (emptyButton != null) {
            if (!emptyState) {
                emptyButton.setVisibility(View.VISIBLE);
            } else {
                emptyButton.setVisibility(View.GONE);
            }
        }
    }

    public void setOnItemClick(OrderHistoryAdapter.RatingListener ratingListener) {
        this.ratingListener = ratingListener;
        if (adapter != null) {
            adapter.setRatingListener(ratingListener);
        }
    }

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setOnExpand(OrderHistoryAdapter.PositionListener positionListener) {
        this.positionListener = positionListener;
    }

    public void setOnSwipe(OrderHistoryAdapter.DetailListener detailListener) {
        this.detailListener = detailListener;
    }

    /**
     * Handed to the adapter as its confirm callback; it receives a single boolean.
     */
    public interface SelectListener {
        void onSelect(boolean selected);
    }

}
