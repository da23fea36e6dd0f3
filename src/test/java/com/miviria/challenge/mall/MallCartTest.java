package com.miviria.challenge.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.DialogFragmentMessage;
import com.miviria.challenge.frgs.MallBillingInfoFragment;
import com.miviria.challenge.frgs.MallCartFragment;
import com.miviria.challenge.frgs.MwMallFragment;
import com.miviria.challenge.frgs.SimpleConfirmDialogFragment;
import com.miviria.challenge.views.CartFeeView;
import com.miviria.challenge.views.CartNoticeView;
import com.miviria.challenge.views.CartShipView;
import com.miviria.challenge.views.CouponSpinnerView;
import com.miviria.stub.server.J;

import org.junit.Test;

import java.util.List;

/**
 * The cart: quantities, removing a line, a coupon put in and taken out, the totals the server
 * works out (shipping free from NT$1500, the VIP fee), its notices and its errors.
 */
public class MallCartTest extends MallTestBase {

    @Test
    public void quantityRemovalAndCouponChangeTheTotals() {
        MallCartFragment cart = openCart("amy@example.com", "run4fun");
        RecyclerView list = in(cart, R.id.fragMallCart_content);
        assertEquals(List.of("Compression socks - M", "Energy gel (box of 12)"), names(list));
        assertEquals("NT 1620", total(cart));
        assertEquals("NT 0", shipCost(list));

        // Two boxes of gel: NT$900 + NT$1440.
        change(cart, () -> choose(quantity(list, 1), "2"));
        assertEquals(2, J.i(line("1", 308), "quantity"));
        assertEquals("NT 2340", total(cart));

        // The socks go: NT$1440 is below NT$1500, so shipping is charged again.
        in(laidOutRow(list, 0), R.id.itemRecycleCartProduct_delete).performClick();
        SimpleConfirmDialogFragment confirm = dialog(SimpleConfirmDialogFragment.class);
        assertEquals("Remove this item from the cart?", text(confirm.getView(), R.id.DF_SimpleConfirm_content));
        change(cart, () -> confirm.getView().findViewById(R.id.DF_SimpleConfirm_frameLeft).performClick());
        assertEquals(List.of("Energy gel (box of 12)"), names(list));
        assertEquals("NT 1540", total(cart));
        assertEquals("NT 100", shipCost(list));

        // RUN100 takes NT$100 off.
        Spinner coupons = in(extra(list, CouponSpinnerView.class), R.id.viewCouponSpinner_item);
        change(cart, () -> choose(coupons, "RUN100"));
        assertEquals("RUN100", J.s(server().find("shop_carts", "uid", "1"), "coupon"));
        assertEquals("NT 1440", total(cart));
        CouponSpinnerView coupon = extra(list, CouponSpinnerView.class);
        assertEquals("- NT 100", text(coupon, R.id.viewCouponSpinner_discount));

        // No coupon again.
        change(cart, () -> choose(in(coupon, R.id.viewCouponSpinner_item), "Do not use a coupon"));
        assertNull(J.s(server().find("shop_carts", "uid", "1"), "coupon"));
        assertEquals("RUN100", server().lastCall("deleteCouponInCart.php").get("coupon_code"));
        assertEquals("NT 1540", total(cart));
    }

    @Test
    public void twoQuickChangesLeaveOneRowForEachProductAndSection() {
        MallCartFragment cart = openCart("amy@example.com", "run4fun");
        RecyclerView list = in(cart, R.id.fragMallCart_content);
        int rows = count(list);
        int before = calls("getCartItems.php");
        synchronized (server()) {   // both changes wait for the server, so both reloads reach the last list
            choose(quantity(list, 0), "1");
            choose(quantity(list, 1), "2");
        }
        waitFor("both reloads", () -> calls("getCartItems.php") >= before + 2);
        settle();
        layout();
        assertEquals(List.of("Compression socks - M", "Energy gel (box of 12)"), names(list));
        assertEquals(rows, count(list));
    }

    @Test
    public void couponsTheServerRefusesShowItsMessage() {
        MallCartFragment cart = openCart("amy@example.com", "run4fun");
        RecyclerView list = in(cart, R.id.fragMallCart_content);

        // Amy's shoe coupon, with no shoes in the cart.
        choose(in(extra(list, CouponSpinnerView.class), R.id.viewCouponSpinner_item), "SHOES15");
        DialogFragmentMessage message = dialog(DialogFragmentMessage.class);
        assertEquals("Coupon \"SHOES15\" does not apply to the items in your cart.", text(message.getView(), R.id.DF_messageContent));
        message.getView().findViewById(R.id.DF_messageConfirm).performClick();
        idle();

        // A coupon the shop withdrew after the list was shown: the shop no longer knows it.
        server().delete("shop_coupons", 1);
        Spinner coupons = in(extra(list, CouponSpinnerView.class), R.id.viewCouponSpinner_item);
        assertEquals(0, coupons.getSelectedItemPosition());
        choose(coupons, "RUN100");
        message = dialog(DialogFragmentMessage.class);
        assertEquals("Coupon \"RUN100\" does not exist!", text(message.getView(), R.id.DF_messageContent));
        assertNull(J.s(server().find("shop_carts", "uid", "1"), "coupon"));
        assertEquals("NT 1620", total(cart));
    }

    @Test
    public void vipFeeAndPreorderNoticeBeforeCheckout() {
        // Cara (VIP level 1) has the shoes in her cart; she adds the pre-order cap.
        J.a(server().find("shop_carts", "uid", "3"), "items").add(J.obj("key", "cap", "product_id", 311,
                "variation_id", 0, "quantity", 1));
        MallCartFragment cart = openCart("cara@example.com", "coach123");
        RecyclerView list = in(cart, R.id.fragMallCart_content);
        assertEquals(List.of("Cloudrun 3 road shoes - US 8", "Reflective running cap"), names(list));
        // NT$3850 less 5 % (NT$193), shipping free.
        CartFeeView fees = extra(list, CartFeeView.class);
        assertEquals("VIP 5% off", text(fees, R.id.itemViewCartFee_item));
        assertEquals("NT -193", text(fees, R.id.itemViewCartFee_amount));
        assertEquals("NT 3657", total(cart));
        assertEquals(List.of("\u2022 Reflective running cap is a pre-order item and ships within 14 days."),
                texts(extra(list, CartNoticeView.class)));

        // Checkout asks first; "cancel" stays, "check out" goes on to the billing form.
        in(cart, R.id.fragMallCart_checkout).performClick();
        SimpleConfirmDialogFragment confirm = dialog(SimpleConfirmDialogFragment.class);
        assertEquals("Reflective running cap is a pre-order item and ships within 14 days.",
                text(confirm.getView(), R.id.DF_SimpleConfirm_content));
        confirm.getView().findViewById(R.id.DF_SimpleConfirm_frameLeft).performClick();
        settle();
        assertTrue(topFragment() instanceof MallCartFragment);
        in(cart, R.id.fragMallCart_checkout).performClick();
        dialog(SimpleConfirmDialogFragment.class).getView().findViewById(R.id.DF_SimpleConfirm_frameRight).performClick();
        waitForScreen(MallBillingInfoFragment.class);
    }

    @Test
    public void stockProblemsAlertAndAnEmptyCartSaysSo() {
        // More of a size than the shop has.
        JsonArray items = new JsonArray();
        items.add(J.obj("key", "big", "product_id", 301, "variation_id", 3014, "quantity", 3));
        server().insert("shop_carts", J.obj("uid", 2, "items", items));
        MallCartFragment cart = openCart("ben@example.com", "ride4fun");
        AlertDialog alert = alert("Error!");
        assertEquals("Only 2 of Cloudrun 3 road shoes - US 10 are in stock. Please lower the quantity.",
                org.robolectric.Shadows.shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        RecyclerView list = in(cart, R.id.fragMallCart_content);
        assertEquals(List.of("Cloudrun 3 road shoes - US 10"), names(list));

        // Its removal empties the cart: the list gives way to the empty notice.
        in(laidOutRow(list, 0), R.id.itemRecycleCartProduct_delete).performClick();
        dialog(SimpleConfirmDialogFragment.class).getView().findViewById(R.id.DF_SimpleConfirm_frameLeft).performClick();
        waitFor("the empty cart", () -> in(cart, R.id.fragMallCart_contentEmpty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(0, J.a(server().find("shop_carts", "uid", "2"), "items").size());
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in, opens the Mall tab and its cart button; returns the cart once loaded. */
    private MallCartFragment openCart(String email, String password) {
        MwMallFragment mall = openMall(email, password);
        in(mall, R.id.fragMwMall_cart).performClick();
        MallCartFragment cart = waitForScreen(MallCartFragment.class);
        waitFor("the cart and the coupons", () -> calls("getCartItems.php") > 0 && calls("getCouponByUid.php") > 0);
        settle();
        layout();
        return cart;
    }

    /** Does a change on the cart screen and waits for the cart it then loads again. */
    private void change(MallCartFragment cart, Runnable action) {
        int before = calls("getCartItems.php");
        action.run();
        waitFor("the cart loaded again", () -> calls("getCartItems.php") > before);
        waitFor("the new total", () -> total(cart).length() > 0);
        settle();
        layout();
    }

    private static String total(MallCartFragment cart) {
        return text(cart.getView(), R.id.fragMallCart_amountValue);
    }

    private String shipCost(RecyclerView list) {
        return text(extra(list, CartShipView.class), R.id.viewCartShip_cost);
    }

    /** The product names of the cart's rows. */
    private List<String> names(RecyclerView list) {
        List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < count(list); i++) {
            View r = row(list, i);
            TextView name = r.findViewById(R.id.itemRecycleCartProduct_name);
            if (name != null) out.add(name.getText().toString());
        }
        return out;
    }

    /** One of the cart's extra rows (coupon, shipping, fees, notices). */
    private <T extends View> T extra(RecyclerView list, Class<T> type) {
        for (int i = 0; i < count(list); i++) {
            View r = row(list, i);
            if (type.isInstance(r)) return type.cast(r);
        }
        throw new AssertionError("no " + type.getSimpleName() + " in the cart");
    }

    /** A product row as laid out on the screen (its quantity list needs its shown entry). */
    private View laidOutRow(RecyclerView list, int position) {
        layout();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertTrue("row " + position + " is not on the screen", holder != null);
        return holder.itemView;
    }

    private Spinner quantity(RecyclerView list, int position) {
        return in(laidOutRow(list, position), R.id.itemRecycleCartProduct_quantity);
    }

    /** A line of a user's cart on the server, by product. */
    private static JsonObject line(String uid, int productId) {
        for (JsonObject l : J.objs(J.a(server().find("shop_carts", "uid", uid), "items"))) {
            if (J.i(l, "product_id") == productId) return l;
        }
        throw new AssertionError("no product " + productId + " in the cart of " + uid);
    }
}
