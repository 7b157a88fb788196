/*
 * Checks the rules behind the cart, checkout and order screens directly, with no backend involved.
 * lines() supplies one fixed breakdown of subtotal, discount and total rows, shared by the receipt
 * and order tests. field() wraps text in a real EditText because the card validators take views,
 * not strings.
 */
package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.receipt.ReceiptItem;

/** The rules the cart, checkout and order screens rest on: price lines, card checks, order parsing, paging. */
@RunWith(RobolectricTestRunner.class)
public class CartRulesTest {

    static JSONArray lines() throws Exception {
        // The TOTAL row does not equal the sum of the others: 12.99 − 3 = 9.99, not 11.87, so an
        // 11.87 result can only come from reading that row.
        return new JSONArray("[{\"OrderLineItemTypeIdentifier\":\"SUBTOTAL\",\"ItemLabel\":\"Subtotal\",\"Amount\":12.99,\"AmountDisplay\":\"$12.99\"},"
                + "{\"OrderLineItemTypeIdentifier\":\"DISCOUNT\",\"ItemLabel\":\"PEACH3\",\"Amount\":-3,\"AmountDisplay\":\"-$3.00\"},"
                + "{\"OrderLineItemTypeIdentifier\":\"TOTAL\",\"ItemLabel\":\"Amount due\",\"Amount\":11.87,\"AmountDisplay\":\"$11.87\"}]");
    }

    static EditText field(String text) {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setText(text);
        return field;
    }

    @Test
    public void theCartsPriceRowsLeaveTheTotalToTheFooterAndMarkDiscounts() throws Exception {
        List<ReceiptItem> rows = ReceiptItem.fromCartLines(ChargeLine.fromJSONArray(lines()));
        // Three lines make two rows: the TOTAL line is left out, and the discount row comes second
        // and is flagged.
        assertEquals(2, rows.size());
        assertEquals("-$3.00", rows.get(1).getValue());
        assertTrue(rows.get(1).isDiscount());
        assertFalse(rows.get(0).isDiscount());
    }

    @Test
    public void anOrdersTotalIsItsTotalTypeLineWhateverItsLabel() throws Exception {
        Order order = new Order();
        order.setCostBreakdown(lines());
        // The result is 11.87, not 9.99: getTotal takes the TOTAL-type line's Amount even though
        // that line's label is 'Amount due'.
        assertEquals(11.87, order.getTotal(), 0.0001);
    }

    @Test
    public void cardNumbersNeedTheirBrandsLengthAndAValidCheckDigit() {
        assertTrue(CardExpiryValidator.isCardNumberValid(field("4111 1111 1111 1111"), CardExpiryValidator.CardType.VISA));
        // Only the last digit differs from the valid number above, so this fails on the check
        // digit alone.
        assertFalse(CardExpiryValidator.isCardNumberValid(field("4111 1111 1111 1112"), CardExpiryValidator.CardType.VISA));
        assertTrue(CardExpiryValidator.isCardNumberValid(field("3782 822463 10005"), CardExpiryValidator.CardType.AMEX));
        // A valid AMEX number is refused as VISA, so passing the check digit is not enough.
        assertFalse(CardExpiryValidator.isCardNumberValid(field("3782 822463 10005"), CardExpiryValidator.CardType.VISA));
        assertTrue(CardExpiryValidator.isCvvValid(field("1234"), CardExpiryValidator.CardType.AMEX));
        assertFalse(CardExpiryValidator.isCvvValid(field("123"), CardExpiryValidator.CardType.AMEX));
        // CVV length follows the brand: AMEX takes four digits and refuses three, and MASTER_CARD
        // refuses four.
        assertFalse(CardExpiryValidator.isCvvValid(field("1234"), CardExpiryValidator.CardType.MASTER_CARD));
    }

    @Test
    public void anExpiryMustBeAMonthThatHasNotPassed() {
        Calendar now = Calendar.getInstance();
        // Expiries are built from today's date as MM/YY; MONTH is zero-based, hence the +1, and %
        // 100 keeps two year digits.
        String thisMonth = String.format("%02d/%02d", now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR) % 100);
        now.add(Calendar.MONTH, -1);
        String lastMonth = String.format("%02d/%02d", now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR) % 100);
        assertTrue(CardExpiryValidator.isExpiryValid(field(thisMonth)));
        assertFalse(CardExpiryValidator.isExpiryValid(field(lastMonth)));
        // Month 13 fails even with a later year, so the month range is checked as well as the
        // date.
        assertFalse(CardExpiryValidator.isExpiryValid(field("13/39")));
        assertTrue(CardExpiryValidator.isZipValid("30320", "us"));
        assertFalse(CardExpiryValidator.isZipValid("3032", "us"));
    }

    @Test
    public void aHeldOrderParsesAsPendingAndDeliveryTextsOnlyComeWithDelivery() throws Exception {
        JSONObject json = new JSONObject("{\"airportIdent\":\"ATL\",\"orderDateUTC\":\"/Date(1500000000000+0000)/\",\"orderDateDisplay\":\"d\","
                + "\"orderTimeDisplay\":\"t\",\"orderID\":\"7\",\"storeName\":\"S\",\"nearGate\":\"B4\",\"storeWaypointID\":\"101\",\"storeComment\":\"\","
                + "\"storeRating\":\"0\",\"poiID\":\"p\",\"storeWaypointLatitude\":\"0\",\"storeWaypointLongitude\":\"0\",\"floorID\":\"f\",\"storePrepTime\":\"10\","
                + "\"posOrderID\":\"A\",\"bOrderPartial\":false,\"bOrderRepeatable\":true,\"bHoldOrder\":true,\"orderStatus\":1,"
                + "\"storeDelivery\":{\"thankYouTopLabel\":\"On its way\"},\"inventoryItems\":[],\"costBreakdown\":[]}");
        Order held = Order.parseOrder(json);
        // bHoldOrder true gives Pending even though orderStatus is 1.
        assertEquals(Order.OrderState.Pending, held.getStatus());
        // The /Date(...)/ form is read as the millisecond count inside it, 1500000000000.
        assertEquals(1500000000000L, held.getOrderDate().getTime());
        // storeDelivery is present but deliverySelected is not, so no delivery texts are kept.
        assertNull(held.getStoreDelivery());

        // The same JSON with the hold cleared, status 2 and delivery selected becomes Complete,
        // and its delivery top label is read.
        json.put("bHoldOrder", false).put("orderStatus", 2).put("deliverySelected", true);
        Order delivered = Order.parseOrder(json);
        assertEquals(Order.OrderState.Complete, delivered.getStatus());
        assertEquals("On its way", delivered.getStoreDelivery().topLabel);
    }

    @Test
    public void aPromotionKeepsItsStoreWhenWrittenAndReadBack() throws Exception {
        Promotion promo = Promotion.fromJson(new JSONObject("{\"promotionID\":13,\"promotionCode\":\"PEACH3\",\"promotionDescription\":\"d\","
                + "\"promotionTypeCode\":\"AMOUNT\",\"promotionTypeDescription\":\"amount\",\"promotionValue\":3,\"promotionConfirmMsgTitle\":\"t\","
                + "\"promotionConfirmMsg\":\"m\",\"promotionEmail\":\"\",\"storeWaypointID\":\"101\",\"promotionConfirmMsgImage\":\"\"}"));
        // Round trip through toJson; the store waypoint id must be one of the written fields.
        assertEquals("101", Promotion.fromJson(promo.toJson()).getStoreWaypointId());
    }

    @Test
    public void historyPagesEndWithAShowMoreRowUntilEverythingIsLoaded() {
        List<Order> orders = new ArrayList<>();
        orders.add(new Order());
        orders.add(new Order());
        OrdersHistoryAdapter adapter = new OrdersHistoryAdapter(RuntimeEnvironment.getApplication(), orders, null, false, false);
        assertEquals(3, adapter.getItemCount());
        assertEquals(OrdersHistoryAdapter.VIEW_TYPE_MORE, adapter.getItemViewType(2));
        // Before this call, two orders plus a show-more row at position 2 made three items; with
        // true passed the row is gone, leaving only the two orders.
        adapter.updateItems(orders, true);
        assertEquals(2, adapter.getItemCount());
    }
}
