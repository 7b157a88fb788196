/*
 * Turns one order and its state snapshot into a RecyclerView list of cards. Position 0 is always a
 * header, chosen by status: a pending header or a thank-you banner. Each later position maps one
 * entry of the order's card display list to a view type. onCreateViewHolder inflates a holder per
 * type and does one-time styling and listener wiring; onBindViewHolder then sends each holder to a
 * bind method that fills text, colors and visibility from the shared order and orderState fields
 * and from the StoreSdk style overrides. The map card loads a page into a web view and, when the
 * page finishes, scrolls it using a width reported back through a JavaScript bridge. Cancelling
 * calls the order API and answers through the position listener or an alert.
 */
package app.store;

import app.analytics.AnalyticsTracker;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsanix.sky.grabsdk.CustomWebView;
import com.welsanix.sky.grabsdk.StyledTextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OrderHistoryAdapter for a single order.
 * Adds support for:
 * - Thank you/Pending header/Rating/Prep/MessageView/Order/Help/Map/Promotion
 */

public class OrderHistoryAdapter2 extends OrderHistoryAdapter {

    /**
     * View-type ids that getItemViewType returns and that both onCreateViewHolder and
     * onBindViewHolder switch on. They must stay distinct from each other and from -1, which
     * getItemViewType returns for unmapped cards.
     */
    public final static int VIEW_TYPE_THANK_YOU = 0;
    public final static int VIEW_TYPE_PREP = 1;
    public final static int VIEW_TYPE_MESSAGE = 2;
    public final static int VIEW_TYPE_ORDER_CARD = 3;
    public final static int VIEW_TYPE_HELP = 4;
    public final static int VIEW_TYPE_RATING = 5;
    public final static int VIEW_TYPE_MAP = 6;
    public final static int VIEW_TYPE_PROMOTION = 7;
    public final static int VIEW_TYPE_PENDING_HEADER = 8;

    /**
     * Read by getItemCount, getItemViewType and every bind method. It must be non-null before the
     * list first lays out.
     */
    public Order order;
    /**
     * Supplies the cancellable flag and the VAT disclaimer. It must be non-null whenever
     * isCancellable or getOrderNote runs.
     */
    public AirportInfo orderState;

    /**
     * showMessage is only passed to the superclass. The order and state are kept as-is for the
     * bind methods.
     */
    public OrderHistoryAdapter2(Context context, Order order, AirportInfo orderState, boolean showMessage) {
        super(context, showMessage);
        this.order = order;
        this.orderState = orderState;
    }

    /**
     * Both fields are swapped before the refresh so that every row sees the same snapshot. A full
     * notifyDataSetChanged is needed because the row count, the row-0 header type and the type of
     * the activeOrderStatus card can all change with status.
     */
    public void update(Order order, AirportInfo orderState) {
        this.order = order;
        this.orderState = orderState;
        this.notifyDataSetChanged();
    }

    @Override
    public boolean isCancellable(Order order) {
        // The order argument is ignored. The answer comes only from the shared orderState
        // snapshot.
        return Boolean.valueOf(orderState.cancellable);
    }

    @Override
    public int getItemCount() {
        // One extra row for the header at position 0. For example, a display list of
        // [activeOrderStatus, storeMap, help] gives 4 rows, and positions 1 to 3 read list indexes
        // 0 to 2.
        return order.getCardDisplayOrder().size() + 1; //Note: 1 = Thank-you view, Pending view
    }

    @Override
    public int getItemViewType(int position) {
        // The header type depends only on status. Pending gets the pending header; every other
        // status, including Cancelled, gets the thank-you holder, whose bind may hide its labels.
        if (position == 0) {
            //NOTE: Pending header (status == pending)
            if (order.getStatus() == Order.OrderState.Pending) return VIEW_TYPE_PENDING_HEADER;

            //Thank-you header for all other states
            else return VIEW_TYPE_THANK_YOU;
        }

        // Subtracting 1 skips the header row, so position 3 reads list index 2.
        switch (order.getCardDisplayOrder().get(position - 1)) {
            case activeOrderStatus:
                // While the order is pending, the active-status slot shows an order card instead
                // of the prep timeline. If the list also holds orderDetail, a pending order
                // therefore shows two order cards.
                if (order.getStatus() == Order.OrderState.Pending) return VIEW_TYPE_ORDER_CARD;
                else return VIEW_TYPE_PREP;
            case storeMap:
                return VIEW_TYPE_MAP;
            case grabMessage:
                return VIEW_TYPE_MESSAGE;
            case orderDetail:
                return VIEW_TYPE_ORDER_CARD;
            case help:
                return VIEW_TYPE_HELP;
            case promotion:
                return VIEW_TYPE_PROMOTION;
            case rating:
                return VIEW_TYPE_RATING;
            default:
                break;
        }
        // Card kinds not listed above fall through to -1, which matches no case in
        // onCreateViewHolder or onBindViewHolder.
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null unless one of the cases below assigns it.
        RecyclerView.ViewHolder viewHolder = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case VIEW_TYPE_ORDER_CARD:
                // The order card reuses the superclass holder with the v3 layout. styleOrderCard
                // adjusts it once here, not per bind, so a recycled holder keeps that styling.
                viewHolder = new OrderHistoryViewHolder(inflater.inflate(AppResources.Layout.order_history_v3, parent, false), context);
                styleOrderCard((OrderHistoryViewHolder) viewHolder);
                break;
            case VIEW_TYPE_THANK_YOU:
                viewHolder = new ThankYouViewHolder(inflater.inflate(AppResources.Layout.orderhistory_snackbar_thankyou, parent, false));
                break;
            case VIEW_TYPE_PREP:
                viewHolder = new PrepViewHolder(inflater.inflate(AppResources.Layout.orderhistory_snackbar_prep_view, parent, false));
                break;
            case VIEW_TYPE_MESSAGE:
                viewHolder = new MessageViewHolder(inflater.inflate(AppResources.Layout.orderhistory_snackbar_msg_view, parent, false));
                break;
            case VIEW_TYPE_HELP:
                viewHolder = new HelpViewHolder(inflater.inflate(AppResources.Layout.orderhistory_snackbar_help_view, parent, false));
                // Help and promotion clicks need no order data, so they are wired once at creation
                // rather than on every bind.
                setHelpClickListener((HelpViewHolder) viewHolder);
                break;
            case VIEW_TYPE_PROMOTION:
                viewHolder = new PromotionViewHolder(inflater.inflate(AppResources.Layout.orderhistory_snackbar_promotion_view, parent, false));
                setPromotionClickListener((PromotionViewHolder) viewHolder);
                break;
            case VIEW_TYPE_RATING:
                viewHolder = new RatingViewHolder(inflater.inflate(AppResources.Layout.orderhistory_snackbar_rating_view, parent, false));
                break;
            case VIEW_TYPE_MAP:
                viewHolder = new MapViewHolder(inflater.inflate(AppResources.Layout.orderhistory_snackbar_map_view, parent, false));
                // Web view settings, the bridge and the page-finished client are installed once
                // per holder; bindMap only loads URLs.
                setupMap((MapViewHolder) viewHolder);
                break;
            case VIEW_TYPE_PENDING_HEADER:
                viewHolder = new PendingHeaderViewHolder(inflater.inflate(AppResources.Layout.orderhistory_snackbar_pending_header, parent, false));
                break;

        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch uses the type the holder was created with, so each cast below matches the class
        // built in onCreateViewHolder.
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_ORDER_CARD:
                // Every bind reads the adapter's current order field, which update() replaces.
                bindOrder((OrderHistoryViewHolder) holder, order);
                break;
            case VIEW_TYPE_THANK_YOU:
                bindThankYou((ThankYouViewHolder) holder, order);
                break;
            case VIEW_TYPE_PREP:
                bindPrepView((PrepViewHolder) holder, order);
                break;
            case VIEW_TYPE_MESSAGE:
                bindMessage((MessageViewHolder) holder, order);
                break;
            case VIEW_TYPE_HELP:
                bindHelp((HelpViewHolder) holder, order);
                break;
            case VIEW_TYPE_MAP:
                bindMap((MapViewHolder) holder, order);
                break;
            case VIEW_TYPE_RATING:
                bindRating((RatingViewHolder) holder, order);
                break;
            case VIEW_TYPE_PROMOTION:
                bindPromotion((PromotionViewHolder) holder, order);
                break;
            case VIEW_TYPE_PENDING_HEADER:
                bindPendingHeader((PendingHeaderViewHolder) holder, order);
                break;

        }

    }


    /**
     * Sets label visibility per status and recolors the label, sublabel and left icon when a style
     * override exists. A style value of 0 means no override, so the layout colors stay.
     */
    private void bindThankYou(ThankYouViewHolder holder, Order order) {

        switch (order.getStatus()) {
            case Cancelled:
                // Cancelled orders show no thank-you text, leaving the header row empty.
                holder.thankYouLabel.setVisibility(View.GONE);
                holder.thankYouSublabel.setVisibility(View.GONE);
                break;
            case Pending:
                holder.thankYouLabel.setVisibility(View.GONE); //Header view instead
                holder.thankYouSublabel.setVisibility(View.GONE);
                break;
            case Complete:
                holder.thankYouLabel.setVisibility(View.VISIBLE);
                holder.thankYouSublabel.setVisibility(View.GONE);
                int completeColor;

                // A style value of 0 falls through to 0 here, so the block at 215 is skipped and
                // the layout color is kept.
                if (StoreSdk.getGrabStyles().getSnackbarOrderCompleteTopTextAndIconColor() != 0) {
                    completeColor = StoreSdk.getGrabStyles().getSnackbarOrderCompleteTopTextAndIconColor();
                } else {
                    completeColor = 0;
                }

                if (completeColor != 0) {
                    holder.thankYouLabel.setTextColor(completeColor);
                    // Index 0 of getCompoundDrawables is the left drawable. mutate() gives this
                    // view its own drawable state, so the tint does not spread to other views that
                    // share the drawable. SRC_IN paints the icon in the given color while keeping
                    // its shape and alpha.
                    Drawable drawableLeft = holder.thankYouLabel.getCompoundDrawables()[0];

                    if (drawableLeft != null) {
                        drawableLeft.mutate().setColorFilter(completeColor, PorterDuff.Mode.SRC_IN);
                    }
                }
                break;
            case Placed:
            case Ready:
                int overrideColor;
                holder.thankYouLabel.setVisibility(View.VISIBLE);
                holder.thankYouSublabel.setVisibility(View.VISIBLE);

                // Each status checks only its own override. For example, a Ready order with a
                // ready color of 0 gets overrideColor 0 and keeps the layout colors, even when a
                // placed color is set.
                if (order.getStatus() == Order.OrderState.Ready && StoreSdk.getGrabStyles().getSnackbarOrderReadyTopTextAndIconColor() != 0) {
                    overrideColor = StoreSdk.getGrabStyles().getSnackbarOrderReadyTopTextAndIconColor();
                } else if (order.getStatus() == Order.OrderState.Placed && StoreSdk.getGrabStyles().getSnackbarOrderPlacedTopTextAndIconColor() != 0) {
                    overrideColor = StoreSdk.getGrabStyles().getSnackbarOrderPlacedTopTextAndIconColor();
                } else {
                    overrideColor = 0;
                }

                if (overrideColor != 0) {
                    // Unlike Complete, these statuses also tint the sublabel, since it is visible
                    // here.
                    holder.thankYouLabel.setTextColor(overrideColor);
                    holder.thankYouSublabel.setTextColor(overrideColor);
                    Drawable drawableLeft = holder.thankYouLabel.getCompoundDrawables()[0];
                    if (drawableLeft != null) {
                        drawableLeft.mutate().setColorFilter(overrideColor, PorterDuff.Mode.SRC_IN);
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Builds the pending header: a store-and-gate line with bold colored names, the store prep
     * time, and a "pick up after placing" line with the place-order label in italics.
     */
    private void bindPendingHeader(PendingHeaderViewHolder holder, Order order) {

        int color;

        // A hold-order text color of 0 means unset, and the mustard-yellow resource is used
        // instead.
        if (StoreSdk.getGrabStyles().getSnackbarHoldOrderTextColor() != 0) {
            color = StoreSdk.getGrabStyles().getSnackbarHoldOrderTextColor();
        } else {
            color = context.getResources().getColor(AppResources.Color2.grab_orderhistory_mustardyellow);
        }

        String storeStringFormat;
        // Multi-location orders use the format variant that mentions the disclaimer and show the
        // disclaimer view. Other orders hide that view, which resets it when a holder is recycled.
        if (order.isMultiLocation()) {
            storeStringFormat = context.getString(AppResources.StringIds.orderhistory_snackbar_pending_header_store_at_gate_format_w_disclaimer);
            holder.multLocationDisclaimer.setVisibility(View.VISIBLE);
        } else {
            storeStringFormat = context.getString(AppResources.StringIds.orderhistory_snackbar_pending_header_store_at_gate_format);
            holder.multLocationDisclaimer.setVisibility(View.GONE);
        }

        holder.pickupTimeText.setTextColor(color);
        holder.pickupTimeText.setText(order.getStorePrepTime());

        String pickupAfterFormat = context.getString(AppResources.StringIds.orderhistory_snackbar_pending_header_pickup_after_select);
        String placeLabelText = context.getString(AppResources.StringIds.place_order);

        // The format receives the store name first and the gate second. The spans below assume the
        // formatted text starts with the store name.
        SpannableString storeWithGate = new SpannableString(String.format(storeStringFormat, order.getStoreName(), order.getNearGate()));
        // The first storeName.length() characters are the store name, so that range is made bold
        // and colored.
        storeWithGate.setSpan(new StyleSpan(Typeface.BOLD), 0, order.getStoreName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        storeWithGate.setSpan(new ForegroundColorSpan(color), 0, order.getStoreName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The gate span assumes exactly four characters between the store name and the gate in the
        // chosen format. For example, a 4-character store name and a 3-character gate colour
        // characters 8 to 11. If a format changes this gap, the spans land on the wrong text, or
        // setSpan throws when the end passes the text length.
        storeWithGate.setSpan(new StyleSpan(Typeface.BOLD), order.getStoreName().length() + 4, order.getStoreName().length() + 4 + order.getNearGate().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        storeWithGate.setSpan(new ForegroundColorSpan(color), order.getStoreName().length() + 4, order.getStoreName().length() + 4 + order.getNearGate().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.storeGateText.setText(storeWithGate);

        SpannableString placeOrderStyled = new SpannableString(String.format("%s %s.", pickupAfterFormat, placeLabelText));
        // The italic span starts at the space after the prefix and adds 2 for that space and the
        // final period. For example, a 10-character prefix and a 5-character label give a
        // 17-character string with italics over characters 10 to 17.
        placeOrderStyled.setSpan(new StyleSpan(Typeface.ITALIC), pickupAfterFormat.length(), pickupAfterFormat.length() + placeLabelText.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.pickupAfterPlaceText.setText(placeOrderStyled);
    }

    /**
     * Applied once per order-card holder: a white rounded box with a 1dp border, left-aligned
     * store details with a medium bottom padding, matching side margins on the text rows, and a
     * centered rejected title.
     */
    private void styleOrderCard(OrderHistoryViewHolder holder) {
        int strokeWidth = (int) ViewUtils.dpToPx(context, 1);
        int radius = (int) ViewUtils.dpToPx(context, 5);

        // Creates the white fill with a border of 5dp radius and 1dp stroke, using the regular
        // text color.
        holder.summaryLayout.setBackground(ViewUtils.createGradientDrawable(
                context.getResources().getColor(AppResources.Color2.cursus_white),
                context.getResources().getColor(AppResources.Color2.store_text_regular),
                radius, strokeWidth
        ));

        LinearLayout.LayoutParams summaryCardParams = (LinearLayout.LayoutParams) holder.summaryCard.getLayoutParams();
        // An inset equal to the stroke width keeps the inner card from covering the border drawn
        // by summaryLayout. The cast requires the card's parent to be a LinearLayout.
        summaryCardParams.setMargins(strokeWidth, strokeWidth, strokeWidth, strokeWidth);
        holder.summaryCard.setLayoutParams(summaryCardParams);

        int sideMargin = Math.round(context.getResources().getDimension(AppResources.Dimension.order_row_text_margin_side));
        int bottomMargin = Math.round(context.getResources().getDimension(AppResources.Dimension.order_history_v3_top_margin_medium));

        // Only the bottom padding is replaced; the existing left, top and right padding are read
        // back and kept.
        holder.storeDetails.setPadding(holder.storeDetails.getPaddingLeft(), holder.storeDetails.getPaddingTop(),
                holder.storeDetails.getPaddingRight(), Math.round(bottomMargin));
        holder.storeDetails.setGravity(Gravity.LEFT);


        //Adjust margins
        setHorizontalMargins(holder.storeName, sideMargin);
        setHorizontalMargins(holder.airport, sideMargin);
        setHorizontalMargins(holder.terminalName, sideMargin);
        setHorizontalMargins(holder.orderIdText, sideMargin);
        setHorizontalMargins(holder.orderDate, sideMargin);
        setHorizontalMargins(holder.orderTime, sideMargin);

        // The cast requires rejectedTitle to sit directly in a LinearLayout; otherwise it throws
        // ClassCastException.
        LinearLayout.LayoutParams rejectedParams = (LinearLayout.LayoutParams) holder.rejectedTitle.getLayoutParams();
        rejectedParams.gravity = Gravity.CENTER_HORIZONTAL;
        holder.rejectedTitle.setLayoutParams(rejectedParams);

    }

    private void setHorizontalMargins(View v, int margin) {
        // Replaces only the left and right margins and keeps top and bottom. The view's parent
        // must be a LinearLayout, or the cast throws.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
        params.setMargins(Math.round(margin), params.topMargin, Math.round(margin), params.bottomMargin);
        v.setLayoutParams(params);
    }

    @Override
    public void bindOrder(OrderHistoryViewHolder holder, Order order) {
        // The superclass fills the card first. The status switch below only overrides visibility
        // and date text on top of that result.
        super.bindOrder(holder, order);

        switch (order.getStatus()) {
            // Placed and DeliveryInProgress fall through into the Complete/Ready block. That block
            // re-shows orderDate, so their net result is a visible date line with the id and no
            // tail.
            case Placed:
            case DeliveryInProgress:
                holder.airport.setVisibility(View.GONE);
                holder.orderDate.setVisibility(View.GONE);
                holder.orderTime.setVisibility(View.GONE);
                holder.orderIdText.setVisibility(View.VISIBLE);
                holder.snackbarTail.setVisibility(View.GONE);
                // falls through
            case Complete:
            case Ready:
                holder.airport.setVisibility(View.GONE);
                holder.orderDate.setVisibility(View.VISIBLE);
                // The date and time are joined into the one orderDate view, which is why orderTime
                // is hidden.
                holder.orderDate.setText(order.getDateDisplay() + " " + order.getTimeDisplay());
                holder.orderTime.setVisibility(View.GONE);
                holder.orderIdText.setVisibility(View.VISIBLE);
                break;
            // Cancelled returns early, so the old-card hiding block below does not run for it.
            case Cancelled:
                holder.airport.setVisibility(View.GONE);
                holder.orderDate.setVisibility(View.GONE);
                holder.orderTime.setVisibility(View.GONE);
                holder.orderIdText.setVisibility(View.GONE);
                holder.snackbarTail.setVisibility(View.GONE);
                return;
            // Pending returns early too. It swaps the normal tail for the snackbar tail and colors
            // the cancel text the same way bindPendingHeader colors its header.
            case Pending: //NOTE: Information already throughout prep/rating/message views.
                holder.airport.setVisibility(View.GONE);
                holder.orderDate.setVisibility(View.GONE);
                holder.orderTime.setVisibility(View.GONE);
                holder.orderIdText.setVisibility(View.GONE);
                holder.tail.setVisibility(View.GONE);

                holder.snackbarTail.setVisibility(View.VISIBLE);
                // Same rule as the pending header: a style value of 0 means unset, and the
                // mustard-yellow resource is used.
                if (StoreSdk.getGrabStyles().getSnackbarHoldOrderTextColor() != 0) {
                    holder.snackbarCancelOrder.setTextColor(StoreSdk.getGrabStyles().getSnackbarHoldOrderTextColor());
                } else {
                    holder.snackbarCancelOrder.setTextColor(context.getResources().getColor(AppResources.Color2.grab_orderhistory_mustardyellow));
                }
                return;
            // Statuses not listed keep the superclass binding unchanged.
            default:
                return;
        }

        //Turn off -> Original old order card stuff
        holder.rateOrderLayout.setVisibility(View.GONE);
        holder.buyAgain.setVisibility(View.GONE);
        holder.buyAgainDivider.setVisibility(View.GONE);
        holder.snackbarTail.setVisibility(View.GONE);

        //Rating
        holder.rateOrderLayout.setVisibility(View.GONE);
        holder.rateOrderButton.setVisibility(View.GONE);
        holder.commentSeparator.setVisibility(View.GONE);
        holder.orderComment.setVisibility(View.GONE);

    }

    /**
     * Looks up the two banner labels once, when the holder is created.
     */
    public class ThankYouViewHolder extends RecyclerView.ViewHolder {

        public StyledTextView thankYouLabel;
        public StyledTextView thankYouSublabel;

        public ThankYouViewHolder(View view) {
            super(view);

            thankYouLabel = (StyledTextView) view.findViewById(AppResources.Id.orderhistory_snackbar_thankyou_label);
            thankYouSublabel = (StyledTextView) view.findViewById(AppResources.Id.orderhistory_snackbar_thankyou_sublabel);
        }
    }

    private void bindHelp(HelpViewHolder holder, Order order) {
        // Help, promotion and message text come straight from the order on every bind. Click
        // handling for help and promotion is set in onCreateViewHolder.
        holder.helpText.setText(order.getHelpMessage());
    }

    private void bindPromotion(PromotionViewHolder holder, Order order) {
        holder.promotionText.setText(order.getPromotionMessage());
    }

    private void bindMessage(MessageViewHolder holder, Order order) {
        holder.messageText.setText(order.getGrabMessage());
    }

    /**
     * Chooses per-status values for the three-step timeline. Placed highlights step 1, Ready and
     * DeliveryInProgress highlight step 2, and Complete highlights step 3. The delivery variants
     * of the timeline image are 3 levels above the pickup ones. Other statuses leave the holder as
     * it was.
     */
    private void bindPrepView(PrepViewHolder holder, Order order) {

        int borderColor;

        switch (order.getStatus()) {
            case Placed:
                // Border overrides treat -1 as unset. This differs from the 0 checks used for the
                // header and banner colors.
                borderColor = StoreSdk.getGrabStyles().getSnackbarOrderPlacedBorderColor() != -1 ? StoreSdk.getGrabStyles().getSnackbarOrderPlacedBorderColor()
                        : context.getResources().getColor(AppResources.Color2.grab_orderhistory_mustardyellow);

                // Arguments after borderColor are, in order: image level, the three circle levels,
                // then a text color and a circle color for each step, then the delivery labels.
                // For a pickup order that is Placed, this gives image level 0 and circle levels 1,
                // 0, 0, with step 1 in black.
                bindPrepViewStyle(holder, order,
                        borderColor, (order.isDeliverySelected() ? 3 : 0), 1, 0, 0, context.getResources().getColor(AppResources.Color2.cursus_black),
                        context.getResources().getColor(AppResources.Color2.grab_text_dark_gray),
                        context.getResources().getColor(AppResources.Color2.store_item_unavailable_gray),
                        context.getResources().getColor(AppResources.Color2.store_item_unavailable_gray),
                        context.getResources().getColor(AppResources.Color2.store_item_unavailable_gray),
                        context.getResources().getColor(AppResources.Color2.store_item_unavailable_gray),
                        order.getStoreDelivery() != null ? order.getStoreDelivery().topLabel : "",
                        order.getStoreDelivery() != null ? order.getStoreDelivery().bottomText : ""
                );

                // Unused quotations are made INVISIBLE rather than GONE, so they keep their layout
                // space and the timeline does not shift between statuses.
                holder.quotationPrep.setVisibility(View.VISIBLE);
                holder.quotationReady.setVisibility(View.INVISIBLE);
                holder.quotationComplete.setVisibility(View.INVISIBLE);

                break;
            case Ready:
            case DeliveryInProgress:

                borderColor = StoreSdk.getGrabStyles().getSnackbarOrderReadyBorderColor() != -1 ? StoreSdk.getGrabStyles().getSnackbarOrderReadyBorderColor()
                        : context.getResources().getColor(AppResources.Color2.grab_orderhistory_blue);


                // Pickup uses image level 1 and delivery uses level 4, with only circle 2 raised
                // to level 2. Step 2 gets the dark colors.
                bindPrepViewStyle(holder, order,
                        borderColor, (order.isDeliverySelected() ? 4 : 1), 0, 2, 0,
                        context.getResources().getColor(AppResources.Color2.store_item_unavailable_gray),
                        context.getResources().getColor(AppResources.Color2.store_item_unavailable_gray),
                        context.getResources().getColor(AppResources.Color2.cursus_black),
                        context.getResources().getColor(AppResources.Color2.grab_text_dark_gray),
                        context.getResources().getColor(AppResources.Color2.store_item_unavailable_gray),
                        context.getResources().getColor(AppResources.Color2.store_item_unavailable_gray),
                        order.getStoreDelivery() != null ? order.getStoreDelivery().topLabel : "",
                        order.getStoreDelivery() != null ? order.getStoreDelivery().bottomText : ""
                );

                holder.quotationPrep.setVisibility(View.INVISIBLE);
                holder.quotationReady.setVisibility(View.VISIBLE);
                // The quotation text differs between delivery and pickup. Placed and Complete do
                // not set text, so those quotations use the text from their layouts.
                if(order.isDeliverySelected()) {
                    holder.quotationReady.setText(AppResources.StringIds.snackbar_balloon_ready_delivery);
                }else{
                    holder.quotationReady.setText(AppResources.StringIds.snackbar_balloon_ready_pickup);
                }

                holder.quotationComplete.setVisibility(View.INVISIBLE);
                break;
            case Complete:

                // Pickup uses image level 2 and delivery uses level 5, and only circle 3 is raised
                // to level 3. Its border falls back to the dark-green resource when the override
                // is -1.
                bindPrepViewStyle(holder, order,
                        StoreSdk.getGrabStyles().getSnackbarOrderCompleteBorderColor() != -1 ? StoreSdk.getGrabStyles().getSnackbarOrderCompleteBorderColor()
                                : context.getResources().getColor(AppResources.Color2.grab_orderhistory_darkgreen_ordercomplete),
                        (order.isDeliverySelected() ? 5 : 2), 0, 0, 3, context.getResources().getColor(AppResources.Color2.store_item_unavailable_gray),
                        context.getResources().getColor(AppResources.Color2.store_item_unavailable_gray),
                        context.getResources().getColor(AppResources.Color2.store_item_unavailable_gray),
                        context.getResources().getColor(AppResources.Color2.store_item_unavailable_gray),
                        context.getResources().getColor(AppResources.Color2.cursus_black),
                        context.getResources().getColor(AppResources.Color2.grab_text_dark_gray),
                        order.getStoreDelivery() != null ? order.getStoreDelivery().topLabel : "",
                        order.getStoreDelivery() != null ? order.getStoreDelivery().bottomText : ""
                );

                holder.quotationPrep.setVisibility(View.INVISIBLE);
                holder.quotationReady.setVisibility(View.INVISIBLE);
                holder.quotationComplete.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void bindPrepViewStyle(PrepViewHolder holder, Order order, int borderColor, int timelineImage,
                                   int level1, int level2, int level3, int textColor1, int levelTextColor1,
                                   int textColor2, int levelTextColor2, int textColor3, int levelTextColor3,
                                   String thankYouTopLabel, String thankYouBottomText) {

        // The same 1dp stroke and 5dp radius as the order card, but with the status border color.
        int strokeWidth = (int) ViewUtils.dpToPx(context, 1);
        int radius = (int) ViewUtils.dpToPx(context, 5);

        holder.timeline.setBackground(ViewUtils.createGradientDrawable(
                context.getResources().getColor(AppResources.Color2.cursus_white),
                borderColor,
                radius, strokeWidth
        ));

        holder.storeName.setText(order.getStoreName());
        holder.airportText.setText(order.getAirportIdent());
        holder.gateText.setText(order.getNearGate());
        // timelineImage and the step circle backgrounds switch drawables by level. This is why the
        // callers pass plain level numbers instead of resources.
        holder.timelineImage.setImageLevel(timelineImage);

        holder.stepCircle1.getBackground().setLevel(level1);
        holder.stepCircle2.getBackground().setLevel(level2);
        holder.stepCircle3.getBackground().setLevel(level3);

        // When there is no delivery top label, step 1 reads prefix, then the bolded ready-by time,
        // then ". " and the notification sentence. Otherwise the label is shown as given, without
        // bolding.
        if(StringUtils.isEmpty(thankYouTopLabel)){
            String prefix = context.getString(AppResources.StringIds.orderhistory_snackbar_order_will_be);
            String orderReadyPattern = context.getString(AppResources.StringIds.orderhistory_snackbar_order_ready_by_format);
            String suffix = context.getString(AppResources.StringIds.orderhistory_snackbar_should_receive_a_notification);
            String boldText = String.format(orderReadyPattern, order.getOrderReadyTimeDisplay());

            // BufferType.SPANNABLE keeps the bold span when the text is stored in the view.
            holder.stepText1.setText(confirmOrderRequest(prefix + " ", boldText, ". " + suffix), TextView.BufferType.SPANNABLE);
        }else{
            holder.stepText1.setText(thankYouTopLabel);
        }

        holder.stepText1.setTextColor(textColor1);

        // When there is no delivery bottom text, step 2 reads "prefix <bold pickup location>.".
        // Otherwise the bottom text is used unchanged.
        if(StringUtils.isEmpty(thankYouBottomText)){
            String prefix = context.getString(AppResources.StringIds.orderhistory_snackbar_pickup_order_at);
            String boldText = order.getStorePickupLocation();

            holder.stepText2.setText(confirmOrderRequest(prefix + " ", boldText, "."));
        }else{
            holder.stepText2.setText(thankYouBottomText);
        }

        holder.stepText2.setTextColor(textColor2);
        // stepText3's text is never set here, only its color, so it keeps the text from its
        // layout.
        holder.stepText3.setTextColor(textColor3);

        holder.stepCircle1.setTextColor(levelTextColor1);
        holder.stepCircle2.setTextColor(levelTextColor2);
        holder.stepCircle3.setTextColor(levelTextColor3);

    }

    // Bolds the middle part of the joined text
    private Spannable confirmOrderRequest(String beginning, String terminal, String end) {

        // The bold span covers exactly the middle argument. For example, "Pick up at " (11 chars)
        // plus "Gate 5" (6 chars) plus "." bolds characters 11 to 17.
        SpannableString spanTxt = new SpannableString(beginning + terminal + end);
        spanTxt.setSpan(new StyleSpan(Typeface.BOLD), beginning.length(), beginning.length() + terminal.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanTxt;
    }

    /**
     * Looks up the timeline views once per holder so that each bind only sets values.
     */
    public class PrepViewHolder extends RecyclerView.ViewHolder {

        public ConstraintLayout timeline;
        public StyledTextView storeName;
        public StyledTextView airportText;
        public StyledTextView gateText;
        public StyledTextView quotationPrep;
        public StyledTextView quotationReady;
        public StyledTextView quotationComplete;
        public ImageView timelineImage;

        public StyledTextView stepCircle1, stepCircle2, stepCircle3; //Level-list circle
        public StyledTextView stepText1, stepText2, stepText3;

        /**
         * Every lookup casts to a fixed view type, so the prep layout must keep these ids with
         * these classes.
         */
        public PrepViewHolder(View view) {
            super(view);

            timeline = (ConstraintLayout) view.findViewById(AppResources.Id.order_history_snackbar_timeline);
            storeName = (StyledTextView) view.findViewById(AppResources.Id.order_history_snackbar_storename);
            airportText = (StyledTextView) view.findViewById(AppResources.Id.order_history_snackbar_airport);
            gateText = (StyledTextView) view.findViewById(AppResources.Id.order_history_snackbar_gate);
            quotationPrep = (StyledTextView) view.findViewById(AppResources.Id.order_history_snackbar_quotation_prep);
            quotationReady = (StyledTextView) view.findViewById(AppResources.Id.order_history_snackbar_quotation_ready);
            quotationComplete = (StyledTextView) view.findViewById(AppResources.Id.order_history_snackbar_quotation_complete);
            timelineImage = (ImageView) view.findViewById(AppResources.Id.order_history_snackbar_timeline_im);

            stepCircle1 = (StyledTextView) view.findViewById(AppResources.Id.order_history_snackbar_steps_circle_1);
            stepText1 = (StyledTextView) view.findViewById(AppResources.Id.order_history_snackbar_steps_text_1);
            stepCircle2 = (StyledTextView) view.findViewById(AppResources.Id.order_history_snackbar_steps_circle_2);
            stepText2 = (StyledTextView) view.findViewById(AppResources.Id.order_history_snackbar_steps_text_2);
            stepCircle3 = (StyledTextView) view.findViewById(AppResources.Id.order_history_snackbar_steps_circle_3);
            stepText3 = (StyledTextView) view.findViewById(AppResources.Id.order_history_snackbar_steps_text_3);
        }
    }


    /**
     * Holds the one text view that bindMessage fills.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {
        public StyledTextView messageText;

        public MessageViewHolder(View view) {
            super(view);
            messageText = (StyledTextView) view.findViewById(AppResources.Id.orderhistory_snackbar_msg_text);
        }
    }

    /**
     * helpView is the click target set in setHelpClickListener; helpText is filled by bindHelp.
     */
    public class HelpViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout helpView;
        public StyledTextView helpText;

        public HelpViewHolder(View view) {
            super(view);
            helpView = (RelativeLayout) view.findViewById(AppResources.Id.orderhistory_snackbar_help_view);
            helpText = (StyledTextView) view.findViewById(AppResources.Id.orderhistory_snackbar_help_text);
        }
    }

    /**
     * promotionView is the click target that opens the invite share screen; promotionText is
     * filled by bindPromotion.
     */
    public class PromotionViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout promotionView;
        public StyledTextView promotionText;

        public PromotionViewHolder(View view) {
            super(view);
            promotionView = (RelativeLayout) view.findViewById(AppResources.Id.orderhistory_snackbar_promotion_view);
            promotionText = (StyledTextView) view.findViewById(AppResources.Id.orderhistory_snackbar_promotion_text);
        }
    }

    /**
     * Holds the tappable rating area, the "needs rating" prompt, the star image, and an optional
     * divider and comment. bindRating toggles them.
     */
    public class RatingViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout ratingView;
        public StyledTextView needRateText;
        public ImageView ratingStars;
        public ImageView ratingDivider;
        public StyledTextView ratingComment;

        public RatingViewHolder(View view) {
            super(view);
            ratingView = (LinearLayout) view.findViewById(AppResources.Id.orderhistory_snackbar_rating_view);
            needRateText = (StyledTextView) view.findViewById(AppResources.Id.orderhistory_snackbar_rating_text_need_rate);
            ratingStars = (ImageView) view.findViewById(AppResources.Id.orderhistory_snackbar_rating_stars);
            ratingDivider = (ImageView) view.findViewById(AppResources.Id.orderhistory_snackbar_rating_divider);
            ratingComment = (StyledTextView) view.findViewById(AppResources.Id.orderhistory_snackbar_rating_comment);
        }
    }

    /**
     * Holds the map card views. contentWidth holds the width that the page reports through
     * JavascriptBridge; onPageFinished reads it to scroll the map.
     */
    public class MapViewHolder extends RecyclerView.ViewHolder {
        /**
         * Stays 0 until the page's script calls the bridge, so any scroll before that uses x = 0.
         */
        public int contentWidth = 0; //should contain width
        public CardView mapCard;
        public CustomWebView mapWebView;
        public LinearLayout mapMessageView;
        public StyledTextView mapStoreText;
        public StyledTextView mapGateText;
        public StyledTextView takeMeThereText;
        /**
         * A layer above the web view that receives the card's clicks, set in bindMap.
         */
        public FrameLayout touchOverlay;

        public MapViewHolder(View view) {
            super(view);
            mapCard = (CardView) view.findViewById(AppResources.Id.orderhistory_snackbar_map_view);
            mapWebView = (CustomWebView) view.findViewById(AppResources.Id.orderhistory_snackbar_map_webview);
            mapMessageView = (LinearLayout) view.findViewById(AppResources.Id.orderhistory_snackbar_map_message_view);
            mapStoreText = (StyledTextView) view.findViewById(AppResources.Id.orderhistory_snackbar_map_store);
            mapGateText = (StyledTextView) view.findViewById(AppResources.Id.orderhistory_snackbar_map_gate);
            takeMeThereText = (StyledTextView) view.findViewById(AppResources.Id.orderhistory_snackbar_map_take_me_there);
            touchOverlay = (FrameLayout) view.findViewById(AppResources.Id.orderhistory_snackbar_map_touch_overlay);


        }

    }

    /**
     * Holds the four texts of the pending header. bindPendingHeader fills all of them, and the
     * disclaimer view is shown only for multi-location orders.
     */
    public class PendingHeaderViewHolder extends RecyclerView.ViewHolder {
        public StyledTextView storeGateText;
        public StyledTextView pickupTimeText;
        public StyledTextView pickupAfterPlaceText;
        public StyledTextView multLocationDisclaimer;

        public PendingHeaderViewHolder(View view) {
            super(view);
            storeGateText = (StyledTextView) view.findViewById(AppResources.Id.orderhistory_snackbar_pending_header_store_gate);
            pickupTimeText = (StyledTextView) view.findViewById(AppResources.Id.orderhistory_snackbar_pending_header_pickup_time);
            pickupAfterPlaceText = (StyledTextView) view.findViewById(AppResources.Id.orderhistory_snackbar_pending_header_pickup_after_place);
            multLocationDisclaimer = (StyledTextView) view.findViewById(AppResources.Id.orderhistory_snackbar_pending_header_mult_location_disclaimer);
        }
    }

    private void bindMap(MapViewHolder holder, Order order) {
        // An empty map URL hides the whole map card. Without a URL the holder is not touched
        // beyond that.
        if(!StringUtils.isEmpty(order.getDorvoMexUrl())) {
            holder.mapStoreText.setText(order.getStoreName());
            holder.mapGateText.setText(order.getNearGate());

            // The page is reloaded only when the web view has no URL, holds a different URL
            // (compared case-insensitively), or its last load was not marked successful. This
            // stops every rebind from reloading the map.
            if(StringUtils.isEmpty(holder.mapWebView.getUrl()) || !holder.mapWebView.getUrl().equalsIgnoreCase(order.getDorvoMexUrl())
                    || !holder.mapWebView.isSuccessfullyLoaded()) {
                // The flag is cleared before loading, so only a later onPageFinished can mark this
                // load as successful.
                holder.mapWebView.setSuccessfullyLoaded(false);
                holder.mapWebView.loadUrl(order.getDorvoMexUrl());
            }

            // The listener is replaced on every bind, so it always reports the order that was
            // bound most recently.
            holder.touchOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyOrderClick(order);
                }
            });

            holder.mapCard.setVisibility(View.VISIBLE);
        } else{
            holder.mapCard.setVisibility(View.GONE);
        }
    }

    private void bindRating(RatingViewHolder holder, Order order) {

        // The tap reports the stored rating value, which is 0 when unrated, together with the
        // order.
        holder.ratingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyRatingClick(order.getStoreRatingValue(), order);
            }
        });


        // Stars are shown only when the rating string is non-empty and its numeric value is
        // non-zero. Anything else shows the "needs rating" prompt and hides the stars, divider and
        // comment.
        if (!StringUtils.isEmpty(order.getStoreRating()) && order.getStoreRatingValue() != 0) {
            holder.needRateText.setVisibility(View.GONE);
            holder.ratingStars.setVisibility(View.VISIBLE);

            setRatingStars(order.getStoreRatingValue(), holder);

            // The divider and comment appear only together and only when a comment exists. This
            // also resets them on recycled holders.
            if (!StringUtils.isEmpty(order.getStoreComment())) {
                holder.ratingDivider.setVisibility(View.VISIBLE);
                holder.ratingComment.setVisibility(View.VISIBLE);
                holder.ratingComment.setText(order.getStoreComment());
            } else {
                holder.ratingDivider.setVisibility(View.GONE);
                holder.ratingComment.setVisibility(View.GONE);
            }

        } else {
            holder.needRateText.setVisibility(View.VISIBLE);
            holder.ratingStars.setVisibility(View.GONE);
            holder.ratingDivider.setVisibility(View.GONE);
            holder.ratingComment.setVisibility(View.GONE);
        }
    }

    private void setRatingStars(float ratingValue, RatingViewHolder holder) {
        // Math.round on a float rounds half up, so 4.4 shows 4 stars and 4.5 shows 5. A result
        // outside 1 to 5 leaves the current image unchanged.
        int rating = Math.round(ratingValue);
        switch (rating) {
            case 1:
                holder.ratingStars.setImageDrawable(context.getResources().getDrawable(AppResources.DrawableIds.oh_rate_1_star));
                break;
            case 2:
                holder.ratingStars.setImageDrawable(context.getResources().getDrawable(AppResources.DrawableIds.oh_rate_2_star));
                break;
            case 3:
                holder.ratingStars.setImageDrawable(context.getResources().getDrawable(AppResources.DrawableIds.oh_rate_3_star));
                break;
            case 4:
                holder.ratingStars.setImageDrawable(context.getResources().getDrawable(AppResources.DrawableIds.oh_rate_4_star));
                break;
            case 5:
                holder.ratingStars.setImageDrawable(context.getResources().getDrawable(AppResources.DrawableIds.oh_rate_5_star));
                break;
        }
    }

    @Override
    public String getOrderNote(Order order) {

        // Ignores the order argument. The note is the VAT disclaimer from the shared state, or ""
        // when that is empty.
        return !StringUtils.isEmpty(orderState.euVATDisclaimer) ? orderState.euVATDisclaimer : "";
    }

    @Override
    public void cancelOrder(String orderKey, final int position) {

        // Analytics is tracked first. Any failure, including a context that is not a
        // FragmentActivity, is caught and ignored, so cancelling still goes ahead.
        AnalyticsTracker analyticsTracker;
        try {
            analyticsTracker = new AnalyticsTracker();

            analyticsTracker.trackEvent(((FragmentActivity) context), "49", "");

        } catch (Exception e) {
        }

        (new OrderApi()).cancelHoldOrder(StoreSdk.getInstance().getActivity(), StoreSdk.getOrderProvider().getDisplayName(context), orderKey, true, new Callback<Result<JSONObject>>() {

            @Override
            public void accept(Result<JSONObject> result) {
                // A response with no exception can still hold a server error. If the message text
                // starts with an exception JSON object, that object's "exception" string is shown
                // as the alert.
                if (result.exception == null) {
                    try {
                        if (result.message.startsWith("{\"exception")) {
                            String string = result.data.getString("exception");
                            showAlert(string);
                        } else if (getPositionListener() != null) {
                            getPositionListener().onPosition(position);
                        }
                    } catch (JSONException e) {
                        // A response that looks like an exception but has no readable "exception"
                        // field ends up here, and shows the same generic failure text as a failed
                        // request.
                        showAlert(context.getString(AppResources.StringIds.failed_to_cancel_order));
                    }
                } else {
                    showAlert(context.getString(AppResources.StringIds.failed_to_cancel_order));
                }
            }
        });
    }

    /**
     * Exposed to the map page as "HTMLOUT" in setupMap. Its only method lets the page's script
     * report the document width into the holder it was created with.
     */
    public class JavascriptBridge {

        public MapViewHolder mapViewHolder;

        public JavascriptBridge(MapViewHolder mapViewHolder) {
            this.mapViewHolder = mapViewHolder;
        }

        @JavascriptInterface
        public void getContentWidth(String value) {
            if (value != null) {
                mapViewHolder.contentWidth = Integer.parseInt(value);
            }
        }
    }

    private void setHelpClickListener(HelpViewHolder helpViewHolder) {
        // Tapping anywhere on the help view opens the help center; the bound order is not
        // consulted.
        helpViewHolder.helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHelpCenter();
            }
        });
    }

    private void setPromotionClickListener(PromotionViewHolder promotionViewHolder) {
        // Tapping the promotion view opens the invite share screen, whatever the order.
        promotionViewHolder.promotionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInviteShare();
            }
        });
    }

    /**
     * The invite activity is found by class name at runtime. If that class is not present, the
     * ClassNotFoundException is caught and the tap does nothing.
     */
    public void openInviteShare() {
        try {
            Class inviteShareClass = Class.forName("com.welsanix.sky.cursus.utility.GrabInviteShareActivity");
            Intent inviteShareIntent = new Intent(context, inviteShareClass);
            context.startActivity(inviteShareIntent);
        } catch (ClassNotFoundException e) {
        }
    }

    private void setupMap(MapViewHolder mapViewHolder) {

        // Mixed-content mode exists only on API 21 and later. Allowing it lets an HTTPS map page
        // load HTTP resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Chromium, enable mixed content
            // noinspection NewApi
            mapViewHolder.mapWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        WebSettings webSettings = mapViewHolder.mapWebView.getSettings();
        // A wide viewport with overview mode scales the map page to fit the card width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Pages loaded from file URLs may not read other files or any other origin.
        // Content-provider URLs remain allowed.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setJavaScriptEnabled(true);
        // With no app cache and LOAD_NO_CACHE, each load fetches the map from the network.
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // The name "HTMLOUT" must match the window.HTMLOUT call made in onPageFinished below.
        mapViewHolder.mapWebView.addJavascriptInterface(new JavascriptBridge(mapViewHolder), "HTMLOUT");
        mapViewHolder.mapWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {

                // Marks the load as complete so that bindMap skips reloading the same URL on later
                // binds.
                mapViewHolder.mapWebView.setSuccessfullyLoaded(true);

                int y2 = view.getContentHeight();
                // Runs a script that reports the html element's scrollWidth through the bridge.
                // The script and the bridge call happen asynchronously, so contentWidth read on
                // the next line is whatever was last stored, which is 0 the first time.
                view.loadUrl("javascript:window.HTMLOUT.getContentWidth(document" +
                        ".getElementsByTagName('html')[0].scrollWidth);");
                int x2 = mapViewHolder.contentWidth;
                // Halving both sizes scrolls toward the page center. For example, a reported width
                // of 800 and a content height of 1200 give scrollTo(400, 600).
                x2 /= 2;

                view.scrollTo(x2, y2 / 2);
            }
        });
    }
}
