/*
 * Checks the shop parsers and two of its adapters. MallCart, MallProduct and MallOrder are built
 * from server-style JSON and checked field by field, including which entries each one drops. The
 * coupon spinner and order list adapters are run inside the app, started with Amy logged in, so
 * that their rows can be inflated and read. The product test calls updateDetail on an object from
 * the list parse, so the detail answer's effect can be checked against the fields the list answer
 * set.
 */
package com.miviria.challenge.datas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.R;

import org.junit.Test;

import java.util.ArrayList;

/**
 * The shop rules the mall screens rest on: a cart with items, fees and a coupon (and the coupon
 * spinner's rows), products from a list answer completed by their detail answer, and the order
 * rows that offer a cancel only where the store allows one.
 */
public class ShopRulesTest extends RulesTestBase {

    /**
     * Parses a full cart answer with items, a summary, shipping, coupons, fees, a notice and an
     * error, then checks each part.
     */
    @Test
    public void aCartWithItemsFeesAndACoupon() {
        // The third item has no cart_item_key, so the cart drops it. The error object names the
        // cart key of the line it concerns ("k305"), which is how a screen can match the error to
        // the gel line.
        String answer = "{\"error_type\":0,\"items\":["
                + "{\"product_id\":301,\"product_name\":\"Trail shoes\",\"product_price\":3200,\"quantity_cart\":1,"
                + "\"quantity_max\":5,\"cart_item_key\":\"k301-27\",\"variation_id\":3027,\"thumbnail_url\":\"http://127.0.0.1/img/p301.png\"},"
                + "{\"product_id\":305,\"product_name\":\"Energy gel\",\"product_price\":60,\"quantity_cart\":4,"
                + "\"quantity_max\":10,\"cart_item_key\":\"k305\",\"variation_id\":0},"
                + "{\"product_id\":306,\"product_name\":\"no key: skipped\",\"product_price\":1,\"quantity_cart\":1,\"quantity_max\":1}],"
                + "\"summary\":{\"total_price\":\"3100\"},"
                + "\"ship\":{\"ship_id\":\"home\",\"ship_label\":\"Home delivery\",\"ship_cost\":\"0\","
                + "\"cost_condition\":\"Free shipping on orders of NT$1500 or more\"},"
                + "\"coupon\":[{\"coupon_code\":\"RUN200\",\"coupon_discount\":200}],"
                + "\"fee\":[{\"fee_label\":\"VIP 5% off\",\"fee_amount\":\"-140\"}],"
                + "\"notice\":{\"mw-discount\":[\"Pre-order: ships in two weeks\"]},"
                + "\"error\":{\"error\":1,\"cart_key\":\"k305\",\"error_msg\":\"Only 3 left\"}}";
        // getInstances keeps money amounts as sent: the total, the ship cost and the fee amount
        // stay strings, while the product price and coupon discount are numbers.
        MallCart cart = MallCart.getInstances(answer);
        assertEquals("the line without a key is skipped", 2, cart.getCartItems().size());
        MallCartItem shoes = cart.getCartItems().get(0);
        assertEquals(301, shoes.getId());
        // variation_id identifies the chosen size, so two lines of the same product in different
        // sizes are told apart by it and by their cart keys.
        assertEquals("the size is the variation", 3027, shoes.getVariationId());
        assertEquals(3200, shoes.getPrice());
        assertEquals(4, cart.getCartItems().get(1).getQuantityInCart());
        assertEquals("3100", cart.getMallCartSummary().getTotalPrice());
        assertEquals("0", cart.getMallCartShip().getCost());
        assertEquals(1, cart.getCartCoupons().size());
        assertEquals("RUN200", cart.getCartCoupons().get(0).getCode());
        assertEquals(200, cart.getCartCoupons().get(0).getDiscount());
        assertEquals("VIP 5% off", cart.getCartFees().get(0).getLabel());
        assertEquals("-140", cart.getCartFees().get(0).getAmount());
        assertEquals("Only 3 left", cart.getCartError().getErrorMsg());
        assertEquals("k305", cart.getCartError().getCartKey());

        // An empty cart (no items) is no cart; a cart without coupons or fees leaves them out.
        assertNull(MallCart.getInstances("{\"error_type\":0}"));
        // An answer with only error_type gives null, but an empty items array with a summary and
        // shipping still gives a cart. Its coupons, fees and error are null, not empty lists, so
        // callers must null-check them.
        MallCart plain = MallCart.getInstances("{\"items\":[],\"summary\":{\"total_price\":\"0\"},"
                + "\"ship\":{\"ship_id\":\"home\",\"ship_label\":\"Home delivery\",\"ship_cost\":\"100\"}}");
        assertNull(plain.getCartCoupons());
        assertNull(plain.getCartFees());
        assertNull(plain.getCartError());
    }

    @Test
    public void theCouponSpinnerShowsThePromptGreyThenEachCouponsNumber() {
        // The adapter inflates rows against the running activity, so the app is started first.
        startAsAmy();
        ArrayList<MyCoupon> coupons = new ArrayList<>();
        String[] numbers = {"Use a coupon", "No coupon", "RUN200"};
        for (int i = 0; i < numbers.length; i++) {
            MyCoupon c = new MyCoupon();
            // The ids run -1, 0 and 1, so the prompt, the "No coupon" choice and the real coupon
            // each have a distinct id.
            c.setId(i - 1);
            c.setNumber(numbers[i]);
            coupons.add(c);
        }
        AdapterSpinnerCoupon adapter = new AdapterSpinnerCoupon(activity, coupons);
        // Position 0 is the prompt: its closed view shows the text in grey, while the other
        // positions use black.
        TextView prompt = (TextView) adapter.getView(0, null, parent());
        TextView coupon = (TextView) adapter.getView(2, null, parent());
        assertEquals("Use a coupon", prompt.getText().toString());
        assertEquals(Color.GRAY, prompt.getCurrentTextColor());
        assertEquals("RUN200", coupon.getText().toString());
        assertEquals(Color.BLACK, coupon.getCurrentTextColor());
        assertEquals("No coupon", ((TextView) adapter.getDropDownView(1, null, parent())).getText().toString());
        // The spinner's own list: a coupon the view adds later shows too.
        MyCoupon later = new MyCoupon();
        later.setNumber("RIDE100");
        // The adapter reads from the same list it was given: adding a coupon afterwards raises
        // getCount from 3 to 4 with no call to the adapter.
        coupons.add(later);
        assertEquals(4, adapter.getCount());
        assertEquals("RIDE100", ((TextView) adapter.getDropDownView(3, null, parent())).getText().toString());
    }

    @Test
    public void aProductFromTheListIsCompletedByItsDetail() {
        // Three list entries: shoes with a text id, a group entry, and an entry with no name. The
        // shoes carry one tag with colours and one without.
        ArrayList<MallProduct> products = MallProduct.getInstances("{\"error_type\":0,\"title\":\"Shoes\",\"products\":["
                + "{\"id\":\"301\",\"name\":\"Trail shoes\",\"type\":\"product\",\"price\":\"2880\",\"regular_price\":3200,"
                + "\"on_sale\":1,\"image_path\":\"http://127.0.0.1/img/p301.png\",\"rating_average\":4.5,\"rating_count\":8,"
                + "\"tags\":[{\"title\":\"Sale\",\"color_front\":\"#FFFFFF\",\"color_background\":\"#E53935\"},{\"title\":\"no colours: skipped\"}]},"
                + "{\"id\":320,\"name\":\"Running gear\",\"type\":\"group\"},"
                + "{\"id\":330,\"price\":100}]}");
        // The nameless entry (id 330) is dropped. A tag missing its colours is also dropped,
        // leaving the shoes with one tag.
        assertEquals("the entry without a name is skipped", 2, products.size());
        MallProduct shoes = products.get(0);
        assertEquals("a numeric text id", 301, shoes.getId());
        assertEquals("2880", shoes.getPrice());
        assertEquals(3200f, shoes.getRegular_price(), 0.001);
        assertEquals(1, shoes.getOn_sale());
        assertEquals(1, shoes.getTags().size());
        // getSizes returns an empty list, never null, before any detail answer, so views can
        // iterate it at once.
        assertTrue("no sizes in a list answer, never null", shoes.getSizes().isEmpty());
        assertEquals("group", products.get(1).getType());

        // The detail answer carries a number price, two images, three sizes (one without an id)
        // and a top-level vip_level.
        MallProduct same = MallProduct.updateDetail(shoes, "{\"error_type\":0,\"vip_level\":1,\"product\":{"
                + "\"id\":301,\"name\":\"Trail shoes\",\"price\":3040,\"on_sale\":0,\"stock_quantity\":7,"
                + "\"description_short\":\"Grippy.\",\"images\":[{\"src\":\"http://127.0.0.1/img/p301a.png\"},{\"src\":\"http://127.0.0.1/img/p301b.png\"}],"
                + "\"sizes\":[{\"id\":3026,\"name\":\"26 cm\",\"quantity\":0},{\"id\":3027,\"name\":\"27 cm\",\"quantity\":7},{\"name\":\"no id: skipped\"}]}}");
        // updateDetail writes into the product passed in and returns that same object, so any list
        // row holding it sees the new values.
        assertTrue("the detail completes the same product", same == shoes);
        // A numeric price is stored as its text, so 3040 becomes "3040" and the price type stays a
        // string.
        assertEquals("a number price becomes its text", "3040", shoes.getPrice());
        assertEquals(0, shoes.getOn_sale());
        // Fields the detail answer lacks (rating, image path, tags) keep their list values. Fields
        // it has, such as on_sale 0, overwrite them.
        assertEquals("kept from the list", 4.5f, shoes.getRatingAverage(), 0.001);
        assertEquals("kept from the list", "http://127.0.0.1/img/p301.png", shoes.getImagePath());
        assertEquals(1, shoes.getTags().size());
        assertEquals(2, shoes.getImages().size());
        // The size without an id is dropped, leaving 26 cm and 27 cm. The 27 cm size keeps its id
        // 3027 and quantity 7.
        assertEquals(2, shoes.getSizes().size());
        assertEquals(3027, shoes.getSizes().get(1).getId());
        assertEquals(7, shoes.getSizes().get(1).getQuantity());
        assertEquals(7, shoes.getStockQuantity());
        assertEquals(1, shoes.getVipLevel());
        // An answer without a product leaves it as it was.
        MallProduct.updateDetail(shoes, "{\"error_type\":0,\"vip_level\":0}");
        // Without a "product" object, nothing is updated, not even the top-level vip_level of 0,
        // so the level stays 1 and the price stays "3040".
        assertEquals(1, shoes.getVipLevel());
        assertEquals("3040", shoes.getPrice());
    }

    @Test
    public void orderRowsOfferACancelOnlyWhereTheStoreAllowsOne() {
        startAsAmy();
        // Four orders from the helper plus one with no purchase_items, which the parser drops.
        ArrayList<MallOrder> orders = MallOrder.getInstances("{\"error_type\":0,\"orders\":["
                + order(1003, "pending", false, 2) + "," + order(1004, "processing", true, 1) + ","
                + order(1005, "processing", false, 1) + "," + order(1006, "completed", false, 3) + ","
                + "{\"id\":1007,\"status\":\"pending\"}]}");
        assertEquals("the order without items is skipped", 4, orders.size());

        // createViewHolder needs a parent, so a RecyclerView with a layout manager stands in for
        // the screen's list.
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        AdapterMallOrder adapter = new AdapterMallOrder(activity, orders);
        // Cancel is shown for pending 1003 and for processing 1005. It is hidden for 1004 because
        // the store set non_cancelable, and hidden for completed 1006 although the flag is false.
        String[] expected = {"VISIBLE", "GONE", "VISIBLE", "GONE"};
        for (int i = 0; i < orders.size(); i++) {
            // Each row is created and bound the way RecyclerView would do it, then read from
            // holder.itemView.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            View row = holder.itemView;
            View cancel = in(row, R.id.itemRecycleOrder_cancelOrder);
            assertEquals("cancel on order " + orders.get(i).getId(), expected[i],
                    cancel.getVisibility() == View.VISIBLE ? "VISIBLE" : "GONE");
            assertEquals("Item 1 of " + orders.get(i).getId(),
                    ((TextView) in(row, R.id.itemRecycleOrder_firstItemName)).getText().toString());
            // lessFrame is shown only for orders with more than one item: 1003 (two items) and
            // 1006 (three), not 1004 or 1005.
            assertEquals("more items only when there are more", orders.get(i).getPurchaseItems().size() > 1,
                    in(row, R.id.itemRecycleOrder_lessFrame).getVisibility() == View.VISIBLE);
        }
    }

    /**
     * Builds one order's JSON with a fixed date and payment total. The item names "Item i of id"
     * let the row check confirm that the first item shown belongs to that order.
     */
    private static String order(long id, String status, boolean nonCancelable, int items) {
        StringBuilder b = new StringBuilder("{\"id\":" + id + ",\"status\":\"" + status + "\",\"date_create\":\"2025-03-01T10:20:30\","
                + "\"payment_total\":3100,\"non_cancelable\":" + nonCancelable + ",\"purchase_items\":[");
        for (int i = 1; i <= items; i++) {
            // A comma goes before every item but the first; sub_total rises by 100 per item, so
            // three items give 100, 200 and 300.
            b.append(i > 1 ? "," : "").append("{\"name\":\"Item ").append(i).append(" of ").append(id).append("\",\"sub_total\":").append(100 * i).append("}");
        }
        return b.append("]}").toString();
    }
}
