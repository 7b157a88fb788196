/*
 * Shows a cart as one RecyclerView list: a header, one row per cart item, an optional
 * delivery-or-pickup selector, one row per cost line, and a footer with the total. bindCart
 * derives every list field from a GrabCart, and the position helpers map adapter positions onto
 * those lists, so getItemCount and the is*Position methods must stay consistent with each other.
 * Picking delivery or pickup reloads the stored cart, sets its flag and passes it to the
 * CartChangeListener. Tapping an item writes a marked-up copy of the stored store item to shared
 * preferences and restarts the shopping activity in edit mode.
 */
package app.store;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welsanix.sky.grabsdk.GrabCart;
import com.welsanix.sky.grabsdk.StoreShoppingActivity;
import com.welsanix.sky.grabsdk.StyledTextView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.receipt.ReceiptItem;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These view-type codes come from getItemViewType, and onCreateViewHolder switches on them to
     * choose a layout and holder.
     */
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_FOOTER = 1;
    public static final int VIEW_TYPE_ITEM = 2;
    public static final int VIEW_TYPE_COST = 3;
    public static final int VIEW_TYPE_DELIVERY = 4;

    public View.OnClickListener addMoreClickListener;
    public interface ActionCallback { void onAction(); }

    public StoreInfo storeInfo;
    public CartSummary2 totalInfo;

    /**
     * Starts as an immutable empty list. The constructor always replaces it through bindCart
     * before any row is counted.
     */
    public List<CartItem> cartItems = Collections.emptyList();
    public CartSummary summary = null;
    /**
     * The default is overwritten by bindCart. It decides whether the delivery row exists, which
     * shifts the positions of every cost line and of the footer.
     */
    public boolean hasDelivery = true;

    public List<ReceiptItem> costLines = Collections.emptyList();
    public CartChangeListener cartChangeListener;

    public interface CartChangeListener {
        void onCartChanged(GrabCart newCart);
    }

    /**
     * The listener must be non-null, because it is notified at once with the cart just bound.
     */
    public CartAdapter(GrabCart cart, View.OnClickListener addMoreClickListener, CartChangeListener cartChangeListener) {
        this.cartChangeListener = cartChangeListener;
        this.addMoreClickListener = addMoreClickListener;
        bindCart(cart);
        cartChangeListener.onCartChanged(cart);
    }

    // Layout: header, cart items, optional delivery selector, cost lines, footer
    @Override
    public int getItemCount() {
        // Example: two items, three cost lines and delivery give 2+3+3 = 8 rows. These are header
        // 0, items 1–2, delivery 3, costs 4–6 and footer 7. Without delivery the count is 7 and
        // the costs and footer each move up one place.
        return cartItems.size() + costLines.size() + (hasDelivery ? 3 : 2);
    }

    @Override
    public int getItemViewType(int position) {
         // The ranges do not overlap, so any position that is not header, footer, delivery or cost
         // falls through to an item row.
         if (isHeaderPosition(position)) return VIEW_TYPE_HEADER;
         else if (isFooterPosition(position)) return VIEW_TYPE_FOOTER;
         else if (isDeliveryPosition(position)) return VIEW_TYPE_DELIVERY;
         else if (isCostPosition(position)) return VIEW_TYPE_COST;
         else return VIEW_TYPE_ITEM;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding dispatches on the holder class rather than the view type, and each class maps to
        // exactly one view type in onCreateViewHolder.
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder h = (HeaderViewHolder) holder;
            h.airport.setText(storeInfo.getAirport());
            h.nearGate.setText(storeInfo.getNearGate());
            h.prepareTime.setText(storeInfo.getPrepareTime());
            h.storeName.setText(storeInfo.getStoreName());
        } else if (holder instanceof CostViewHolder) {
            CostViewHolder h = (CostViewHolder) holder;
            // With two items and delivery, position 4 gives 4 - 2 - 2 = 0, which is the first cost
            // line.
            int index = getCostIndex(position);
            ReceiptItem item = costLines.get(index);
            h.costTitle.setText(item.getLabel());
            h.costAmount.setText(item.getValue());
            // Only the first cost line gets the extra top margin, which separates the totals block
            // from the rows above it.
            if (index == 0) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
                params.topMargin = holder.itemView.getContext().getResources().getDimensionPixelSize(AppResources.Dimens.cart_totals_top_margin);
            }
            // Discount lines have both their label and their amount drawn in the red colour.
            if (item.isDiscount()) {
                int color = ContextCompat.getColor(h.itemView.getContext(), AppResources.Color2.cursus_red);
                h.costTitle.setTextColor(color);
                h.costAmount.setTextColor(color);
            }
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder h = (FooterViewHolder) holder;
            JSONObject cursusData = null;
            // Reads a stored file named "cursus" as JSON. Any read or parse failure leaves
            // cursusData null, so the disclaimer stays empty and hidden.
            try {
                cursusData = new JSONObject(AirportUtils.readFileContents(holder.itemView.getContext(), "cursus"));
            } catch (Exception e) {
                // no-op
            }
            String vatDisclaimer = "";
            if (cursusData != null) {
                JSONObject currentAirport = cursusData.optJSONObject("currentAirport");
                // The disclaimer is used only when currentAirport exists and its grabDataCenter is
                // not "US", compared case-insensitively. A missing grabDataCenter counts as not
                // US.
                if (currentAirport != null && !currentAirport.optString("grabDataCenter", "").equalsIgnoreCase("US")) {
                    vatDisclaimer = cursusData.optString("euVATDisclaimer", "");
                }
            }
            // With no cost lines, the footer comes directly after the items or the delivery row.
            // It then takes the top margin that the first cost line would otherwise have had.
            if (costLines.size() == 0) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
                params.topMargin = holder.itemView.getContext().getResources().getDimensionPixelSize(AppResources.Dimens.cart_totals_top_margin);
            }
            if (!StringUtils.isEmpty(vatDisclaimer)) {
                h.vatDisclaimer.setText(vatDisclaimer);
                h.vatDisclaimer.setVisibility(View.VISIBLE);
            } else {
                h.vatDisclaimer.setVisibility(View.GONE);
            }
            h.totalValue.setText(totalInfo.getTotal());
        } else if (holder instanceof DeliveryViewHolder) {
            DeliveryViewHolder h = (DeliveryViewHolder) holder;
            // summary is only null when the cart was null. In that case hasDelivery is false and
            // no delivery row exists to reach this branch.
            h.deliveryFee.setText(summary.deliveryFee);
            h.deliveryEstimate.setText(summary.deliveryHandlingTime);
            h.pickupEstimate.setText(summary.pickupMessage);
            h.pickupLocation.setText(summary.pickupLocation);
            // A non-empty note only makes the error view visible. The note text itself is not
            // copied into it.
            if (!StringUtils.isEmpty(summary.note)) {
                h.deliveryLocationError.setVisibility(View.VISIBLE);
            } else {
                h.deliveryLocationError.setVisibility(View.GONE);
            }
        } else if (holder instanceof ItemViewHolder) {
            ItemViewHolder h = (ItemViewHolder)holder;
            // Position 1 maps to cartItems index 0, because the header takes position 0.
            CartItem item = cartItems.get(getItemIndex(position));
            StringBuilder titleText = new StringBuilder(item.getName());
            // The quantity is prefixed only when it is positive. Example: quantity 2, name "Latte"
            // and sub-item "Large" produce "2 Latte (Large)".
            if (item.getQuantity() > 0) {
                titleText.insert(0, " ");
                titleText.insert(0, item.getQuantity());
            }
            if (!StringUtils.isEmpty(item.getSubItemName())) {
                titleText.append(new StringBuilder(" (").append(item.getSubItemName()).append(")").toString());
            }
            h.title.setText(titleText.toString());
            h.price.setText(item.getTotalPrice());
            h.specialInstructions.setText(item.getInstructions());
            // Takes the first compound drawable, the left or start icon, which the layout is
            // expected to provide. mutate() gives this view its own drawable state, so the tint
            // does not spread to other views sharing the resource. The instructions row is then
            // placed below the modifier rows: with two modifiers in rows 1 and 2, it moves to row
            // 3.
            Drawable icon = h.specialInstructions.getCompoundDrawables()[0];
            int color = h.itemView.getResources().getColor(AppResources.Color2.grab_text_dark_gray);
            icon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            ((GridLayout.LayoutParams) h.specialInstructions.getLayoutParams()).rowSpec = GridLayout.spec(item.getModifiers().size() + 1);
            if (StringUtils.isEmpty(item.getInstructions())) {
                h.specialInstructions.setVisibility(View.GONE);
            } else {
                h.specialInstructions.setVisibility(View.VISIBLE);
            }
            // Recycled holders still carry modifier views from an earlier bind. Removing the last
            // child until three children remain keeps the layout's original three children.
            while (h.optionGrid.getChildCount() > 3) {
                h.optionGrid.removeViewAt(h.optionGrid.getChildCount() - 1);
            }
            // Row 0 holds the title and price, so modifier i is placed in grid row i+1.
            for (int i = 0; i < item.getModifiers().size(); i++) {
                int index = i + 1;
                // With attachToRoot true, inflate adds the option views to optionGrid and returns
                // optionGrid. The label and price just added are therefore its last two children.
                ViewGroup modifierView = (ViewGroup) LayoutInflater.from(holder.itemView.getContext()).inflate(AppResources.Layout.cart_item_option, h.optionGrid, true);
                TextView modifierLabel = (TextView) modifierView.getChildAt(modifierView.getChildCount() - 2);
                TextView modifierPrice = (TextView) modifierView.getChildAt(modifierView.getChildCount() - 1);
                // Modifiers are stored untyped and are cast to InventoryItem to read the name and
                // price.
                modifierLabel.setText(((InventoryItem) item.getModifiers().get(i)).getName());
                modifierPrice.setText(((InventoryItem) item.getModifiers().get(i)).getPrice());
                ((GridLayout.LayoutParams) modifierLabel.getLayoutParams()).rowSpec = GridLayout.spec(index);
                ((GridLayout.LayoutParams) modifierPrice.getLayoutParams()).rowSpec = GridLayout.spec(index);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Creates the holder and its styling once per view type. An unrecognised type returns
        // null.
        switch (viewType) {
            case VIEW_TYPE_HEADER: {
                View v = LayoutInflater.from(parent.getContext()).inflate(AppResources.Layout.cart_header_item, parent, false);
                StyledTextView addMore = (StyledTextView) v.findViewById(AppResources.Id.cart_header_add_more);
                // A highlighted text colour of 0 means no custom style is set, so the layout's own
                // look stays. Otherwise the button gets a state-list background built from that
                // colour and fixed resource colours, with sizes of 3dp and 1dp converted to
                // pixels.
                if (StoreSdk.getGrabStyles().getGrabHighlightedTextColor() != 0) {
                    addMore.setBackground(ViewUtils.createStateListDrawable(
                            parent.getContext().getResources().getColor(AppResources.Color2.cursus_white),
                            StoreSdk.getGrabStyles().getGrabHighlightedTextColor(),
                            parent.getContext().getResources().getColor(AppResources.Color2.background_gray_light),
                            StoreSdk.getGrabStyles().getGrabHighlightedTextColor(),
                            (int)ViewUtils.dpToPx(parent.getContext(), 3f),
                            (int)ViewUtils.dpToPx(parent.getContext(), 1f)));
                    addMore.setTextColor(StoreSdk.getGrabStyles().getGrabHighlightedTextColor());
                }
                // The header's add-more button forwards to the listener given to the constructor.
                addMore.setOnClickListener(addMoreClickListener);
                return new HeaderViewHolder(v);
            }

            case VIEW_TYPE_FOOTER: {
                View v = LayoutInflater.from(parent.getContext()).inflate(AppResources.Layout.cart_footer_item, parent, false);
                FooterViewHolder footer = new FooterViewHolder(v);
                // The same zero check as in the header decides whether the total's heading and
                // value are recoloured.
                if (StoreSdk.getGrabStyles().getGrabHighlightedTextColor() != 0) {
                    footer.totalHeader.setTextColor(StoreSdk.getGrabStyles().getGrabHighlightedTextColor());
                    footer.totalValue.setTextColor(StoreSdk.getGrabStyles().getGrabHighlightedTextColor());
                }
                return footer;
            }

            case VIEW_TYPE_ITEM: {
                View v = LayoutInflater.from(parent.getContext()).inflate(AppResources.Layout.cart_item_with_options, parent, false);
                final ItemViewHolder h = new ItemViewHolder(v);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time rather than at bind time, so it
                        // reflects the row's current place in the adapter.
                        int position = h.getAdapterPosition();

                        JSONObject jsonObject = buildInventoryJson(cartItems.get(getItemIndex(position)));

                        // Mode 0 is MODE_PRIVATE. apply() writes asynchronously, while the
                        // in-memory preferences already hold the value when the next activity
                        // starts.
                        SharedPreferences.Editor editor = StoreSdk.getInstance().getActivity()
                                .getSharedPreferences(GrabPrefs.preferencesFileName, 0).edit();
                        editor.putString(GrabPrefs.currentItemKey, jsonObject.toString());
                        editor.apply();

                        Intent intent = new Intent(StoreSdk.getInstance().getActivity(), StoreShoppingActivity.class);
                        intent.putExtra("IS_EDIT_ITEM", true);
                        // The extra carries the index in cartItems, not the adapter position.
                        intent.putExtra("EDIT_ITEM_POSITION", getItemIndex(position));

                        // The shopping activity is started with CLEAR_TOP and NEW_TASK, and the
                        // current activity is then finished.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        StoreSdk.getInstance().getActivity().startActivity(intent);
                        StoreSdk.getInstance().getActivity().finish();
                    }
                });
                return h;
            }

            case VIEW_TYPE_COST: {
                View v = LayoutInflater.from(parent.getContext()).inflate(AppResources.Layout.cart_cost_item, parent, false);
                return new CostViewHolder(v);
            }

            case VIEW_TYPE_DELIVERY: {
                View v = LayoutInflater.from(parent.getContext()).inflate(AppResources.Layout.cart_delivery_select, parent, false);
                DeliveryViewHolder deliveryViewHolder = new DeliveryViewHolder(v, parent.getContext());
                // The listener is attached before updateSelection runs below. As a result,
                // creating this row already notifies cartChangeListener with the stored cart and
                // its current delivery flag.
                deliveryViewHolder.setDeliveryListener(new DeliverySelectListener() {
                    @Override
                    public void onDeliverySelected(boolean isDelivery) {
                        if (cartChangeListener != null) {
                            // The adapter's own fields are not used here. The latest stored cart
                            // is reloaded, its flag is changed, and it is handed to the listener.
                            GrabCart updatedCart = CartStorage.loadCart();
                            updatedCart.setDeliverySelected(isDelivery);
                            cartChangeListener.onCartChanged(updatedCart);
                        }
                    }
                });
                // The initial radio state comes from the stored cart rather than from summary.
                boolean isDelivery = CartStorage.loadCart().isDeliverySelected();
                deliveryViewHolder.updateSelection(isDelivery);
                return deliveryViewHolder;
            }

            default: {
                return null;
            }
        }
    }

    /**
     * All list state is recomputed from the cart. A null cart leaves only the header and footer,
     * which is a count of 2. This method does not notify the RecyclerView, so callers that rebind
     * after construction must trigger a refresh themselves.
     */
    public void bindCart(GrabCart cart) {
        this.storeInfo = StoreInfo.fromCart(cart);
        this.totalInfo = CartSummary2.fromCart(cart);

        if (cart != null) {
            summary = CartSummary.fromGrabCart(cart);
            this.hasDelivery = cart.hasDelivery();
            this.cartItems = CartItem.fromOrderItems(cart.getOrderItems());
            this.costLines = ReceiptItem.fromCartLines(cart.getOrderCost().getCostBreakdown());
            this.hasDelivery = cart.hasDelivery();
        } else {
            this.cartItems = new ArrayList<>();
            this.costLines = new ArrayList<>();
            this.summary = null;
            this.hasDelivery = false;
        }
    }

    // Takes the stored store item matching the cart item and marks its quantity, notes and selections
    private JSONObject buildInventoryJson(CartItem cartItem) {
        // Reads the current store JSON from the same preferences file the click handler writes to.
        SharedPreferences sharedPreferences = StoreSdk.getInstance().getActivity().getApplication()
                .getSharedPreferences(GrabPrefs.preferencesFileName, 0);
        try {
            new Gson();
            String hitJson = sharedPreferences.getString(GrabPrefs.currentStoreKey, "");
            JSONObject jsonObject1 = new JSONObject(hitJson);
            // Main items are matched to the cart item by inventoryItemID, ignoring case. The
            // matched object is edited in place and returned.
            JSONArray array = jsonObject1.getJSONArray("inventoryItemMains");
            JSONObject jsonObject = new JSONObject();
            for (int i = 0; i < array.length(); i++) {
                jsonObject = array.getJSONObject(i);
                String inventoryKey = jsonObject.getString("inventoryItemID");
                if (inventoryKey.equalsIgnoreCase(cartItem.getItemId())) {
                    jsonObject.put("quantity", cartItem.getQuantity());
                    jsonObject.put("specialNotes", cartItem.getInstructions());
                    // Only the first sub-item whose inventoryItemSubID matches the cart item's
                    // sub-item id is marked selected.
                    int subItemsLength = jsonObject.getJSONArray("inventoryItemSubs").length();
                    if (subItemsLength > 0) {
                        for (int j = 0; j < subItemsLength; j++) {
                            String subItemKey = jsonObject.getJSONArray("inventoryItemSubs")
                                                            .getJSONObject(j).getString("inventoryItemSubID");
                            if (subItemKey.equalsIgnoreCase(cartItem.getSubItemId())) {
                                jsonObject.getJSONArray("inventoryItemSubs").getJSONObject(j).put("selected", true);
                                break;
                            }
                        }
                    }
                    // Every choice in every choice group is compared with every modifier. A choice
                    // is marked selected only when both choiceID and choiceOrder equal the
                    // modifier's id and order, ignoring case. For example, a modifier with id "a1"
                    // and order "2" selects the choice with choiceID "A1" and choiceOrder "2", but
                    // not one with order "3".
                    int choicesLength = jsonObject.getJSONObject("inventoryMainOptionChoice").getJSONArray("choices").length();
                    if (choicesLength > 0) {
                        for (int j = 0; j < choicesLength; j++) {
                            int choiceItemsLength = jsonObject.getJSONObject("inventoryMainOptionChoice")
                                                                .getJSONArray("choices").getJSONObject(j).getJSONArray("inventoryChoices").length();
                            if (choiceItemsLength > 0) {
                                for (int k = 0; k < choiceItemsLength; k++) {
                                    for (int l = 0; l < cartItem.getModifiers().size(); l++) {
                                        InventoryItem modifier = (InventoryItem) cartItem.getModifiers().get(l);
                                        String modifierId = jsonObject.getJSONObject("inventoryMainOptionChoice")
                                                                .getJSONArray("choices").getJSONObject(j).getJSONArray("inventoryChoices").getJSONObject(k).getString("choiceID");
                                        if (modifierId.equalsIgnoreCase(modifier.getId())) {
                                            String choiceOrder = jsonObject.getJSONObject("inventoryMainOptionChoice").getJSONArray("choices").getJSONObject(j).getJSONArray("inventoryChoices")
                                                                                            .getJSONObject(k).getString("choiceOrder");
                                            if (choiceOrder.equalsIgnoreCase(modifier.getOrder())) {
                                                jsonObject.getJSONObject("inventoryMainOptionChoice").getJSONArray("choices").getJSONObject(j)
                                                        .getJSONArray("inventoryChoices").getJSONObject(k).put("selected", true);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Options follow the same rule as choices, matching optionID and optionOrder
                    // against each modifier's id and order.
                    int optionsLength = jsonObject.getJSONObject("inventoryMainOptionChoice").getJSONArray("options").length();
                    if (optionsLength > 0) {
                        for (int j = 0; j < optionsLength; j++) {
                            int optionItemsLength = jsonObject.getJSONObject("inventoryMainOptionChoice")
                                                                .getJSONArray("options").getJSONObject(j).getJSONArray("inventoryOptions").length();
                            if (optionItemsLength > 0) {
                                for (int k = 0; k < optionItemsLength; k++) {
                                    for (int l = 0; l < cartItem.getModifiers().size(); l++) {
                                        InventoryItem modifier = (InventoryItem) cartItem.getModifiers().get(l);
                                        String optionId = jsonObject.getJSONObject("inventoryMainOptionChoice").getJSONArray("options").getJSONObject(j)
                                                                            .getJSONArray("inventoryOptions").getJSONObject(k).getString("optionID");
                                        if (optionId.equalsIgnoreCase(modifier.getId())) {
                                            String optionOrder = jsonObject.getJSONObject("inventoryMainOptionChoice").getJSONArray("options")
                                                                                .getJSONObject(j).getJSONArray("inventoryOptions").getJSONObject(k).getString("optionOrder");
                                            if (optionOrder.equalsIgnoreCase(modifier.getOrder())) {
                                                jsonObject.getJSONObject("inventoryMainOptionChoice").getJSONArray("options")
                                                        .getJSONObject(j).getJSONArray("inventoryOptions").getJSONObject(k).put("selected", true);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    return jsonObject;
                }
            }
            return jsonObject;
        } catch (JSONException e) {
            // Any missing key, wrong type or unparsable stored JSON throws JSONException and
            // yields an empty object.
            return new JSONObject();
        }
    }

    private int getItemIndex(int itemPosition) { return itemPosition - 1; }
    /**
     * Cost rows start after the header, the items and the optional delivery row. With three items
     * and no delivery, position 4 gives 4 - 3 - 1 = 0.
     */
    private int getCostIndex(int itemPosition) { return itemPosition - cartItems.size() - (hasDelivery ? 2 : 1); }

    private boolean isHeaderPosition(int index) { return index == 0; }
    /**
     * The delivery row sits directly after the last item, for example at position 3 when there are
     * two items.
     */
    private boolean isDeliveryPosition(int itemPosition) { return hasDelivery && itemPosition == cartItems.size() + 1; }
    /**
     * The footer is the last row, at getItemCount() - 1.
     */
    private boolean isFooterPosition(int itemPosition) { return itemPosition == (cartItems.size() + costLines.size() + (hasDelivery ? 2 : 1)); }
    /**
     * This is an inclusive range. With two items, delivery and three cost lines, it covers
     * positions 4 to 6.
     */
    private boolean isCostPosition(int itemPosition) { return itemPosition >= (cartItems.size() + (hasDelivery ? 2 : 1)) &&
                                                                itemPosition <= cartItems.size() + (hasDelivery ? 1 : 0) + costLines.size(); }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView storeName;
        public TextView nearGate;
        public TextView prepareTime;
        public TextView airport;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            storeName = (TextView) itemView.findViewById(AppResources.Id.cart_header_store_name);
            airport = (TextView) itemView.findViewById(AppResources.Id.cart_header_airport);
            prepareTime = (TextView) itemView.findViewById(AppResources.Id.cart_header_prepare_time);
            nearGate = (TextView) itemView.findViewById(AppResources.Id.cart_header_near_gate);
        }
    }

    public class CostViewHolder extends RecyclerView.ViewHolder {
        public TextView costTitle;
        public TextView costAmount;

        public CostViewHolder(View itemView) {
            super(itemView);
            costTitle = (TextView) itemView.findViewById(AppResources.Id.cart_cost_item_title);
            costAmount = (TextView) itemView.findViewById(AppResources.Id.cart_cost_item_amount);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public TextView totalHeader;
        public TextView totalValue;
        public TextView vatDisclaimer;

        public FooterViewHolder(View itemView) {
            super(itemView);
            totalHeader = (TextView) itemView.findViewById(AppResources.Id.cart_footer_total_header);
            totalValue = (TextView) itemView.findViewById(AppResources.Id.cart_footer_total_value);
            vatDisclaimer = (TextView) itemView.findViewById(AppResources.Id.cart_footer_eu_vat_disclaimer);
        }
    }

    /**
     * Two mutually exclusive choices, delivery or pickup, are each shown as a radio button plus a
     * tappable row. updateSelection keeps both radios and all text colours consistent.
     */
    public class DeliveryViewHolder extends RecyclerView.ViewHolder {
        public View pickupButton;
        public RadioButton pickupRadio;
        public TextView pickupLocation;
        public TextView pickupEstimate;

        public View deliveryButton;
        public TextView deliveryMessage;
        public TextView deliveryEstimate;
        public TextView deliveryFee;
        public RadioButton deliveryRadio;

        public TextView deliveryLocationError;

        public int selectedColor;
        public int unselectedColor;
        public DeliverySelectListener deliveryListener;

        public DeliveryViewHolder(View itemView, Context context) {
            super(itemView);
            pickupButton = itemView.findViewById(AppResources.Id.cart_delivery_select_pickup_button);
            pickupRadio = (RadioButton) itemView.findViewById(AppResources.Id.cart_delivery_select_pickup_radio);
            pickupLocation = (TextView) itemView.findViewById(AppResources.Id.cart_delivery_select_pickup_location);
            pickupEstimate = (TextView) itemView.findViewById(AppResources.Id.cart_delivery_select_pickup_estimate);

            deliveryButton = itemView.findViewById(AppResources.Id.cart_delivery_select_delivery_button);
            deliveryMessage = (TextView) itemView.findViewById(AppResources.Id.cart_delivery_select_delivery_message);
            deliveryEstimate = (TextView) itemView.findViewById(AppResources.Id.cart_delivery_select_delivery_estimate);
            deliveryFee = (TextView) itemView.findViewById(AppResources.Id.cart_delivery_select_delivery_fee);
            deliveryRadio = (RadioButton) itemView.findViewById(AppResources.Id.cart_delivery_select_delivery_radio);

            deliveryLocationError = (TextView) itemView.findViewById(AppResources.Id.cart_delivery_location_error);

            // The selected colour uses the style's menu option selection colour when it is
            // non-zero, and falls back to the green resource otherwise.
            selectedColor = StoreSdk.getGrabStyles().getMenuOptionSelectionColor() != 0 ?
                    StoreSdk.getGrabStyles().getMenuOptionSelectionColor() :
                    context.getResources().getColor(AppResources.Color2.primaryColor_green);
            unselectedColor = context.getResources().getColor(AppResources.Color2.grab_text_dark_gray);

            // Each radio gets its own lookup of the styled check-state drawable, falling back to
            // the radio_background resource when none is provided.
            Drawable selectorDrawable = StoreSdk.getGrabStyles().getRadioButtonCheckStateDrawables(context);
            if (selectorDrawable == null)
                selectorDrawable = context.getResources().getDrawable(AppResources.DrawableIds.radio_background);
            deliveryRadio.setButtonDrawable(selectorDrawable);
            // Tapping either a radio button or its surrounding row selects the same mode.
            deliveryRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateSelection(true);
                }
            });

            selectorDrawable = StoreSdk.getGrabStyles().getRadioButtonCheckStateDrawables(context);
            if (selectorDrawable == null)
                selectorDrawable = context.getResources().getDrawable(AppResources.DrawableIds.radio_background);
            pickupRadio.setButtonDrawable(selectorDrawable);
            pickupRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateSelection(false);
                }
            });

            deliveryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateSelection(true);
                }
            });

            pickupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateSelection(false);
                }
            });

        }

        /**
         * The listener is notified before the views change, on every call. This includes
         * re-selecting the current mode and the initial call made when the holder is created. The
         * chosen side's texts take selectedColor and the other side's take unselectedColor.
         */
        private void updateSelection(boolean isDelivery) {
            if (isDelivery) {
                if (deliveryListener != null) {
                    deliveryListener.onDeliverySelected(isDelivery);
                }
                deliveryRadio.setChecked(true);
                deliveryRadio.setSelected(true);
                pickupRadio.setChecked(false);
                pickupRadio.setSelected(false);

                pickupLocation.setTextColor(unselectedColor);
                pickupEstimate.setTextColor(unselectedColor);
                deliveryMessage.setTextColor(selectedColor);
                deliveryEstimate.setTextColor(selectedColor);
                deliveryFee.setTextColor(selectedColor);
            } else {
                if (deliveryListener != null) {
                    deliveryListener.onDeliverySelected(isDelivery);
                }
                deliveryRadio.setChecked(false);
                deliveryRadio.setSelected(false);
                pickupRadio.setChecked(true);
                pickupRadio.setSelected(true);

                pickupLocation.setTextColor(selectedColor);
                pickupEstimate.setTextColor(selectedColor);
                deliveryMessage.setTextColor(unselectedColor);
                deliveryEstimate.setTextColor(unselectedColor);
                deliveryFee.setTextColor(unselectedColor);
            }
        }

        public DeliverySelectListener getDeliveryListener() {
            return deliveryListener;
        }

        public void setDeliveryListener(DeliverySelectListener deliveryListener) {
            this.deliveryListener = deliveryListener;
        }
    }

    public interface DeliverySelectListener {
        void onDeliverySelected(boolean isDelivery);
    }

    /**
     * Holds the views of one cart item card. optionGrid's first three children come from the
     * layout, and modifier rows are added after them during binding.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout card;
        public GridLayout optionGrid;
        public TextView title;
        public TextView price;
        public TextView specialInstructions;

        public ItemViewHolder(View itemView) {
            super(itemView);
            card = (FrameLayout) itemView.findViewById(AppResources.Id.cart_item_card);
            optionGrid = (GridLayout) itemView.findViewById(AppResources.Id.cart_item_grid);
            title = (TextView) itemView.findViewById(AppResources.Id.cart_item_title);
            price = (TextView)itemView.findViewById(AppResources.Id.cart_item_price);
            specialInstructions = (TextView)itemView.findViewById(AppResources.Id.cart_item_special_instructions);
        }
    }

}
