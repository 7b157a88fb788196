/*
 * Mutable cart model that screens fill through setters and public fields, and that builds the JSON
 * bodies for pricing and ordering. Store data enters through checkForDeliveryInformation and
 * updateDeliveryTime, and removeExceptions prunes items the server rejected.
 * buildShoppingCartCostRequest makes the pricing body, buildOrderRequest extends it, and the two
 * card variants extend that again, so every order body holds the full pricing body. The delivery
 * getters turn null into "", so callers get text, never null.
 */
package com.welsanix.sky.grabsdk;

import app.order.model.CartResponse;
import app.store.DeliverySearchRequest;
import app.store.Promotion;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shopping cart: one store's ordered items with the store, user, promotion, priced totals and
 * delivery details. CartStorage keeps it as Gson JSON under the shoppingCartKey pref.
 */
public class GrabCart {

    /**
     * Sent as airportIdent in every request body.
     */
    public String airportIdentifier;
    public String storeWaypointID;
    public String storeName;
    public String storeNearGate;
    public String storePrepTime;
    public String storeID;
    public String storeWaypointDescription;
    public String userEmail;
    /**
     * Starts empty, so a new cart can be iterated and pruned without a null check.
     */
    public List<GrabOrderItem> orderItems = new ArrayList<>();
    public Promotion promotion;
    public String upsaleInventoryItemID;
    public GrabOrderCostTaxFee orderCost;
    public String cartToken;
    public String clientToken;
    public int mealPreparationTime;
    public String originTimeLocal;

    // Delivery, from the store's "bStoreDelivery" flag and "storeDelivery" object
    public boolean storeDelivery;
    /**
     * Whether the user chose delivery over pickup. checkForDeliveryInformation forces it false for
     * a store without delivery, and when true it adds the delivery keys to the order body.
     */
    public boolean deliverySelected;
    public String deliveryProvider;
    public String deliveryMessage;
    public String deliveryFee;
    /**
     * Handling minutes. updateDeliveryTime adds them to the store's local time, and they are 0
     * when the store sends none.
     */
    public int deliveryTimeMin;
    public String deliveryTimeMessage;
    public String pickupTimeMessage;
    public String pickupLocation;
    public String deliveryTime;
    public DeliverySearchRequest deliveryLocationInfo;

    /**
     * Created with the cart, so a new cart always has guest details to fill. buildOrderRequest
     * still checks for null because the field is public and can be reassigned.
     */
    public GuestUserDetails guestUserDetails = new GuestUserDetails();

    /**
     * The contact details a guest enters at checkout.
     */
    public static class GuestUserDetails {
        public String firstName;
        public String lastName;
        public String mobileNumber;
        public String mobileCountry;
        public boolean enableTextNotifications;

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public void setMobileNumber(String mobileNumber) {
            this.mobileNumber = mobileNumber;
        }

        public String getMobileCountry() {
            return mobileCountry;
        }

        public void setMobileCountry(String mobileCountry) {
            this.mobileCountry = mobileCountry;
        }

        public void setEnableTextNotifications(boolean enableTextNotifications) {
            this.enableTextNotifications = enableTextNotifications;
        }
    }

    /**
     * No-arg constructor; every default comes from the field initializers.
     */
    public GrabCart() {
    }

    public String getAirportIdentifier() {
        return airportIdentifier;
    }

    public void setAirportIdentifier(String airportIdentifier) {
        this.airportIdentifier = airportIdentifier;
    }

    public String getStoreWaypointID() {
        return storeWaypointID;
    }

    public void setStoreWaypointID(String storeWaypointID) {
        this.storeWaypointID = storeWaypointID;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getStoreNearGate() {
        return storeNearGate;
    }

    public void setStoreNearGate(String storeNearGate) {
        this.storeNearGate = storeNearGate;
    }

    public String getStorePrepTime() {
        return storePrepTime;
    }

    public void setStorePrepTime(String storePrepTime) {
        this.storePrepTime = storePrepTime;
    }

    public String getStoreID() {
        return storeID;
    }

    public void setStoreID(String storeID) {
        this.storeID = storeID;
    }

    public void setStoreWaypointDescription(String storeWaypointDescription) {
        this.storeWaypointDescription = storeWaypointDescription;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public List<GrabOrderItem> getOrderItems() {
        return orderItems;
    }

    public void setOrderItems(List<GrabOrderItem> orderItems) {
        this.orderItems = orderItems;
    }

    public Promotion getPromotion() {
        return promotion;
    }

    public void setPromotion(Promotion promotion) {
        this.promotion = promotion;
    }

    public String getUpsaleInventoryItemID() {
        return upsaleInventoryItemID;
    }

    public void setUpsaleInventoryItemID(String upsaleInventoryItemID) {
        this.upsaleInventoryItemID = upsaleInventoryItemID;
    }

    public GrabOrderCostTaxFee getOrderCost() {
        return orderCost;
    }

    public void setOrderCost(GrabOrderCostTaxFee orderCost) {
        this.orderCost = orderCost;
    }

    public void setCartToken(String cartToken) {
        this.cartToken = cartToken;
    }

    public String getClientToken() {
        return clientToken;
    }

    public void setClientToken(String clientToken) {
        this.clientToken = clientToken;
    }

    public int getMealPreparationTime() {
        return mealPreparationTime;
    }

    public void setMealPreparationTime(int mealPreparationTime) {
        this.mealPreparationTime = mealPreparationTime;
    }

    public void setOriginTimeLocal(String originTimeLocal) {
        this.originTimeLocal = originTimeLocal;
    }

    public String getDeliveryProvider() {
        return deliveryProvider;
    }

    public void setDeliveryProvider(String deliveryProvider) {
        this.deliveryProvider = deliveryProvider;
    }

    public DeliverySearchRequest getDeliveryLocationInfo() {
        return deliveryLocationInfo;
    }

    public void setDeliveryLocationInfo(DeliverySearchRequest deliveryLocationInfo) {
        this.deliveryLocationInfo = deliveryLocationInfo;
    }

    public boolean isDeliverySelected() {
        return deliverySelected;
    }

    public void setDeliverySelected(boolean deliverySelected) {
        this.deliverySelected = deliverySelected;
    }

    /**
     * True only after checkForDeliveryInformation saw both the flag and a storeDelivery object.
     */
    public boolean hasDelivery() {
        return storeDelivery;
    }

    public GuestUserDetails getGuestUserDetails() {
        return guestUserDetails;
    }

    /**
     * Returns "" while the fee is unset.
     */
    public String getDeliveryFee() {
        return deliveryFee == null ? "" : deliveryFee;
    }

    public String getDeliveryMessage() {
        return deliveryMessage == null ? "" : deliveryMessage;
    }

    public String getPickupLocation() {
        return pickupLocation == null ? "" : pickupLocation;
    }

    /**
     * Returns the store's pickup time message, or "" when unset.
     */
    public String getPickupMessageWithPrepTime() {
        return pickupTimeMessage == null ? "" : pickupTimeMessage;
    }

    public String getDeliveryTime() {
        return deliveryTime == null ? "" : deliveryTime;
    }

    public String getDeliveryHandlingTime() {
        // Concatenation turns the int into text: 15 gives "15", and an unset value gives "0".
        return deliveryTimeMin + "";
    }

    public String getDeliveryHandlingTimeMessage() {
        return deliveryTimeMessage == null ? "" : deliveryTimeMessage;
    }

    public String getDeliveryHandlingTimeMessageEstimateOnly() {
        // Returns the same text as getDeliveryHandlingTimeMessage.
        return getDeliveryHandlingTimeMessage();
    }

    /**
     * The delivery destination as one line: the flight for a flight search, else the location text.
     */
    public String getDeliveryLocationForOrder() {
        // With no delivery location chosen yet, the line is empty.
        if (deliveryLocationInfo == null) {
            return "";
        }
        if (deliveryLocationInfo.isFlightSearch()) {
            // Airline and number are joined with one space, so airline "XX" and number "123" give
            // "XX 123".
            return deliveryLocationInfo.getAirline() + " " + deliveryLocationInfo.getFlightNumber();
        }
        return deliveryLocationInfo.getLocationText();
    }

    /**
     * Reads the store's delivery flag and its "storeDelivery" details. A store without delivery
     * clears the delivery choice.
     */
    public void checkForDeliveryInformation(JSONObject store) {
        // A missing flag counts as no delivery. pickupLocation is read before the early return, so
        // it is set for every store.
        storeDelivery = store.optBoolean("bStoreDelivery", false);
        pickupLocation = store.optString("storePickupLocation", "");
        JSONObject delivery = store.optJSONObject("storeDelivery");
        // Both the flag and the details object are needed. A flagged store without details is
        // treated as having no delivery, and the user's delivery choice is dropped.
        if (!storeDelivery || delivery == null) {
            storeDelivery = false;
            // Returning here leaves the message, fee and time fields as they were from any earlier
            // store.
            deliverySelected = false;
            return;
        }
        deliveryMessage = delivery.optString("deliveryMessage", "");
        deliveryFee = delivery.optString("deliveryFee", "");
        // Missing minutes default to 0, so updateDeliveryTime then shows the store's time
        // unchanged.
        deliveryTimeMin = delivery.optInt("deliveryTimeMin", 0);
        deliveryTimeMessage = delivery.optString("deliveryTimeMessageDisplay", "");
        pickupTimeMessage = delivery.optString("pickupTimeMessageDisplay", "");
    }

    /**
     * Sets the delivery time from the server's local time at the store: that time plus the
     * delivery handling minutes, as "h:mm a". An unreadable time is kept as given.
     */
    public void updateDeliveryTime(String originTimeLocal) {
        // Assigned before parsing so that every early exit keeps the raw input. A null input then
        // reads as "" through getDeliveryTime.
        deliveryTime = originTimeLocal;
        if (originTimeLocal == null || originTimeLocal.isEmpty()) {
            return;
        }
        try {
            java.text.SimpleDateFormat in = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US);
            // parse(String) reads only the leading date and time, so trailing text such as a
            // fraction or zone offset is ignored. Input that does not start with the pattern
            // throws and is caught below.
            java.util.Date date = in.parse(originTimeLocal);
            // Minutes become milliseconds in long arithmetic: 20 minutes add 1,200,000 ms, so a
            // store time of 14:50:00 becomes "3:10 PM".
            date = new java.util.Date(date.getTime() + deliveryTimeMin * 60000L);
            // Locale.US keeps AM and PM in English whatever the device language.
            deliveryTime = new java.text.SimpleDateFormat("h:mm a", java.util.Locale.US).format(date);
        } catch (java.text.ParseException e) {
        }
    }

    /**
     * Drops every item the server reports as unavailable and returns their names, one a line.
     */
    public String removeExceptions(List<CartResponse.CartException> exceptions) {
        // Each exception removes every item whose inventory id matches it, compared without case.
        // Its name is listed even when no item matched. Names are joined with newlines, so two
        // exceptions give "A\nB" and none gives "".
        StringBuilder names = new StringBuilder();
        for (CartResponse.CartException exception : exceptions) {
            // An Iterator lets items be removed during the walk without a
            // ConcurrentModificationException.
            Iterator<GrabOrderItem> iterator = orderItems.iterator();
            while (iterator.hasNext()) {
                GrabOrderItem item = iterator.next();
                // Items with a null inventory id are never removed.
                if (item.getInventoryItemID() != null && item.getInventoryItemID().equalsIgnoreCase(exception.inventoryItemId)) {
                    iterator.remove();
                }
            }
            if (names.length() > 0) {
                names.append("\n");
            }
            names.append(exception.inventoryItemName);
        }
        return names.toString();
    }

    /**
     * The body for tax and fee pricing: the store, the user, the promotion, the delivery choice
     * and the items with their chosen modifiers.
     */
    public JSONObject buildShoppingCartCostRequest() {
        // Keys are the server's field names. Null email, promotion and cart token become "" or 0,
        // so those keys are always present. airportIdent and storeWaypointID are put as is, and
        // org.json's put drops a key whose value is null.
        JSONObject request = new JSONObject();
        try {
            request.put("airportIdent", airportIdentifier);
            request.put("storeWaypointID", storeWaypointID);
            request.put("email", userEmail == null ? "" : userEmail);
            request.put("promotionCode", promotion == null ? "" : promotion.getPromotionCode());
            // The id is checked apart from the promotion because a promotion can lack an id;
            // either case sends 0.
            request.put("promotionID", promotion == null || promotion.getPromotionId() == null ? 0 : promotion.getPromotionId());
            request.put("deliverySelected", deliverySelected);
            request.put("cartToken", cartToken == null ? "" : cartToken);
            JSONArray items = new JSONArray();
            for (GrabOrderItem item : orderItems) {
                JSONObject itemJson = new JSONObject();
                itemJson.put("inventoryItemID", item.getInventoryItemID());
                // A null sub id is sent as "", while the item id and name are put unchanged.
                itemJson.put("inventoryItemSubID", item.getInventorySubID() == null ? "" : item.getInventorySubID());
                itemJson.put("inventoryItemName", item.getInventoryItemName());
                itemJson.put("quantity", item.getQuantity());
                itemJson.put("cost", item.getBasePrice());
                itemJson.put("additionalInstructions", item.getInstructions());
                // Choices and options share one modifiers array, choices first. Each entry has
                // either choiceID and choiceOrder or optionID and optionOrder, plus its cost. An
                // item with neither sends an empty array.
                JSONArray modifiers = new JSONArray();
                if (item.getInventoryChoices() != null) {
                    for (GrabInventoryChoice choice : item.getInventoryChoices()) {
                        JSONObject modifier = new JSONObject();
                        modifier.put("choiceID", choice.getInventoryChoiceId());
                        modifier.put("choiceOrder", choice.getInventoryChoiceOrder());
                        modifier.put("cost", choice.getInventoryChoicePrice());
                        modifiers.put(modifier);
                    }
                }
                if (item.getInventoryOptions() != null) {
                    for (GrabInventoryOption option : item.getInventoryOptions()) {
                        JSONObject modifier = new JSONObject();
                        modifier.put("optionID", option.getInventoryOptionId());
                        modifier.put("optionOrder", option.getInventoryOptionOrder());
                        modifier.put("cost", option.getInventoryOptionPrice());
                        modifiers.put(modifier);
                    }
                }
                itemJson.put("modifiers", modifiers);
                items.put(itemJson);
            }
            request.put("inventoryItems", items);
        } catch (JSONException e) {
            // On a JSONException the stack trace is printed and the body built so far is still
            // returned.
            e.printStackTrace();
        }
        return request;
    }

    /**
     * The order body: the priced cart plus the hold flag, the saved card's token and the delivery
     * destination.
     */
    public JSONObject buildOrderRequest(boolean holdOrder, String cardToken) {
        // Starts from the pricing body, so every pricing key is also in the order body and the
        // keys below are added to it.
        JSONObject request = buildShoppingCartCostRequest();
        try {
            request.put("bHoldOrder", holdOrder);
            request.put("btCardToken", cardToken == null ? "" : cardToken);
            request.put("storeID", storeID);
            // With no priced total yet, 0 is sent.
            request.put("orderTotal", orderCost == null ? 0 : orderCost.getOrderTotal());
            // Delivery keys appear only when delivery was chosen. For a flight search the location
            // is the airline and flight text.
            if (deliverySelected) {
                request.put("deliveryLocation", getDeliveryLocationForOrder());
                request.put("deliveryNotes", deliveryLocationInfo == null ? "" : deliveryLocationInfo.getNotes());
            }
            // Whenever guest details exist, all five keys are sent, with each null string turned
            // into "".
            if (guestUserDetails != null) {
                request.put("firstName", guestUserDetails.firstName == null ? "" : guestUserDetails.firstName);
                request.put("lastName", guestUserDetails.lastName == null ? "" : guestUserDetails.lastName);
                request.put("mobilePhone", guestUserDetails.mobileNumber == null ? "" : guestUserDetails.mobileNumber);
                request.put("mobilePhoneCountry", guestUserDetails.mobileCountry == null ? "" : guestUserDetails.mobileCountry);
                request.put("bTextMessage", guestUserDetails.enableTextNotifications);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * A guest order paid by card details; OrderApi encrypts ccInfo.cardNumber before sending.
     */
    public JSONObject buildOrderRequestWithCreditCard(String expMonth, String expYear, String authToken, String cardType, String cardNumber) {
        // Always passes holdOrder false and no saved card, so btCardToken is "" and the card
        // itself travels in ccInfo.
        JSONObject request = buildOrderRequest(false, null);
        try {
            JSONObject ccInfo = new JSONObject();
            ccInfo.put("cardExpirationMonth", expMonth);
            ccInfo.put("cardExpirationYear", expYear);
            ccInfo.put("authToken", authToken);
            ccInfo.put("cardType", cardType);
            ccInfo.put("cardNumber", cardNumber);
            request.put("ccInfo", ccInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * A guest order paid by a tokenized card (the payment nonce).
     */
    public JSONObject buildOrderRequestWithNonce(boolean holdOrder, String nonce, String cardHolderName, String zip, String cardType, String lastFour) {
        // Passes no saved card, so btCardToken is "" and the nonce goes in btNonce. ccInfo here
        // holds only the holder, zip, card type and last four digits.
        JSONObject request = buildOrderRequest(holdOrder, null);
        try {
            request.put("btNonce", nonce);
            JSONObject ccInfo = new JSONObject();
            ccInfo.put("cardHolderName", cardHolderName);
            ccInfo.put("zipcode", zip);
            ccInfo.put("cardType", cardType);
            ccInfo.put("cardLastFour", lastFour);
            request.put("ccInfo", ccInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }
}
