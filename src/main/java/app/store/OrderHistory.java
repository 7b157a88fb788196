/*
 * Keeps a local order history as one JSON array in a file named by ORDER_HISTORY_KEY. loadOrders
 * reads and parses the whole file on every call, while addOrder and saveOrders rewrite the whole
 * file. Other helpers build on loadOrders: a comma-joined list of order IDs, Order objects with a
 * chosen order moved to the front, and a flattened summary object that renames some fields.
 */
package app.store;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistory {

    public static final String ORDER_HISTORY_KEY = "dictOrderHistoryLocal";

    /**
     * Reads, appends and rewrites the whole file, so each call costs a full load and save.
     */
    public static void addOrder(JSONObject order){
        JSONArray orders = loadOrders();
        orders.put(order);
        AirportUtils.writeFile(StoreSdk.getAppContext(), orders.toString(), ORDER_HISTORY_KEY);
    }

    public static boolean hasOrders(){
        return loadOrders().length() > 0;
    }

    public static void saveOrders(JSONArray orders){
        AirportUtils.writeFile(StoreSdk.getAppContext(), orders.toString(), ORDER_HISTORY_KEY);
    }

    /**
     * Entries without a readable orderID are skipped; for example two orders "A" and "B" give
     * "A,B".
     */
    public static String joinOrderIds(JSONArray orders){
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < orders.length(); i++) {
            try {
                // The comma is added only when the current index is not the last one, so
                // separators follow array positions, not successful reads.
                JSONObject order = orders.getJSONObject(i);
                builder.append(order.getString("orderID"));
                if (i < orders.length()-1){
                    builder.append(",");
                }

            } catch (JSONException e) {
                continue;
            }
        }
        return builder.toString();
    }

    public static String getOrderIdsCsv() {
        return joinOrderIds(loadOrders());
    }

    /**
     * A missing, empty or malformed file gives an empty array, never null, so callers can append
     * to the result or read its length directly.
     */
    public static JSONArray loadOrders()    {
        JSONArray orders;
        String fileContents = AirportUtils.readFileContents(StoreSdk.getAppContext(), ORDER_HISTORY_KEY);
        if (!StringUtils.isNullOrEmpty(fileContents)) {
            try {
                orders = new JSONArray(fileContents);
            } catch (JSONException e) {
                orders = new JSONArray();
            }
        } else {
            orders = new JSONArray();
        }
        return orders;
    }

    public static List<Order> parseOrders(JSONArray orders) {
        return parseOrders(orders, "");
    }

    /**
     * A null array gives an empty list. An order whose ID matches firstOrderID, ignoring case, is
     * inserted at index 0; for example IDs a, b, c with "C" give c, a, b. An empty firstOrderID
     * keeps file order.
     */
    public static List<Order> parseOrders(JSONArray orders, String firstOrderID) {
        List<Order> list = new ArrayList<>();
        if (orders == null) {
            return list;
        }
        for (int i = 0; i < orders.length(); i ++) {
            try {
                JSONObject order = orders.getJSONObject(i);
                Order orderObj = Order.parseOrder(order);
                if (!StringUtils.isNullOrEmpty(firstOrderID) && orderObj.getOrderId().equalsIgnoreCase(firstOrderID)) {
                    list.add(0, orderObj);
                } else {
                    list.add(orderObj);
                }

            } catch (Exception e) {
                // unparsable entries are skipped
            }
        }
        return list;
    }

    /**
     * Copies selected fields into a flat object, renaming airportIdent to airportCode, mobilePhone
     * to phoneNumber, orderID to grabOrderID and totalCost to amount, and lifting storeName out of
     * the nested store object.
     */
    public static JSONObject normalizeOrder(JSONObject order){
        JSONObject result = new JSONObject();
        String stringVal;
        // getString and getJSONObject throw when a key is absent, and the single catch below
        // swallows that. The result then holds only the fields copied before the first missing
        // key.
        try {
            stringVal = order.getString("firstName");
            result.put("firstName", stringVal == null? "" : stringVal);

            stringVal = order.getString("lastName");
            result.put("lastName", stringVal == null? "" : stringVal);

            stringVal = order.getString("email");
            result.put("email", stringVal == null? "" : stringVal);

            JSONObject store = order.getJSONObject("store");
            stringVal = (store == null)? null: store.getString("storeName");
            result.put("storeName", stringVal == null? "" : stringVal);

            stringVal = order.getString("airportIdent");
            result.put("airportCode", stringVal == null? "" : stringVal);

            stringVal = order.getString("poiID");
            result.put("poiID", stringVal == null? "" : stringVal);

            stringVal = order.getString("mobilePhone");
            result.put("phoneNumber", stringVal == null? "" : stringVal);

            stringVal = order.getString("posOrderID");
            result.put("posOrderID", stringVal == null? "" : stringVal);

            stringVal = order.getString("orderID");
            result.put("grabOrderID", stringVal == null? "" : stringVal);

            stringVal = order.getString("orderDateUTC");
            result.put("orderDateUTC", stringVal == null? "" : stringVal);

            stringVal = order.getString("totalCost");
            result.put("amount", stringVal == null? "" : stringVal);




        } catch (Exception e){}
        return result;
    }
}
