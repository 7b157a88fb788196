/*
 * Feeds a RecyclerView list of checkout rows built from three layouts: header, card and footer.
 * getItemViewType maps each row's PaymentSection to 1, 2 or 3, with 0 for anything else.
 * onCreateViewHolder inflates the matching layout and passes that same number to
 * CheckoutViewHolder, so the holder looks up only the views that layout has. onBindViewHolder then
 * fills card and footer rows from their CheckoutRow. The rows list and click listener are shared
 * with callers through public fields and setters.
 */
package app.checkout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.welsanix.sky.grabsdk.commonclasses.MarketingOptInData;

import app.store.AppResources;
import app.security.UserSession;

import java.util.Collections;
import java.util.List;

public class CheckoutAdapter extends RecyclerView.Adapter<CheckoutViewHolder> {

    /**
     * Starts empty so getItemCount returns 0 before rows arrive; the constructor and setRows keep
     * the caller's list by reference rather than copying it.
     */
    public List<CheckoutRow> rows = Collections.emptyList();
    public CheckoutViewHolder.ItemClickListener listener;
    public LayoutInflater inflater;
    public Context context;
    public MarketingOptInData marketingData;

    public CheckoutAdapter(Context context, List<CheckoutRow> rows) {

        this.rows = rows;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Sets the listener
     *
     * @param listener ItemClickListener
     */
    public void setListener(CheckoutViewHolder.ItemClickListener listener) {
        // Holders keep the listener they were built with, because onCreateViewHolder passes the
        // current value into each constructor; holders created before this call keep the old one.
        this.listener = listener;
    }

    /**
     * Sets the rows
     *
     * @param rows List
     */
    public void setRows(List<CheckoutRow> rows) {
        // Swaps the list reference only; nothing here notifies the RecyclerView, so a refresh has
        // to be requested separately before the list redraws.
        this.rows = rows;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {

        // A row whose type is null makes this switch throw NullPointerException. The numbers
        // returned must stay in step with the cases in onCreateViewHolder and the
        // CheckoutViewHolder constructor.
        PaymentSection type = rows.get(position).getType();

        switch (type) {

            case HEADER:
                return 1;
            case CARD:
                return 2;
            case FOOTER:
                return 3;
            // Any other section gets 0, which inflates the card layout but leaves the holder with
            // no views looked up and no binding.
            default:
                return 0;
        }
    }

    /**
     * Used when binding the row values
     *
     * @param holder   CheckoutViewHolder
     * @param position int
     */
    @Override
    public void onBindViewHolder(CheckoutViewHolder holder, int position) {

        CheckoutRow row = rows.get(position);
        PaymentSection type = row.getType();

        // HEADER rows fall to default here and keep their layout as inflated; no header text is
        // set.
        switch (type) {

            case CARD:

                // Both branches set the background, checked and selected state, so a recycled
                // holder never keeps the previous row's look.
                if (row.isSelected()) {

                    holder.getRowSelectableArea().setBackgroundColor(context.getResources().getColor(AppResources.Color.cursus_white));
                    holder.getCheckBoxAreaView().setChecked(true);
                    holder.getCheckBoxAreaView().setSelected(true);

                } else {

                    holder.getRowSelectableArea().setBackgroundColor(context.getResources().getColor(AppResources.Color.grab_row_background_color));
                    holder.getCheckBoxAreaView().setChecked(false);
                    holder.getCheckBoxAreaView().setSelected(false);
                }

                // An image resource of 0 or less means none: the view is set to GONE so it takes
                // no space, and made VISIBLE again for a later row that has one.
                if (row.getImageResource() > 0) {

                    holder.getCardImageView().setVisibility(View.VISIBLE);
                    holder.getCardImageView().setImageResource(row.getImageResource());

                } else {
                    holder.getCardImageView().setVisibility(View.GONE);
                }

                holder.getCardNameView().setText(row.getCardName());
                holder.getCardNickNameView().setText(row.getNickName());
                holder.getCardNumberView().setText(row.getCardNumber());
                holder.getCardExpirationDateView().setText(row.getExpirationDate());
                break;

            case FOOTER:

                holder.getRewardMilesAccountView().setVisibility(View.GONE);

                try {

                    // A new MarketingOptInData is built on every footer bind and overwrites the
                    // field. Any exception while building or reading it reaches the outer catch,
                    // which hides the message and checkbox.
                    marketingData = new MarketingOptInData(context);

                    if (marketingData.hasMarketingMessage()) {

                        boolean isAirportOptedIn;

                        try {

                            // The UserSession is not kept. If its constructor or isAirportOptedIn
                            // throws, the opt-in state falls back to false.
                            new UserSession();
                            isAirportOptedIn = marketingData.isAirportOptedIn();
                        } catch (Exception e) {
                            isAirportOptedIn = false;
                        }

                        boolean marketingOptedIn = isAirportOptedIn;
                        holder.getMarketingOptInCheckboxView().setSelected(marketingOptedIn);
                        holder.getMarketingOptInCheckboxView().setChecked(marketingOptedIn);

                        if (marketingOptedIn) {
                            // This fixed icon replaces the state drawable the holder may have set,
                            // so the icon is chosen from the opt-in value rather than from the
                            // checkbox state.
                            holder.getMarketingOptInCheckboxView().setButtonDrawable(AppResources.DrawableIds.icon_checkout_check);
                        } else {
                            holder.getMarketingOptInCheckboxView().setButtonDrawable(AppResources.DrawableIds.icon_checkout_uncheck);
                        }

                        holder.getMarketingOptInMessageView().setVisibility(View.VISIBLE);
                        holder.getMarketingOptInCheckboxView().setVisibility(View.VISIBLE);

                        if (marketingData.hasMarketingLinks()) {

                            // LinkMovementMethod makes the links in the spannable clickable; the
                            // plain-text branch leaves the movement method as it was.
                            holder.getMarketingOptInMessageView().setMovementMethod(LinkMovementMethod.getInstance());
                            holder.getMarketingOptInMessageView().setText(marketingData.getMarketingMessageSpannable());

                        } else {

                            String optInMessage = marketingData.getGrabMarketingMessage();
                            holder.getMarketingOptInMessageView().setText(optInMessage);
                        }

                    } else {
                        // INVISIBLE rather than GONE keeps their space, so views positioned
                        // relative to them don't shift.
                        holder.getMarketingOptInMessageView().setVisibility(View.INVISIBLE);
                        holder.getMarketingOptInCheckboxView().setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {

                    holder.getMarketingOptInMessageView().setVisibility(View.INVISIBLE);
                    holder.getMarketingOptInCheckboxView().setVisibility(View.INVISIBLE);
                }

                // A non-empty promo heading means a discount is shown: the heading, amount and
                // remove link appear and the add link is hidden. Null or "" gives the reverse.
                if ((row.getPromoHeading() != null) && (row.getPromoHeading().length() > 0)) {

                    holder.getAddPromoCodeView().setVisibility(View.GONE);
                    holder.getPromoHeadingView().setVisibility(View.VISIBLE);
                    holder.getPromoAmountView().setVisibility(View.VISIBLE);
                    holder.getRemoveDiscountView().setVisibility(View.VISIBLE);
                    holder.getPromoHeadingView().setText(row.getPromoHeading());
                    holder.getPromoAmountView().setText(row.getPromoAmount());

                    RelativeLayout.LayoutParams optIn =
                            (RelativeLayout.LayoutParams) holder.getMarketingOptInMessageView().getLayoutParams();
                    RelativeLayout.LayoutParams optInCheckbox =
                            (RelativeLayout.LayoutParams) holder.getMarketingOptInCheckboxView().getLayoutParams();
                    // The opt-in message and checkbox are placed below whichever link is now
                    // visible. addRule overwrites the earlier BELOW rule, so a recycled footer
                    // that switches state moves them correctly.
                    optIn.addRule(RelativeLayout.BELOW, AppResources.Id.payment_footer_remove_discount);
                    optInCheckbox.addRule(RelativeLayout.BELOW, AppResources.Id.payment_footer_remove_discount);

                } else {

                    holder.getAddPromoCodeView().setVisibility(View.VISIBLE);
                    holder.getPromoHeadingView().setVisibility(View.GONE);
                    holder.getPromoAmountView().setVisibility(View.GONE);
                    holder.getRemoveDiscountView().setVisibility(View.GONE);

                    RelativeLayout.LayoutParams optIn =
                            (RelativeLayout.LayoutParams) holder.getMarketingOptInMessageView().getLayoutParams();
                    RelativeLayout.LayoutParams optInCheckbox =
                            (RelativeLayout.LayoutParams) holder.getMarketingOptInCheckboxView().getLayoutParams();
                    optIn.addRule(RelativeLayout.BELOW, AppResources.Id.addPromoCode);
                    optInCheckbox.addRule(RelativeLayout.BELOW, AppResources.Id.addPromoCode);
                }

                break;

            default:
                break;
        }
    }

    /**
     * Inflates the layout for the view type and creates its holder
     *
     * @param parent   ViewGroup
     * @param viewType int
     * @return viewHolder CheckoutViewHolder
     */
    @Override
    public CheckoutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;

        switch (viewType) {

            case 1:// header view
                view = inflater.inflate(AppResources.Layout.creditcard_checkout_header, parent, false);
                break;

            case 2:// row view
                view = inflater.inflate(AppResources.Layout.creditcard_checkout_view, parent, false);
                break;

            case 3:// footer view
                view = inflater.inflate(AppResources.Layout.creditcard_checkout_footer, parent, false);
                break;

            default:// default view
                view = inflater.inflate(AppResources.Layout.creditcard_checkout_view, parent, false);
                break;
        }

        // The view type is passed on so the holder looks up only that layout's views; the listener
        // is captured here, at creation.
        return new CheckoutViewHolder(context, view, viewType, listener);
    }
}
