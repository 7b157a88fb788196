/*
 * Caches every sub-view of one order-history row so the binding code can fill an order in without
 * repeated lookups. The constructor finds each view by id in the row layout and makes the rating
 * area clickable. It then tints the action texts and both place-order backgrounds once, using the
 * SDK highlight color when one is set and the green resource color otherwise. The holder keeps no
 * order data; its public fields are for the binding code to set.
 */
package app.store;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welsanix.sky.grabsdk.StyledTextView;

public class OrderHistoryViewHolder extends RecyclerView.ViewHolder {
    /**
     * Top-level container and card of the row's summary section.
     */
    public LinearLayout summaryLayout;
    public CardView summaryCard;
    /**
     * Texts for the order's id, store, airport, date, terminal and time, plus the store details
     * container.
     */
    public StyledTextView orderIdText;
    public LinearLayout storeDetails;
    public StyledTextView rejectedTitle;
    public StyledTextView storeName;
    public StyledTextView airport;
    public StyledTextView orderDate;
    public StyledTextView terminalName;
    public StyledTextView orderTime;
    /**
     * Containers for the order's items and its price breakdown, and the VAT disclaimer text.
     */
    public LinearLayout orderItems;
    public RelativeLayout priceBreakdown;
    public StyledTextView vatDisclaimer;
    /**
     * Divider and message used for a rejected order, alongside rejectedTitle.
     */
    public View rejectedDivider;
    public StyledTextView rejectedMessage;
    /**
     * Background and texts for the place-hold and cancel actions.
     */
    public LinearLayout placeOrderBackground;
    public StyledTextView placeHoldOrder;
    public StyledTextView cancelOrder;
    /**
     * Action texts for buying again, emailing a receipt and the two submit links, with a divider
     * image next to buy again.
     */
    public StyledTextView buyAgain;
    public ImageView buyAgainDivider;
    public StyledTextView emailReceipt;
    public StyledTextView submitConcur;
    public StyledTextView submitExpensify;
    /**
     * Rating text, the layout around it and its button.
     */
    public StyledTextView rateOrder;
    public LinearLayout rateOrderLayout;
    public ImageButton rateOrderButton;
    /**
     * Tail containers: the general tail, the completed-order buttons, and a snackbar tail that has
     * its own background and its own place-hold and cancel texts.
     */
    public LinearLayout tail;
    public LinearLayout completedTailButtons;
    public LinearLayout snackbarTail;
    public LinearLayout snackbarPlaceOrderBackground;
    /**
     * Separator and text for an order comment.
     */
    public View commentSeparator;
    public StyledTextView orderComment;
    public StyledTextView snackbarPlaceHoldOrder;
    public StyledTextView snackbarCancelOrder;

    /**
     * A lookup returns null for an id missing from the layout. rateOrderLayout and the views
     * styled below are used at once, so their ids must exist or the constructor throws
     * NullPointerException. context is read only in the fallback color branch.
     */
    public OrderHistoryViewHolder(View view, Context context) {
        super(view);
        summaryLayout = view.findViewById(AppResources.Id.order_history_order_summary_main);
        summaryCard = view.findViewById(AppResources.Id.order_history_order_summary_main_card);
        orderIdText = view.findViewById(AppResources.Id.order_history_orderid);
        storeDetails = view.findViewById(AppResources.Id.order_history_store_details);
        rejectedTitle = view.findViewById(AppResources.Id.order_history_rejected_title);
        storeName = view.findViewById(AppResources.Id.order_history_store_name);
        airport = view.findViewById(AppResources.Id.order_history_airport);
        orderDate = view.findViewById(AppResources.Id.order_history_order_date);

        terminalName = view.findViewById(AppResources.Id.order_history_terminal_name);
        orderTime = view.findViewById(AppResources.Id.order_history_order_time);
        orderItems = view.findViewById(AppResources.Id.order_history_llOrderItems);
        priceBreakdown = view.findViewById(AppResources.Id.order_history_price_breakdown);
        vatDisclaimer = view.findViewById(AppResources.Id.order_history_euVATDisclaimer);
        rejectedDivider = view.findViewById(AppResources.Id.order_history_rejected_order_divider);
        rejectedMessage = view.findViewById(AppResources.Id.order_history_rejected_order_message);
        placeOrderBackground = view.findViewById(AppResources.Id.order_history_place_order_background);
        placeHoldOrder = view.findViewById(AppResources.Id.order_history_place_hold_order);
        cancelOrder = view.findViewById(AppResources.Id.order_history_cancel_order);
        buyAgain = view.findViewById(AppResources.Id.order_history_buy_again);
        buyAgainDivider = view.findViewById(AppResources.Id.order_history_buy_again_divider);
        emailReceipt = view.findViewById(AppResources.Id.order_history_email_receipt);
        submitConcur = view.findViewById(AppResources.Id.order_history_submit_concur);
        submitExpensify = view.findViewById(AppResources.Id.order_history_submit_expensify);
        rateOrder = view.findViewById(AppResources.Id.order_history_rate_order);
        rateOrderLayout = view.findViewById(AppResources.Id.order_history_rate_order_layout);
        // Set clickable in code, so the layout consumes touch events whatever its XML attribute
        // says.
        rateOrderLayout.setClickable(true);
        rateOrderButton = view.findViewById(AppResources.Id.order_history_rate_order_btn);
        commentSeparator = view.findViewById(AppResources.Id.order_history_order_comment_separator);
        orderComment = view.findViewById(AppResources.Id.order_history_order_comment);

        tail = view.findViewById(AppResources.Id.order_history_tail);
        completedTailButtons = view.findViewById(AppResources.Id.order_history_completed_tail_buttons);
        snackbarTail = view.findViewById(AppResources.Id.order_history_snackbar_tail);
        snackbarPlaceOrderBackground = view.findViewById(AppResources.Id.order_history_snackbar_place_order_background);
        snackbarPlaceHoldOrder = view.findViewById(AppResources.Id.order_history_snackbar_place_hold_order);
        snackbarCancelOrder = view.findViewById(AppResources.Id.order_history_snackbar_cancel_order);

        // A highlight color of 0 sends styling to the else branch, which uses the green resource
        // color instead. Both branches style the same seven views, so a view added to one branch
        // needs a matching line in the other.
        if (StoreSdk.getGrabStyles().getGrabHighlightedTextColor() != 0) {
            // Text views go through StringUtils.applyHighlightedTextColor, while the two
            // backgrounds get the raw color value.
            StringUtils.applyHighlightedTextColor(buyAgain);
            placeOrderBackground.setBackgroundColor(StoreSdk.getGrabStyles().getGrabHighlightedTextColor());
            snackbarPlaceOrderBackground.setBackgroundColor(StoreSdk.getGrabStyles().getGrabHighlightedTextColor());
            StringUtils.applyHighlightedTextColor(cancelOrder);
            StringUtils.applyHighlightedTextColor(submitConcur);
            StringUtils.applyHighlightedTextColor(emailReceipt);
            StringUtils.applyHighlightedTextColor(submitExpensify);
        } else {
            // Every getColor call reads the same resource. placeHoldOrder, snackbarPlaceHoldOrder
            // and snackbarCancelOrder are styled by neither branch.
            buyAgain.setTextColor(context.getResources().getColor(AppResources.Color2.primaryColor_green));
            placeOrderBackground.setBackgroundColor(context.getResources().getColor(AppResources.Color2.primaryColor_green));
            snackbarPlaceOrderBackground.setBackgroundColor(context.getResources().getColor(AppResources.Color2.primaryColor_green));
            cancelOrder.setTextColor(context.getResources().getColor(AppResources.Color2.primaryColor_green));
            submitConcur.setTextColor(context.getResources().getColor(AppResources.Color2.primaryColor_green));
            emailReceipt.setTextColor(context.getResources().getColor(AppResources.Color2.primaryColor_green));
            submitExpensify.setTextColor(context.getResources().getColor(AppResources.Color2.primaryColor_green));
        }
    }
}
