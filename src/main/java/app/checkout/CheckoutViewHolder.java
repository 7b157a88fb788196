/*
 * Holds the views of one checkout list item and forwards clicks on them to one ItemClickListener.
 * The viewType given to the constructor (1 header, 2 card, 3 footer, as CheckoutAdapter assigns
 * them) decides which views are looked up. Fields for the other layouts stay null, so only getters
 * that fit the row's type return views. Each click reports the clicked View and the holder's
 * position, letting one listener tell rows and controls apart. Checkbox drawables and link colors
 * come from StoreSdk styles when those are set.
 */
package app.checkout;

import app.store.StringUtils;
import app.store.StoreSdk;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welsanix.sky.grabsdk.StyledTextView;

import app.store.AppResources;
public class CheckoutViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public RelativeLayout rowSelectableArea;
    public ItemClickListener listener;
    public Context context;
    public ImageView cardImage;
    public StyledTextView rewardMilesAccount;
    public StyledTextView cardName, cardNumber, cardExpirationDate, cardNickName;
    public StyledTextView newPaymentMethod;
    public StyledTextView addPromoCode;
    public StyledTextView promoHeading;
    public StyledTextView promoAmount;
    public StyledTextView removeDiscount;
    public StyledTextView marketingOptInMessage;
    public StyledTextView rewardMilesLabel;
    public StyledTextView headerText;
    public CheckBox checkBoxArea;
    public CheckBox marketingOptInCheckbox;

    public CheckoutViewHolder(Context context, View itemView, int viewType, ItemClickListener listener) {

        super(itemView);
        this.context = context;
        this.listener = listener;

        switch (viewType) {

            case 1:// header view
                headerText = itemView.findViewById(AppResources.Id.headerText);
                break;

            case 2:// row view
                cardImage = itemView.findViewById(AppResources.Id.cardImage);
                cardName = itemView.findViewById(AppResources.Id.cardName);
                cardNumber = itemView.findViewById(AppResources.Id.cardNumber);
                cardExpirationDate = itemView.findViewById(AppResources.Id.cardExpirationDate);
                cardNickName = itemView.findViewById(AppResources.Id.cardNickName);
                rowSelectableArea = itemView.findViewById(AppResources.Id.rowSelectableArea);
                // The row area and its checkbox both report clicks with the same position; the
                // listener tells them apart by the View argument.
                rowSelectableArea.setOnClickListener(CheckoutViewHolder.this);
                checkBoxArea = itemView.findViewById(AppResources.Id.checkBoxArea);
                checkBoxArea.setOnClickListener(CheckoutViewHolder.this);

                // When the styles give no drawable (null), the checkbox keeps the one from the
                // layout.
                StateListDrawable drawables = StoreSdk.getGrabStyles().getCheckBoxCheckStateDrawables(context);

                if (drawables != null) {
                    checkBoxArea.setButtonDrawable(drawables);
                }

                break;

            case 3:// footer view

                newPaymentMethod = itemView.findViewById(AppResources.Id.newPaymentMethod);
                newPaymentMethod.setOnClickListener(CheckoutViewHolder.this);
                rewardMilesAccount = itemView.findViewById(AppResources.Id.rewardMilesAccount);
                // Gets a click listener, though CheckoutAdapter sets this view to GONE on every
                // footer bind.
                rewardMilesAccount.setOnClickListener(CheckoutViewHolder.this);
                addPromoCode = itemView.findViewById(AppResources.Id.addPromoCode);
                addPromoCode.setOnClickListener(CheckoutViewHolder.this);

                // The three link colors change only when the style color is nonzero; with 0 they
                // keep the colors from the layout.
                if (StoreSdk.getGrabStyles().getGrabHighlightedTextColor() != 0) {

                    StringUtils.applyHighlightedTextColor(newPaymentMethod);
                    StringUtils.applyHighlightedTextColor(rewardMilesAccount);
                    StringUtils.applyHighlightedTextColor(addPromoCode);
                }

                promoHeading = itemView.findViewById(AppResources.Id.payment_footer_promo_heading);
                promoAmount = itemView.findViewById(AppResources.Id.payment_footer_promo_amount);
                removeDiscount = itemView.findViewById(AppResources.Id.payment_footer_remove_discount);
                removeDiscount.setOnClickListener(CheckoutViewHolder.this);
                marketingOptInMessage = itemView.findViewById(AppResources.Id.marketing_opt_in_message);
                marketingOptInCheckbox = itemView.findViewById(AppResources.Id.marketing_opt_in_checkbox);
                marketingOptInCheckbox.setOnClickListener(CheckoutViewHolder.this);
                // Starts unchecked. The adapter's bind then sets the real checked and selected
                // state once the marketing data is read.
                marketingOptInCheckbox.setChecked(false);

                // Whenever a marketing message is shown, the adapter's bind replaces this state
                // drawable with a fixed checked or unchecked icon.
                StateListDrawable stateDrawables = StoreSdk.getGrabStyles().getCheckBoxCheckStateDrawables(context);

                if (stateDrawables != null) {
                    marketingOptInCheckbox.setButtonDrawable(stateDrawables);
                }

                break;

            // Any other view type, including the adapter's 0, looks up no views; every field stays
            // null and no click listeners are set.
            default:
                break;
        }
    }

    /**
     * Returns the promo amount view
     * @return view
     */
    public StyledTextView getPromoAmountView() {
        return promoAmount;
    }

    public StyledTextView getPromoHeadingView() {
        return promoHeading;
    }

    public StyledTextView getRemoveDiscountView() {
        return removeDiscount;
    }

    public StyledTextView getRewardMilesAccountView() {
        return rewardMilesAccount;
    }

    public RelativeLayout getRowSelectableArea() {
        return rowSelectableArea;
    }

    @Override
    public void onClick(View v) {

        if (listener != null) {
            // The position is read at click time rather than stored at bind, so it reflects where
            // the holder currently sits.
            int position = getPosition();
            listener.onItemClick(v, position);
        }
    }

    public StyledTextView getAddPromoCodeView() {
        return addPromoCode;
    }

    public StyledTextView getCardExpirationDateView() {
        return cardExpirationDate;
    }

    public ImageView getCardImageView() {
        return cardImage;
    }

    public StyledTextView getCardNameView() {
        return cardName;
    }

    public StyledTextView getCardNickNameView() {
        return cardNickName;
    }

    public StyledTextView getCardNumberView() {
        return cardNumber;
    }

    public CheckBox getCheckBoxAreaView() {
        return checkBoxArea;
    }

    public StyledTextView getHeaderTextView() {
        return headerText;
    }

    public CheckBox getMarketingOptInCheckboxView() {
        return marketingOptInCheckbox;
    }

    public StyledTextView getMarketingOptInMessageView() {
        return marketingOptInMessage;
    }

    public StyledTextView getNewPaymentMethodView() {
        return newPaymentMethod;
    }

    /**
     * Takes the clicked View and its row's position; one implementation handles every clickable
     * view in every row.
     */
    public interface ItemClickListener {

        void onItemClick(View view, int position);
    }
}
