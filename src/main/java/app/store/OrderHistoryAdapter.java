/*
 * Binds past orders into card views. bindOrder first calls bindOrderState, which picks the visible
 * controls and click handlers from the order's status, store availability and rating, and then
 * fills in the airport, store, date, item rows, price breakdown and order id. Subclasses supply
 * the order note, cancellation and the RecyclerView create, count and bind methods. User actions
 * leave through optional listeners set by the setters, or through network requests whose outcome
 * is reported with showAlert. Confirming a held order chains an inventory availability request and
 * a save-to-active request, and only a successful second response reaches the confirm callback and
 * ConfirmedListener.
 */
package app.store;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.welsanix.sky.grabsdk.StyledTextView;

import org.json.JSONException;
import org.json.JSONObject;

import app.cursus.data.format.CurrencyFormatter;
import android.support.v4.view.ViewCompat;

public abstract class OrderHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    public Context context;

    public OrderClickListener orderClickListener;
    public PositionListener positionListener;
    public DetailListener detailListener;
    public OrderHistoryFragment.SelectListener confirmCallback;
    public ConfirmedListener confirmedListener;
    public RatingListener ratingListener;

    public LayoutInflater inflater;
    public boolean showActions = false;

    public OrderHistoryAdapter(Context context, boolean showActions)
    {
        this.context = context;
        this.showActions = showActions;

        inflater = LayoutInflater.from(context);
    }

    public OrderClickListener getOrderClickListener()
    {
        return orderClickListener;
    }

    public DetailListener getDetailListener()
    {
        return detailListener;
    }

    public PositionListener getPositionListener()
    {
        return positionListener;
    }

    public RatingListener getRatingListener()
    {
        return ratingListener;
    }

    public OrderHistoryFragment.SelectListener getConfirmCallback()
    {
        return confirmCallback;
    }

    /**
     * Loads the help center activity class by name; if it cannot be found, falls back to an
     * ACTION_VIEW intent for a fixed help web page. Both intents are started from the adapter's
     * context.
     */
    public void openHelpCenter()
    {
        Intent helpIntent;
        try
        {
            Class GrabHelpCenter = Class.forName("com.welsanix.sky.cursus.utility.GrabHelpCenter");
            helpIntent = new Intent(context, GrabHelpCenter);
        }
        catch (ClassNotFoundException e)
        {
            helpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.example/"));
        }
        context.startActivity(helpIntent);
    }

    public abstract boolean isCancellable(Order order);

    /**
     * The returned text is shown in vatDisclaimer at the end of bindOrder, and an empty result
     * hides that view.
     */
    public abstract String getOrderNote(Order order);

    /**
     * Called from both cancel controls of a pending order with holder.getAdapterPosition() read at
     * click time. RecyclerView returns NO_POSITION (-1) there if the holder is no longer bound to
     * an item.
     */
    public abstract void cancelOrder(String orderId, int position);

    public void notifyOrderClick(Order order)
    {
        if (getOrderClickListener() != null)
        {
            getOrderClickListener().onOrderClick(order);
        }
    }

    /**
     * Each call rebuilds the item and charge rows from scratch, so the method can run again on a
     * recycled holder. Status-dependent visibility is decided first by bindOrderState, and content
     * is filled in afterwards.
     */
    public void bindOrder(final OrderHistoryViewHolder holder, final Order order)
    {
        bindOrderState(order, holder);

        // Get airport informatio
        holder.airport.setText(order.getAirportIdent());
        holder.terminalName.setText(order.getNearGate());

        holder.storeName.setText(order.getStoreName());

        holder.orderDate.setText(order.getDateDisplay());
        holder.orderTime.setText(order.getTimeDisplay());

        // Removes the rows of whichever order this holder showed before; without this a recycled
        // card would list both orders' items.
        holder.orderItems.removeAllViews();

        for (OrderDetails itemDetails : order.getInventoryItems())
        {
            // Parsed before any view is inflated, so text that is not a number throws
            // NumberFormatException out of bindOrder.
            Float priceFloat = Float.parseFloat(itemDetails.getDescription());

            // No parent is passed, so the layout_* attributes on the row's root are ignored and
            // addView later gives the row the container's default layout params.
            View itemDetail = inflater.inflate(AppResources.Layout.order_detail_item, null, false);
            StyledTextView orderItemName = (StyledTextView) itemDetail.findViewById(AppResources.Id.order_detail_name);
            StyledTextView orderItemPrice = (StyledTextView) itemDetail.findViewById(AppResources.Id.order_detail_price);
            StyledTextView orderSubItemName = (StyledTextView) itemDetail.findViewById(AppResources.Id.order_detail_subitem_name);
            StyledTextView orderSubItemPrice = (StyledTextView) itemDetail.findViewById(AppResources.Id.order_detail_subitem_price);
            StyledTextView orderItemQuantity = (StyledTextView) itemDetail.findViewById(AppResources.Id.order_detail_quantity);
            StyledTextView orderSpecialNotes = (StyledTextView) itemDetail.findViewById(AppResources.Id.order_detail_special_notes);

            orderItemName.setText(itemDetails.getPrice());
            orderItemPrice.setText(CurrencyFormatter.formatCurrency(priceFloat, ""));
            orderItemQuantity.setText(itemDetails.getNote());

            if (!StringUtils.isEmpty(itemDetails.getCode()))
            {
                orderSpecialNotes.setText(itemDetails.getCode());
                orderSpecialNotes.setVisibility(View.VISIBLE);
            }
            else
            {
                orderSpecialNotes.setVisibility(View.GONE);
            }

            // Options are appended into two parallel text views, one for names and one for prices,
            // with two line separators between entries and none after the last, so the nth name
            // lines up with the nth price. Example: options A and B give A, a blank line, then B.
            // Appending is safe because each row view is newly inflated.
            if (itemDetails.getOptions().size() > 0)
            {
                for (int index = 0; index < itemDetails.getOptions().size(); index++)
                {
                    orderSubItemName.append(itemDetails.getOptions().get(index).getName());
                    orderSubItemPrice.append(itemDetails.getOptions().get(index).getFormattedPrice());

                    if (index < itemDetails.getOptions().size() - 1)
                    {
                        orderSubItemName.append(System.getProperty("line.separator"));
                        orderSubItemName.append(System.getProperty("line.separator"));
                        orderSubItemPrice.append(System.getProperty("line.separator"));
                        orderSubItemPrice.append(System.getProperty("line.separator"));
                    }
                }
                orderSubItemName.setVisibility(View.VISIBLE);
                orderSubItemPrice.setVisibility(View.VISIBLE);
            }
            else
            {
                orderSubItemName.setVisibility(View.GONE);
                orderSubItemPrice.setVisibility(View.GONE);
            }

            holder.orderItems.addView(itemDetail);
        }

        // Re-init, let the view holder get bound again from the recycler view
        holder.priceBreakdown.removeAllViews();

        // Holds the previous row's label so the next label can be placed BELOW it. While this is
        // null the row being built is the first one and is pinned to the top.
        View lastView = null;
        for (ChargeLine charge : order.getCostBreakdown())
        {
            StyledTextView label, amount;

            Resources resources = holder.priceBreakdown.getContext().getResources();

            RelativeLayout.LayoutParams layoutParamsLabel;
            RelativeLayout.LayoutParams layoutParamsAmount;

            // A charge of type TOTAL, in any letter case, uses the bold style, fills the row
            // height and gets an extra bottom margin. Every other type uses the book style with
            // wrap-content height.
            if (charge.getType().equalsIgnoreCase("TOTAL"))
            {
                layoutParamsLabel = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParamsAmount = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

                label = (StyledTextView) inflater.inflate(AppResources.Layout.styled_textview_bold_large_black, null, false);
                amount = (StyledTextView) inflater.inflate(AppResources.Layout.styled_textview_bold_large_black, null, false);

                layoutParamsLabel.bottomMargin = resources.getDimensionPixelSize(AppResources.Dimen.order_history_v3_top_margin_medium);
            }
            else
            {
                layoutParamsLabel = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParamsAmount = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                label = (StyledTextView) inflater.inflate(AppResources.Layout.styled_textview_book_large_black, null, false);
                amount = (StyledTextView) inflater.inflate(AppResources.Layout.styled_textview_book_large_black, null, false);
            }

            label.setText(charge.getLabel());
            label.setGravity(Gravity.CENTER_VERTICAL);
            // The RelativeLayout rules below refer to views by id, so each label and amount gets
            // its own generated id.
            label.setId(ViewCompat.generateViewId());

            amount.setText(charge.getDisplayAmount());
            amount.setGravity(Gravity.CENTER_VERTICAL);
            amount.setId(ViewCompat.generateViewId());

            layoutParamsLabel.leftMargin = resources.getDimensionPixelSize(AppResources.Dimen.order_row_text_margin_side);
            layoutParamsAmount.rightMargin = resources.getDimensionPixelSize(AppResources.Dimen.order_row_text_margin_side);

            // Each amount sits on its label's baseline and against the parent's right edge.
            // ALIGN_PARENT_END exists only from API 17, so ALIGN_PARENT_RIGHT is set as well for
            // older versions.
            layoutParamsAmount.addRule(RelativeLayout.ALIGN_BASELINE, label.getId());
            layoutParamsAmount.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
            layoutParamsAmount.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

            if (lastView == null)
            {
                layoutParamsLabel.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                layoutParamsLabel.topMargin = resources.getDimensionPixelSize(AppResources.Dimen.order_history_v3_top_margin_medium);
            }
            else
            {
                layoutParamsLabel.addRule(RelativeLayout.BELOW, lastView.getId());
                // Rows after the first get a 5dp gap, converted to pixels and rounded by
                // ViewUtils.
                layoutParamsLabel.topMargin = ViewUtils.dpToPxRounded(holder.priceBreakdown.getContext(), 5F);
            }

            label.setLayoutParams(layoutParamsLabel);
            amount.setLayoutParams(layoutParamsAmount);

            holder.priceBreakdown.addView(label);
            holder.priceBreakdown.addView(amount);

            lastView = label;
        }

        // Example: order id 1042 with POS id 77 shows "Order # 1042 - 77"; without a POS id it
        // shows "Order # 1042". bindOrderState has already decided whether this text is visible.
        if (!StringUtils.isEmpty(order.getPosOrderId()))
        {
            holder.orderIdText.setText(String.format("Order # %s - %s", order.getOrderId(), order.getPosOrderId()));
        }
        else
        {
            holder.orderIdText.setText(String.format("Order # %s", order.getOrderId()));
        }


        String orderText = getOrderNote(order);
        if (!StringUtils.isEmpty(orderText))
        {
            holder.vatDisclaimer.setVisibility(View.VISIBLE);
            holder.vatDisclaimer.setText(orderText);
        }
        else
        {
            holder.vatDisclaimer.setVisibility(View.GONE);
        }
    }

    /**
     * Cancelled orders get the red background, the rejected title, message and divider, and no
     * price breakdown. A Complete order gets the receipt and rating controls, plus a buy-again or
     * shop-store button only when its store is available. A Pending order gets cancel and
     * place-hold actions, a Cancelled order's tail offers the help center, and any other status
     * hides the tail.
     */
    public void bindOrderState(final Order order, final OrderHistoryViewHolder holder)
    {
        // The order id line is hidden both when there is no id and when the order was cancelled.
        if (StringUtils.isEmpty(order.getOrderId()) || order.getStatus() == Order.OrderState.Cancelled)
        {
            holder.orderIdText.setVisibility(View.GONE);
        }
        else
        {
            holder.orderIdText.setVisibility(View.VISIBLE);
        }

        if (order.getStatus() == Order.OrderState.Cancelled)
        {
            holder.rejectedTitle.setVisibility(View.VISIBLE);
            holder.storeDetails.setBackgroundColor(context.getResources().getColor(AppResources.Color2.background_red));
            holder.priceBreakdown.setVisibility(View.GONE);
            holder.rejectedMessage.setVisibility(View.VISIBLE);
            holder.rejectedDivider.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.rejectedTitle.setVisibility(View.GONE);
            holder.storeDetails.setBackgroundColor(context.getResources().getColor(AppResources.Color2.cursus_white));
            holder.priceBreakdown.setVisibility(View.VISIBLE);
            holder.rejectedMessage.setVisibility(View.GONE);
            holder.rejectedDivider.setVisibility(View.GONE);
        }

        if (order.isStoreAvailable() && order.getStatus() == Order.OrderState.Complete)
        {
            holder.buyAgain.setVisibility(View.VISIBLE);
            holder.buyAgainDivider.setVisibility(View.VISIBLE);

            // Partial or repeatable orders offer buy again, which reaches DetailListener with
            // showStore false. Any other completed order gets a button that opens the store, with
            // showStore true.
            if (order.isOrderPartial() || order.isOrderRepeatable())
            {
                holder.buyAgain.setText(AppResources.StringIds.order_history_buy_again);
                holder.buyAgain.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        notifyBuyAgain(order);
                    }
                });
            }
            else
            {
                holder.buyAgain.setText(AppResources.StringIds.order_history_shop_store);
                holder.buyAgain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        notifyShopStore(order);
                    }
                });
            }

            holder.completedTailButtons.setVisibility(View.VISIBLE);
            // The submitConcur button is shown only when StoreSdk.isOwnPartner() returns true.
            if (!StoreSdk.isOwnPartner())
            {
                holder.submitConcur.setVisibility(View.GONE);
            }
            else
            {
                holder.submitConcur.setVisibility(View.VISIBLE);
            }

            // An empty rating string or a rating value of 0 counts as unrated and shows the rate
            // prompt. Otherwise the star image from setRatingImage is shown, together with the
            // store comment and its separator when there is a comment.
            if (StringUtils.isEmpty(order.getStoreRating()) || order.getStoreRatingValue() == 0)
            {
                holder.rateOrderLayout.setVisibility(View.VISIBLE);
                holder.rateOrderButton.setVisibility(View.GONE);
                holder.commentSeparator.setVisibility(View.GONE);
                holder.orderComment.setVisibility(View.GONE);
            }
            else
            {
                holder.rateOrderLayout.setVisibility(View.GONE);
                holder.rateOrderButton.setVisibility(View.VISIBLE);

                if (!StringUtils.isEmpty(order.getStoreComment()))
                {
                    holder.commentSeparator.setVisibility(View.VISIBLE);
                    holder.orderComment.setVisibility(View.VISIBLE);
                    holder.orderComment.setText(order.getStoreComment());
                }
                else
                {
                    holder.commentSeparator.setVisibility(View.GONE);
                    holder.orderComment.setVisibility(View.GONE);
                }

                setRatingImage(order.getStoreRatingValue(), holder);
            }

            holder.tail.setVisibility(View.GONE);
            // Handlers are attached whether or not the order has been rated, and each carries the
            // current rating value to notifyRatingClick.
            bindRatingActions(order, order.getStoreRatingValue(), holder);
        }
        else
        {
            holder.buyAgain.setVisibility(View.GONE);
            holder.buyAgainDivider.setVisibility(View.GONE);

            // Same completed-order controls as the branch above but without the buy-again button,
            // used when the store is not available.
            if (order.getStatus() == Order.OrderState.Complete)
            {
                holder.completedTailButtons.setVisibility(View.VISIBLE);
                if (!StoreSdk.isOwnPartner())
                {
                    holder.submitConcur.setVisibility(View.GONE);
                }
                else
                {
                    holder.submitConcur.setVisibility(View.VISIBLE);
                }

                if (StringUtils.isEmpty(order.getStoreRating()) || order.getStoreRatingValue() == 0)
                {
                    holder.rateOrderLayout.setVisibility(View.VISIBLE);
                    holder.rateOrderButton.setVisibility(View.GONE);
                    holder.commentSeparator.setVisibility(View.GONE);
                    holder.orderComment.setVisibility(View.GONE);
                }
                else
                {
                    holder.rateOrderLayout.setVisibility(View.GONE);
                    holder.rateOrderButton.setVisibility(View.VISIBLE);

                    if (!StringUtils.isEmpty(order.getStoreComment()))
                    {
                        holder.commentSeparator.setVisibility(View.VISIBLE);
                        holder.orderComment.setVisibility(View.VISIBLE);
                        holder.orderComment.setText(order.getStoreComment());
                    }
                    else
                    {
                        holder.commentSeparator.setVisibility(View.GONE);
                        holder.orderComment.setVisibility(View.GONE);
                    }

                    setRatingImage(order.getStoreRatingValue(), holder);
                }

                holder.tail.setVisibility(View.GONE);
                bindRatingActions(order, order.getStoreRatingValue(), holder);
            }
            else if (order.getStatus() == Order.OrderState.Pending)
            {
                holder.completedTailButtons.setVisibility(View.GONE);

                holder.tail.setVisibility(View.VISIBLE);
                holder.placeOrderBackground.setVisibility(View.VISIBLE);
                holder.cancelOrder.setText(AppResources.StringIds.cancel_order);

                // The snackbar and the tail button both cancel the order. Each reads the adapter
                // position when clicked, not when bound.
                holder.snackbarCancelOrder.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        cancelOrder(order.getOrderId(), holder.getAdapterPosition());
                    }
                });

                holder.cancelOrder.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        cancelOrder(order.getOrderId(), holder.getAdapterPosition());
                    }
                });

                // One listener serves both place-hold views. The store waypoint id is passed as
                // the server cart id, and the order pin is empty.
                View.OnClickListener placeOnClickListener = new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        confirmOrderRequest(order.getStoreWaypointId(), "", order.getOrderId());
                    }
                };
                holder.placeHoldOrder.setOnClickListener(placeOnClickListener);
                holder.snackbarPlaceOrderBackground.setOnClickListener(placeOnClickListener);
            }
            else
            {
                holder.completedTailButtons.setVisibility(View.GONE);

                if (order.getStatus() == Order.OrderState.Cancelled)
                {
                    holder.tail.setVisibility(View.VISIBLE);
                    holder.placeOrderBackground.setVisibility(View.GONE);
                    holder.cancelOrder.setText(AppResources.StringIds.order_history_contact_grab);
                    holder.cancelOrder.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            openHelpCenter();
                        }
                    });
                }
                else
                {
                    // Statuses other than Complete, Pending and Cancelled show neither the tail
                    // nor the completed buttons.
                    holder.tail.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Both notify methods do nothing when no DetailListener is set.
     */
    private void notifyBuyAgain(Order order)
    {
        if (getDetailListener() != null)
        {
            getDetailListener().onDetailAction(order, false);
        }
    }

    private void notifyShopStore(Order order)
    {
        if (getDetailListener() != null)
        {
            getDetailListener().onDetailAction(order, true);
        }
    }

    /**
     * The submitExpensify button reuses the email receipt request with isExpense true. The rate
     * layout, the star button and the comment all open the same rating flow with the rating
     * captured at bind time.
     */
    private void bindRatingActions(final Order order, final float rating, final OrderHistoryViewHolder holder)
    {
        holder.emailReceipt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendEmailReceipt(order.getOrderId(), false);
            }
        });

        holder.submitConcur.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendConcurReceipt(order.getOrderId(), holder, order);
            }
        });

        holder.submitExpensify.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendEmailReceipt(order.getOrderId(), true);
            }
        });

        holder.rateOrderLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                notifyRatingClick(rating, order);
            }
        });

        holder.rateOrderButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                notifyRatingClick(rating, order);
            }
        });

        holder.orderComment.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                notifyRatingClick(rating, order);
            }
        });
    }

    /**
     * Requests a confirmation email through OrderApi. An alert appears only when the response has
     * no exception, and isExpense picks which message; a failed request shows nothing.
     */
    private void sendEmailReceipt(String orderId, final boolean isExpense)
{
    OrderApi orderApi = new OrderApi();
    orderApi.sendOrderConfirmation(StoreSdk.getInstance().getActivity(), StoreSdk.getOrderProvider().getDisplayName(context), orderId, isExpense,
            new Callback<Result<JSONObject>>() {
                @Override
                public void accept(Result<JSONObject> data) {
                    if (data.exception == null) {
                        if (isExpense) {
                            showAlert(context.getString(AppResources.StringIds.order_confirmation_expensify_emailed));
                        } else {
                            showAlert(context.getString(AppResources.StringIds.order_confirmation_emailed));
                        }
                    }
                }
            });
}

    /**
     * Runs two requests in sequence: fetchInventoryAvailability first, then saveHoldOrderToActive
     * only when the first response carries an empty exception field. Failure paths show either
     * failed_to_confirm_order or the server's own exception text.
     */
    private void confirmOrderRequest(String serverCartId, String orderPin, final String orderId)
    {
        InventoryAvailabilityRequest request = new InventoryAvailabilityRequest();
        request.fetchInventoryAvailability(StoreSdk.getInstance().getActivity(), serverCartId, orderPin, true,
                new Callback<Result<JSONObject>>()
                {
                    @Override
                    public void accept(Result<JSONObject> data)
                    {
                        if (data.exception != null)
                        {
                            showAlert(context.getString(AppResources.StringIds.failed_to_confirm_order));
                            return;
                        }

                        try
                        {
                            // getString throws JSONException when the key is missing, and the
                            // catch below then reports a failed confirmation. To continue, the
                            // response must contain an "exception" key holding an empty string.
                            String exceptionString = data.data.getString("exception");

                            if (exceptionString != null && exceptionString.compareToIgnoreCase("") != 0)
                            {
                                showAlert(exceptionString);
                            }
                            else
                            {
                                OrderApi orderApi = new OrderApi();
                                orderApi.saveHoldOrderToActive(StoreSdk.getInstance().getActivity(), StoreSdk.getOrderProvider().getDisplayName(context),
                                        orderId, true,
                                        new Callback<Result<JSONObject>>()
                                        {
                                            @Override
                                            public void accept(Result<JSONObject> data)
                                            {
                                                // Success requires a non-null body whose "success"
                                                // flag is true. The confirm callback then receives
                                                // onSelect(true) before
                                                // ConfirmedListener.onConfirmed runs.
                                                if (data.exception != null || data.data == null)
                                                {
                                                    showAlert(context.getString(AppResources.StringIds.failed_to_confirm_order));
                                                }
                                                else if (data.data.optBoolean("success", false))
                                                {
                                                    if (getConfirmCallback() != null)
                                                    {
                                                        getConfirmCallback().onSelect(true);
                                                    }

                                                    if (getConfirmedListener() != null)
                                                    {
                                                        getConfirmedListener().onConfirmed();
                                                    }
                                                }
                                                else
                                                {
                                                    // Shows the server's exception text when the body
                                                    // has one, otherwise the generic failure string.
                                                    String errorString = data.data.optString("exception", context.getString(AppResources.StringIds.failed_to_confirm_order));
                                                    showAlert(errorString);
                                                }

                                            }
                                        });
                            }
                        }
                        catch (JSONException e)
                        {
                            showAlert(context.getString(AppResources.StringIds.failed_to_confirm_order));
                        }
                    }
                });
    }

    private void sendConcurReceipt(final String orderId, final OrderHistoryViewHolder holder, final Order order)
    {
        // Without a stored refresh token the user is asked to log in first and nothing is sent.
        if (!TokenManager.getInstance().hasUserRefreshToken())
        {
            showAlert("Please login to Concur in Settings before using this feature.");
            return;
        }

        // Submits only when the id matches this order's id and the order is not cancelled;
        // otherwise the method returns without any message.
        if (String.valueOf(order.getOrderId()).equals(orderId) && !order.isCancelled())
        {
            TokenManager.getInstance().submitReport(StoreSdk.getInstance().getActivity(), order,
                    new ConcurReceiptCallback()
                    {
                        @Override
                        public void onResult(String concurStatus)
                        {
                            // A null or empty status from the report submission means success, and
                            // any other string is shown as the message.
                            if (concurStatus == null || concurStatus.equals(""))
                            {
                                showAlert("Successfully sent receipt to Concur.");
                            }
                            else
                            {
                                showAlert(concurStatus);
                            }
                        }
                    });
        }
    }

    public void notifyRatingClick(float rating, Order order)
    {
        if (getRatingListener() != null)
        {
            // Math.round rounds half up, so a rating of 3.5 reaches the listener as 4 and 2.4 as
            // 2.
            getRatingListener().onRatingChanged(Math.round(rating), order);
        }
    }

    private void setRatingImage(float rating, OrderHistoryViewHolder holder)
    {
        // Only rounded values 1 to 5 change the image; for example, 4.6 rounds to 5. Other values,
        // such as 0, leave the button's current drawable in place.
        switch (Math.round(rating))
        {
            case 1:
                holder.rateOrderButton.setImageDrawable(context.getResources().getDrawable(AppResources.DrawableIds.oh_rate_1_star));
                break;
            case 2:
                holder.rateOrderButton.setImageDrawable(context.getResources().getDrawable(AppResources.DrawableIds.oh_rate_2_star));
                break;
            case 3:
                holder.rateOrderButton.setImageDrawable(context.getResources().getDrawable(AppResources.DrawableIds.oh_rate_3_star));
                break;
            case 4:
                holder.rateOrderButton.setImageDrawable(context.getResources().getDrawable(AppResources.DrawableIds.oh_rate_4_star));
                break;
            case 5:
                holder.rateOrderButton.setImageDrawable(context.getResources().getDrawable(AppResources.DrawableIds.oh_rate_5_star));
                break;
        }
    }

    /**
     * Builds the dialog from the StoreSdk activity rather than the adapter's context. The dialog
     * closes on OKAY, back or an outside touch.
     */
    public void showAlert(String messageString)
    {
        LayoutInflater inflater = LayoutInflater.from(StoreSdk.getInstance().getActivity());

        View layout = inflater.inflate(AppResources.Layout.post_webservice_alert_prompt, null);
        StyledTextView okayStyledTextView = (StyledTextView) layout.findViewById(AppResources.Id.okayConfirmation);
        StyledTextView alertHeader = (StyledTextView) layout.findViewById(AppResources.Id.alertHeader);
        StyledTextView alertText = (StyledTextView) layout.findViewById(AppResources.Id.alertText);

        okayStyledTextView.setText("OKAY");
        alertHeader.setText(StoreSdk.getBrandName());
        alertText.setText(messageString);

        // The highlight color is applied to the OKAY label only when the style defines a non-zero
        // color.
        if (StoreSdk.getGrabStyles().getGrabHighlightedTextColor() != 0)
        {
            StringUtils.applyHighlightedTextColor(okayStyledTextView);
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(StoreSdk.getInstance().getActivity());
        alert.setView(layout);
        alert.setCancelable(true);

        // The dialog is created before the click listener is attached so the listener can dismiss
        // this exact instance.
        final AlertDialog dialog = alert.create();
        okayStyledTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void setRatingListener(RatingListener ratingListener)
    {
        this.ratingListener = ratingListener;
    }

    public void setPositionListener(PositionListener positionListener)
    {
        this.positionListener = positionListener;
    }

    public void setDetailListener(DetailListener detailListener)
    {
        this.detailListener = detailListener;
    }

    public void setConfirmCallback(OrderHistoryFragment.SelectListener confirmCallback)
    {
        this.confirmCallback = confirmCallback;
    }

    public void setConfirmedListener(ConfirmedListener confirmedListener)
    {
        this.confirmedListener = confirmedListener;
    }

    public void setOrderClickListener(OrderClickListener orderClickListener)
    {
        this.orderClickListener = orderClickListener;
    }

    public ConfirmedListener getConfirmedListener()
    {
        return confirmedListener;
    }

    public interface OrderClickListener
    {
        void onOrderClick(Order order);
    }

    public interface PositionListener
    {
        void onPosition(int position);
    }

    public interface RatingListener
    {
        /**
         * Receives the rating rounded to a whole number by notifyRatingClick.
         */
        void onRatingChanged(int rating, Order order);
    }

    public interface DetailListener
    {
        /**
         * showStore is true for the shop-store button and false for buy again.
         */
        void onDetailAction(Order order, boolean showStore);
    }

    public interface ConfirmedListener
    {
        /**
         * Called after a held order has been saved as active and the confirm callback, if any, has
         * run.
         */
        void onConfirmed();
    }

    /**
     * Pairs an order with an adapter position; getPosition returns the position given to the
     * constructor.
     */
    public class OrderPosition
    {
        public Order order;
        public int orderRef;

        public OrderPosition(Order order, int position)
        {
            this.orderRef = position;
            this.order = order;
        }

        public Object getOrderRef()
        {
            return order;
        }

        public Order getOrder()
        {
            return order;
        }

        public int getPosition()
        {
            return orderRef;
        }
    }
}
