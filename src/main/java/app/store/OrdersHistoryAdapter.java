/*
 * Supplies the order history list to a RecyclerView as order rows followed by an optional "show
 * more" footer. buildItems turns the orders into OrderPosition entries, and getItemViewType,
 * onCreateViewHolder and onBindViewHolder all branch on the type stored in each entry. Per-airport
 * settings in ordersByKey decide whether an order can be cancelled and which note it shows.
 * cancelOrder asks the server to cancel, then removes the row and notifies the position listener
 * only when the reply holds no exception.
 */
package app.store;

import app.analytics.AnalyticsTracker;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrdersHistoryAdapter extends OrderHistoryAdapter
{
  public static final int VIEW_TYPE_MORE = 0;
  public static final int VIEW_TYPE_ORDER = 1;
  /**
   * The map is keyed by upper-case airport ident, because both lookups below upper-case the
   * order's ident before reading it.
   */
  public Map<String, AirportInfo> ordersByKey;
  public List<OrderHistoryAdapter.OrderPosition> items;
  public static final String TAG = "OrdersHistoryAdapter";

  public OrdersHistoryAdapter(Context context, List<Order> orders, Map<String, AirportInfo> orderTypesByKey, boolean isCancellable, boolean fullyLoaded) {
    super(context, isCancellable);
    // The item list is built before the map is stored. Row types therefore never depend on the
    // airport settings.
    items = buildItems(orders, fullyLoaded);
    ordersByKey = orderTypesByKey;
  }

  /**
   * Rebuilds the rows using the same rules as the constructor and keeps ordersByKey unchanged.
   */
  public void updateItems(List<Order> orders, boolean fullyLoaded) {
    items = buildItems(orders, fullyLoaded);
  }

  @Override
  public boolean isCancellable(Order order) {
    // An order's ident of "jfk" is looked up as "JFK". An empty ident, a null map or a missing key
    // returns false.
    if (!StringUtils.isEmpty(order.getAirportIdent()) && ordersByKey != null && ordersByKey.containsKey(order.getAirportIdent().toUpperCase())) {
      return ordersByKey.get(order.getAirportIdent().toUpperCase()).cancellable;
    }
    return false;
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public int getItemViewType(int position) {
    // This value is compared against VIEW_TYPE_ORDER and VIEW_TYPE_MORE, the types buildItems
    // gives each OrderPosition.
    return items.get(position).getPosition();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder.getItemViewType() == VIEW_TYPE_ORDER) {
      OrderPosition orderPosition = items.get(position);
      Order value = orderPosition.getOrder();
      OrderHistoryViewHolder order = (OrderHistoryViewHolder) holder;
      bindOrder(order, value);
    } else if (holder.getItemViewType() == VIEW_TYPE_MORE) {
      ShowMoreViewHolder c = (ShowMoreViewHolder) holder;
      bindShowMore(c, position);
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView;
    RecyclerView.ViewHolder viewHolder;
    // Any viewType other than VIEW_TYPE_ORDER gets the footer layout.
    if (viewType == VIEW_TYPE_ORDER) {
      // Create a new view
      itemView = inflater.inflate(R.layout.order_history_v3, parent, false);
      viewHolder = new OrderHistoryViewHolder(itemView, context);
    } else {
      //load the view which load more orders
      itemView = inflater.inflate(R.layout.order_history_more_orders, parent, false);
      viewHolder = new ShowMoreViewHolder(itemView);
    }

    return viewHolder;
  }

  private void bindShowMore(ShowMoreViewHolder holder, int position) {
    holder.showMoreButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (confirmCallback != null) {
          // The footer button sends false through confirmCallback, which the parent class holds.
          confirmCallback.onSelect(false);
        }
      }
    });
  }

  @Override
  public void cancelOrder(String orderKey, final int position) {
    try {
      AnalyticsTracker tracker = new AnalyticsTracker();
      // Any exception from analytics tracking is swallowed, so a tracking failure never stops the
      // cancel request.
      tracker.trackEvent((FragmentActivity) context, "49", "");
    } catch (Exception e) {}
    new OrderApi().cancelHoldOrder(StoreSdk.getInstance().getActivity(), StoreSdk.getOrderProvider().getDisplayName(context), orderKey, true, new Callback<Result<JSONObject>>() {
      @Override
      public void accept(Result<JSONObject> result) {
        if (result.exception == null) {
          String exceptionPrefix = "{\"exception";
          try {
            // A reply message that begins with {"exception counts as a server-side refusal. Its
            // text comes from the "exception" field of the data.
            if (result.message.startsWith(exceptionPrefix)) {
              String errorMessage = result.data.getString("exception");
              showAlert(errorMessage);
            } else {
              // The row is removed from the list before notifyItemRemoved, so the adapter's count
              // already matches when the RecyclerView animates the removal. It uses the position
              // captured when cancelOrder was called.
              getItems(OrdersHistoryAdapter.this).remove(position);
              notifyItemRemoved(position);

              if (getPositionListener() != null) {
                getPositionListener().onPosition(position);
              }
            }
          } catch (JSONException ex) {
            // If the exception field cannot be read, a generic failure alert is shown in place of
            // the server's text.
            showAlert(context.getString(R.string.failed_to_cancel_order));
          }
        } else {
          showAlert(context.getString(R.string.failed_to_cancel_order));
        }
      }
    });
  }

  public List<OrderPosition> buildItems(List<Order> orders, boolean fullyLoaded) {
    List<OrderPosition> items = new ArrayList<>();
    for (Order order : orders) {
      items.add(new OrderPosition(order, VIEW_TYPE_ORDER));
    }
    // A list with three orders that is not fully loaded yields four entries, and the last one has
    // a null order. With fullyLoaded set, it yields exactly three.
    if (!fullyLoaded) {
      items.add(new OrderPosition(null, VIEW_TYPE_MORE));
    }
    return items;
  }

  @Override
  public String getOrderNote(Order order) {
    // Uses the same upper-case lookup as isCancellable. It returns the airport's euVATDisclaimer,
    // or an empty string when there is no match.
    if (!StringUtils.isEmpty(order.getAirportIdent()) && ordersByKey != null && ordersByKey.containsKey(order.getAirportIdent().toUpperCase())) {
      return ordersByKey.get(order.getAirportIdent().toUpperCase()).euVATDisclaimer;
    }
    return "";
  }

  public static List<OrderHistoryAdapter.OrderPosition> getItems(OrdersHistoryAdapter adapter) {
    return adapter.items;
  }
  /**
   * View holder for the footer view that holds the show/load more button.
   */
  public class ShowMoreViewHolder extends RecyclerView.ViewHolder {
    public Button showMoreButton;


    public ShowMoreViewHolder(View itemView) {
      super(itemView);
      showMoreButton = (Button) itemView.findViewById(R.id.order_history_show_more_button);
    }
  }
}
