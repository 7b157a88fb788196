/*
 * Holds one store order read from a JSON object, with getters and setters used elsewhere in the
 * app. parseOrder builds an Order by reading each key in turn. It maps the hold flag and the
 * numeric orderStatus onto OrderState, filters orderCardDisplayOrder through the shared
 * orderSectionsMap, and then fills inventoryItems and costBreakdown from nested arrays. Status
 * helpers such as isReady and isActive derive only from status, and compareTo orders by orderDate.
 * The static map is filled once when the class loads and is read during parsing.
 */
package app.store;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order implements Comparable<Order> {
    /**
     * Matches "/Date(...+...)/" or the same with a minus sign. Group 1 is everything up to the
     * first plus or minus sign, and group 2 is the digits after it.
     */
    public static String datePatternString = "/Date\\(([^+\\-]+)[+\\-]([0-9]+)\\)/";
    /**
     * Flag 2 is Pattern.CASE_INSENSITIVE, so "/date(...)/" also matches.
     */
    public static Pattern datePattern = Pattern.compile(datePatternString, 2);
    /**
     * Maps JSON section names to OrderSection values. The static block at the end of the class
     * fills it with one entry per enum constant, keyed by that constant's own name, and parseOrder
     * uses it to drop names it does not know.
     */
    public static final Map<String, OrderSection> orderSectionsMap = new HashMap();
    public String airportIdent;
    public boolean deliverySelected;
    public String displayName;
    public String floorId;
    public boolean ratingsSnackbarOn;
    public String gateLabel;
    public String grabMessage;
    public String helpMessage;
    public boolean orderPartial;
    /**
     * Set only by parseOrder. It stays null when bHoldOrder is false and orderStatus is outside 0
     * to 4; then isCancelled, isComplete, isPending, isReady and isActive all return false.
     */
    public OrderState status;
    public String nearGate;
    public String orderId;
    public Date orderDate;
    public String dateDisplay;
    public String timeDisplay;
    public String orderReadyTimeDisplay;
    public String posOrderId;
    public String promotionMessage;
    public String poiId;
    public boolean multiLocation;

    public String storeName;
    public String dorvoMexUrl;
    public String storeComment;
    public String storeRating;
    public String storePickupLocation;
    public boolean storeAvailable;
    public String storeWaypointId;
    public String storeWaypointLatitude;
    public String storeWaypointLongitude;
    public String storePrepTime;
    public StoreDelivery storeDelivery;
    /**
     * Sections in the order the server sent them, after parseOrder has removed unknown names and,
     * for users who are not logged in, the promotion section.
     */
    public List<OrderSection> cardDisplayOrder;
    public boolean orderRepeatable;
    /**
     * Rebuilt from an empty list on each loadInventoryItems call.
     */
    public List<OrderDetails> inventoryItems;
    public List<ChargeLine> costBreakdown;
    public String orderRef;
    public int unusedInt;
    public float unusedFloat;
    public String unusedString;
    public int unusedCount;

    public enum OrderSection {activeOrderStatus, storeMap, grabMessage, orderDetail, help, promotion, rating}

    public enum OrderState {Placed, Ready, Complete, Cancelled, DeliveryInProgress, Pending}

    public Order() {
        this.unusedCount = 0;
        this.unusedFloat = 0.0f;
    }

    public String getStoreName() {
        return this.storeName;
    }

    public String getStoreComment() {
        // Turns a null comment into an empty string in the field itself, so later direct reads of
        // storeComment see "" rather than null.
        if (this.storeComment == null) {
            this.storeComment = "";
        }
        return this.storeComment.trim();
    }

    public String getStoreRating() {
        return this.storeRating;
    }

    public float getStoreRatingValue() {
        // Parses "0" when StringUtils.isEmpty reports the rating empty. Any other text must be
        // numeric or Float.parseFloat throws NumberFormatException: "4.5" gives 4.5f, while "n/a"
        // throws.
        return Float.parseFloat(StringUtils.isEmpty(this.storeRating) ? "0" : this.storeRating);
    }

    public String getStorePickupLocation() {
        return this.storePickupLocation;
    }

    public String getStorePrepTime() {
        return this.storePrepTime;
    }

    public String getStoreWaypointId() {
        return this.storeWaypointId;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    /**
     * Returns the amount of the first charge line of type TOTAL, ignoring case, or 0 when no line
     * has that type.
     */
    public double getTotal() {
        // Reads costBreakdown directly, so setCostBreakdown must have run first; until then the
        // list is null.
        Iterator it = getCostBreakdown().iterator();
        while (it.hasNext()) {
            ChargeLine chargeLine = (ChargeLine) it.next();
            if (chargeLine.getType().equalsIgnoreCase("TOTAL")) {
                return chargeLine.getAmount();
            }
        }
        return 0.0d;
    }

    public Date getOrderDate() {
        return this.orderDate;
    }

    public String getDateDisplay() {
        return this.dateDisplay;
    }

    public String getTimeDisplay() {
        return this.timeDisplay;
    }

    public String getStoreWaypointLatitude() {
        return this.storeWaypointLatitude;
    }

    public String getStoreWaypointLongitude() {
        return this.storeWaypointLongitude;
    }

    public boolean isMultiLocation() {
        return this.multiLocation;
    }

    /**
     * Returns false whatever the fields hold, as do isCancellable, isPrepaid and isGiftOrder.
     */
    public boolean isLegacyOrder() {
        return false;
    }

    public boolean isCancellable() {
        return false;
    }

    public boolean isCancelled() {
        return getStatus() == OrderState.Cancelled;
    }

    public boolean isComplete() {
        return getStatus() == OrderState.Complete;
    }

    public boolean isDeliverySelected() {
        return this.deliverySelected;
    }

    public boolean isPrepaid() {
        return false;
    }

    public void setCardDisplayOrder(List<OrderSection> list) {
        this.cardDisplayOrder = list;
    }

    public void setMultiLocation(boolean z) {
        this.multiLocation = z;
    }

    public boolean isOrderPartial() {
        return this.orderPartial;
    }

    public String getAirportIdent() {
        return this.airportIdent;
    }

    public void setGateLabel(String str) {
        this.gateLabel = str;
    }

    public void setOrderPartial(boolean z) {
        this.orderPartial = z;
    }

    public boolean isPending() {
        return getStatus() == OrderState.Pending;
    }

    public void setHelpMessage(String str) {
        this.helpMessage = str;
    }

    public void setRatingsSnackbarOn(boolean z) {
        this.ratingsSnackbarOn = z;
    }

    public boolean isRatingsSnackbarOn() {
        return this.ratingsSnackbarOn;
    }

    public void setDorvoMexUrl(String str) {
        this.dorvoMexUrl = str;
    }

    public void setOrderRepeatable(boolean z) {
        this.orderRepeatable = z;
    }

    /**
     * Returns a boxed Boolean, which isActive unboxes with the ! operator.
     */
    public Boolean isReady() {
        return getStatus() == OrderState.Ready;
    }

    public void setGrabMessage(String str) {
        this.grabMessage = str;
    }

    public void setStoreAvailable(boolean z) {
        this.storeAvailable = z;
    }

    public boolean isOrderRepeatable() {
        return this.orderRepeatable;
    }

    public String getGateLabel() {
        return this.gateLabel;
    }

    public void setNearGate(String str) {
        this.nearGate = str;
    }

    public boolean isStoreAvailable() {
        return this.storeAvailable;
    }

    public String getHelpMessage() {
        return this.helpMessage;
    }

    public void setOrderId(String str) {
        this.orderId = str;
    }

    public void setOrderReadyTimeDisplay(String str) {
        this.orderReadyTimeDisplay = str;
    }

    public boolean isGiftOrder() {
        return false;
    }

    public List<OrderDetails> getInventoryItems() {
        return this.inventoryItems;
    }

    public void setPoiId(String str) {
        this.poiId = str;
    }

    public String getDorvoMexUrl() {
        return this.dorvoMexUrl;
    }

    public void setPosOrderId(String str) {
        this.posOrderId = str;
    }

    public void setPromotionMessage(String str) {
        this.promotionMessage = str;
    }

    public void setStoreName(String str) {
        this.storeName = str;
    }

    public String getGrabMessage() {
        return this.grabMessage;
    }

    public void setStoreComment(String str) {
        // Empty input is stored as "" and anything else is trimmed, so "  great  " is stored as
        // "great".
        this.storeComment = StringUtils.isEmpty(str) ? "" : str.trim();
    }

    public void setStoreRating(String str) {
        this.storeRating = str;
    }

    public String getNearGate() {
        return this.nearGate;
    }

    public void setStorePickupLocation(String str) {
        this.storePickupLocation = str;
    }

    public void setStorePrepTime(String str) {
        this.storePrepTime = str;
    }

    public List<OrderSection> getCardDisplayOrder() {
        return this.cardDisplayOrder;
    }

    public void setStoreWaypointId(String str) {
        this.storeWaypointId = str;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public void setDisplayName(String str) {
        this.displayName = str;
    }

    public String getOrderReadyTimeDisplay() {
        return this.orderReadyTimeDisplay;
    }

    public void setDateDisplay(String str) {
        this.dateDisplay = str;
    }

    public boolean isActive() {
        // True only when status is Ready. Cancelled and Complete are excluded first, and every
        // other state fails the !isReady() test, so Placed, Pending and DeliveryInProgress all
        // count as not active.
        return (isCancelled() || isComplete() || !isReady()) ? false : true;
    }

    public OrderState getStatus() {
        return this.status;
    }

    public void setTimeDisplay(String str) {
        this.timeDisplay = str;
    }

    public void setStoreWaypointLatitude(String str) {
        this.storeWaypointLatitude = str;
    }

    public String getPoiId() {
        return this.poiId;
    }

    public void setStoreWaypointLongitude(String str) {
        this.storeWaypointLongitude = str;
    }

    public String getPosOrderId() {
        return this.posOrderId;
    }

    public StoreDelivery getStoreDelivery() {
        return this.storeDelivery;
    }

    /**
     * Returns false for empty input or for text that does not parse with the pattern below.
     * Otherwise it compares the parsed moment with a reference moment parsed from the literal in
     * the same format.
     */
    public static boolean isDateAfter1900(String str) {
        if (StringUtils.isEmpty(str)) {
            return false;
        }
        // Locale.US means the AM/PM marker is parsed as English text whatever the device locale
        // is.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss aaa", Locale.US);
        try {
            return simpleDateFormat.parse(str).after(simpleDateFormat.parse("1/1/1900 12:00:00 AM"));
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    public String getPromotionMessage() {
        return this.promotionMessage;
    }

    // Reads the milliseconds of a "/Date(millis+zone)/" value; anything else gives the current time.
    public static Date parseJsonDate(String str) {
        Date date = new Date();
        Matcher matcher = datePattern.matcher(str);
        boolean z = matcher.matches() && matcher.start() == 0 && matcher.end() == str.length();
        // The pattern has two groups, so groupCount() is always 2 and this test depends only on
        // whether the string matched.
        if (z && matcher.groupCount() > 1) {
            Calendar instance = Calendar.getInstance();
            // Long.parseLong throws NumberFormatException out of this method when group 1 holds
            // non-digits; "/Date(1a+0)/" matches the pattern but fails here.
            instance.setTimeInMillis(Long.parseLong(matcher.group(1)));
            // The zone only changes how the calendar splits the instant into fields, and getTime()
            // returns the same millisecond value. So "/Date(1000+0200)/" gives the instant 1000 ms
            // after the epoch.
            instance.setTimeZone(TimeZone.getTimeZone(matcher.group(2)));
            date = instance.getTime();
        }
        return date;
    }

    public void setDeliverySelected(boolean z) {
        this.deliverySelected = z;
    }

    public void setFloorId(String str) {
        this.floorId = str;
    }

    public List<ChargeLine> getCostBreakdown() {
        return this.costBreakdown;
    }

    public String getFloorId() {
        return this.floorId;
    }

    public void setStoreDelivery(StoreDelivery storeDelivery) {
        this.storeDelivery = storeDelivery;
    }

    public void setAirportIdent(String str) {
        this.airportIdent = str;
    }

    public void setCostBreakdown(JSONArray jSONArray) {
        this.costBreakdown = ChargeLine.fromJSONArray(jSONArray);
    }

    /**
     * Builds one OrderDetails per array element, copying fields across keys with different names.
     * Name gets the str argument, price gets inventoryItemName, description gets detailCost, note
     * gets quantity plus "x" (3 becomes "3x"), subtitle gets inventoryItemID and code gets
     * additionalInstructions.
     */
    public void loadInventoryItems(JSONArray jSONArray, String str) {
        this.inventoryItems = new ArrayList();
        for (int i = 0; i < jSONArray.length(); i++) {
            OrderDetails orderDetails = new OrderDetails();
            try {
                orderDetails.setName(str);
                orderDetails.setPrice(jSONArray.getJSONObject(i).getString("inventoryItemName"));
                orderDetails.setDescription(jSONArray.getJSONObject(i).getString("detailCost"));
                orderDetails.setNote(jSONArray.getJSONObject(i).getString("quantity") + "x");
                orderDetails.setSubtitle(jSONArray.getJSONObject(i).getString("inventoryItemID"));
                orderDetails.setCode(jSONArray.getJSONObject(i).getString("additionalInstructions"));
                JSONArray jSONArray2 = new JSONArray();
                try {
                    // A missing or non-array modifiers value leaves the empty array in place, so
                    // parseModifiers always receives a non-null array.
                    jSONArray2 = jSONArray.getJSONObject(i).getJSONArray("modifiers");
                } catch (JSONException e) {
                }
                orderDetails.parseModifiers(jSONArray2);
                this.inventoryItems.add(orderDetails);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
    }

    public void setOrderDate(Date date) {
        this.orderDate = date;
    }

    /**
     * Reads required keys with getString, getBoolean and getJSONArray, and optional keys with the
     * opt methods. The first missing required key throws JSONException, which is caught below, and
     * the order is returned with only the fields set before that point.
     */
    public static Order parseOrder(JSONObject jSONObject) {
        Order order = new Order();
        try {
            order.setAirportIdent(jSONObject.getString("airportIdent"));
            // A true bHoldOrder marks the order Pending whatever orderStatus says. Otherwise 0 to
            // 4 map to Placed, Ready, Complete, Cancelled and DeliveryInProgress, and a missing
            // orderStatus counts as 0.
            if (jSONObject.optBoolean("bHoldOrder", false)) {
                order.status = OrderState.Pending;
            } else {
                switch (jSONObject.optInt("orderStatus", 0)) {
                    case 0:
                        order.status = OrderState.Placed;
                        break;
                    case 1:
                        order.status = OrderState.Ready;
                        break;
                    case 2:
                        order.status = OrderState.Complete;
                        break;
                    case 3:
                        order.status = OrderState.Cancelled;
                        break;
                    case 4:
                        order.status = OrderState.DeliveryInProgress;
                        break;
                }
            }
            jSONObject.getString("orderDateUTC");
            order.setOrderDate(parseJsonDate(jSONObject.getString("orderDateUTC")));
            order.setDateDisplay(jSONObject.getString("orderDateDisplay"));
            order.setTimeDisplay(jSONObject.getString("orderTimeDisplay"));
            order.setStoreAvailable(jSONObject.optBoolean("bStoreAvailable", false));
            order.setOrderId(jSONObject.getString("orderID"));
            order.setStoreName(jSONObject.getString("storeName"));
            order.setNearGate(jSONObject.getString("nearGate"));
            // Prefixes the raw nearGate text, so "12" becomes "Gate 12".
            order.setGateLabel("Gate " + jSONObject.getString("nearGate"));
            order.setStoreWaypointId(jSONObject.getString("storeWaypointID"));
            order.setStoreComment(jSONObject.getString("storeComment"));
            order.setStoreRating(jSONObject.getString("storeRating"));
            order.setPoiId(jSONObject.getString("poiID"));
            order.setStoreWaypointLatitude(jSONObject.getString("storeWaypointLatitude"));
            order.setStoreWaypointLongitude(jSONObject.getString("storeWaypointLongitude"));
            order.setFloorId(jSONObject.getString("floorID"));
            order.setStorePrepTime(jSONObject.getString("storePrepTime"));
            order.setPosOrderId(jSONObject.getString("posOrderID"));
            order.setOrderPartial(jSONObject.getBoolean("bOrderPartial"));
            // Unlike bOrderPartial and bOrderRepeatable, a missing snackbar key does not stop
            // parsing: the exception is caught here and the flag is set to false.
            try {
                order.setRatingsSnackbarOn(jSONObject.getBoolean("bRatingsSnackbarTitleOrderCompleteOn"));
            } catch (Exception e) {
                order.setRatingsSnackbarOn(false);
            }
            // deliverySelected must be set before the check below, because that check reads the
            // field.
            order.setDeliverySelected(jSONObject.optBoolean("deliverySelected", false));
            JSONObject optJSONObject = jSONObject.optJSONObject("storeDelivery");
            // storeDelivery is kept only when delivery is selected and the storeDelivery object is
            // present; otherwise it is set to null.
            if (!order.deliverySelected || optJSONObject == null) {
                order.storeDelivery = null;
            } else {
                order.storeDelivery = StoreDelivery.fromJson(optJSONObject);
            }
            order.setOrderRepeatable(jSONObject.getBoolean("bOrderRepeatable"));
            order.setOrderReadyTimeDisplay(jSONObject.optString("orderReadyTimeDisplay", ""));
            order.setStorePickupLocation(jSONObject.optString("storePickupLocation", ""));
            order.setHelpMessage(jSONObject.optString("helpMessage", ""));
            order.setGrabMessage(jSONObject.optString("grabMessage", ""));
            order.setPromotionMessage(jSONObject.optString("promotionMessage", ""));
            order.setDorvoMexUrl(jSONObject.optString("dorvoMexURL", ""));
            // A missing count is treated as 0. A count of 0 or 1 gives false, and 2 or more gives
            // true.
            if (jSONObject.optInt("storeMultiLocationCount", 0) < 2) {
                order.setMultiLocation(false);
            } else {
                order.setMultiLocation(true);
            }
            JSONArray optJSONArray = jSONObject.optJSONArray("orderCardDisplayOrder");
            List arrayList = new ArrayList();
            // Keeps the server's order and any duplicates, and drops empty strings, names absent
            // from orderSectionsMap, and promotion when the order provider reports the user as not
            // logged in. For example, ["help","x","promotion"] for a user who is not logged in
            // gives [help].
            if (!(optJSONArray == null || optJSONArray.length() <= 0)) {
                for (int i = 0; i < optJSONArray.length(); i++) {
                    String optString = optJSONArray.optString(i, "");
                    if (!(StringUtils.isEmpty(optString) || !orderSectionsMap.containsKey(optString) || (orderSectionsMap.get(optString) == OrderSection.promotion && !StoreSdk.getOrderProvider().isLoggedIn(StoreSdk.getAppContext())))) {
                        arrayList.add(orderSectionsMap.get(optString));
                    }
                }
            }
            order.setCardDisplayOrder(arrayList);
            // Runs after setOrderId because the order id is passed in and stored as each item's
            // name.
            order.loadInventoryItems(jSONObject.getJSONArray("inventoryItems"), order.getOrderId());
            order.setCostBreakdown(jSONObject.getJSONArray("costBreakdown"));
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        return order;
    }

    /**
     * Sorts newest first: it returns 1 when the other order is later, -1 when it is earlier and 0
     * when the dates are equal. Both orders' getOrderDate() values are dereferenced, so each must
     * be set.
     */
    public int compareTo(Order order) {
        if (order.getOrderDate().after(getOrderDate())) {
            return 1;
        }
        return order.getOrderDate().before(getOrderDate()) ? -1 : 0;
    }

    static {
        // Keys match the enum constant names exactly, and parseOrder looks up the raw JSON
        // strings, so a name in a different case is not found.
        orderSectionsMap.put("activeOrderStatus", OrderSection.activeOrderStatus);
        orderSectionsMap.put("storeMap", OrderSection.storeMap);
        orderSectionsMap.put("grabMessage", OrderSection.grabMessage);
        orderSectionsMap.put("orderDetail", OrderSection.orderDetail);
        orderSectionsMap.put("help", OrderSection.help);
        orderSectionsMap.put("rating", OrderSection.rating);
        orderSectionsMap.put("promotion", OrderSection.promotion);
    }
}
