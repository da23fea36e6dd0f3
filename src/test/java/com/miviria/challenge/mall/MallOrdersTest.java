/*
 * Tests the mall's member screens against the test server's orders, products and coupons: the
 * order list, an order's detail with its tracking number, cancelling, the coupon list and the
 * guide pages. openMember and openOrders click through from the mall and wait until the list has
 * rows. The tests change server records directly, some while a screen is open, to check what the
 * app shows after the server answers. The call count of getStoreOrdersList.php is taken before an
 * action so a later reload can be waited for.
 */
package com.miviria.challenge.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.DialogFragmentCancelOrder;
import com.miviria.challenge.frgs.DialogFragmentMessage;
import com.miviria.challenge.frgs.MallOrderDetailFragment;
import com.miviria.challenge.frgs.MallOrderListFragment;
import com.miviria.challenge.frgs.MwMallFragment;
import com.miviria.challenge.frgs.MwMallMemberFragment;
import com.miviria.challenge.frgs.MyCouponsFragment;
import com.miviria.challenge.frgs.WebFragment;
import com.miviria.stub.server.J;

import org.junit.Test;
import org.robolectric.Shadows;

import java.util.List;

/** The mall's member page: my orders, one order, cancelling one, my coupons and the guide pages. */
public class MallOrdersTest extends MallTestBase {

    /**
     * The list is newest first, so row 0 is order 1003 and row 2 is order 1001; the middle row
     * shows its first item, a note for the rest, the item count and the total.
     */
    @Test
    public void ordersListAndAnOrdersDetailWithItsTracking() {
        MallOrderListFragment orders = openOrders("amy@example.com", "run4fun");
        RecyclerView list = in(orders, R.id.fragMallOrderList_recycle);
        assertEquals(List.of("Order no. 1003", "Order no. 1002", "Order no. 1001"), column(list, R.id.itemRecycleOrder_id));
        assertEquals(List.of("Pending payment", "Processing", "Completed"), column(list, R.id.itemRecycleOrder_status));
        List<String> second = texts(row(list, 1));
        assertTrue(second.toString(), second.containsAll(List.of("Racer lite singlet - M", "NT 1780", "and 1 more items",
                "2 items", "Total: 2300")));

        // Order 1001 is the completed one, whose detail carries a tracking number.
        in(row(list, 2), R.id.itemRecycleOrder_frame).performClick();
        MallOrderDetailFragment detail = waitForScreen(MallOrderDetailFragment.class);
        RecyclerView rows = in(detail, R.id.fragMallOrderDetail_list);
        waitFor("the order's detail", () -> count(rows) > 0);
        List<String> shown = rowTexts(rows);
        assertTrue(shown.toString(), shown.containsAll(List.of("Completed", "Pace 245 GPS watch", "x 1", "NT$8,990",
                "Shipping method", "Home delivery (free)", "Address", "No. 5, Harbour Rd., Taipei", "Payment",
                "Credit card", "TW1234567890")));

        // The tracking number is copied; after the notice the carrier's page opens outside the app.
        View tracking = null;
        // Keeps the last row whose texts contain the tracking number; if none does, tracking stays
        // null and the click below fails the test.
        for (int i = 0; i < count(rows); i++) {
            if (texts(row(rows, i)).contains("TW1234567890")) tracking = row(rows, i);
        }
        tracking.findViewById(R.id.itemOrderDetailTracking).performClick();
        DialogFragmentMessage copied = dialog(DialogFragmentMessage.class);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The number is already on the clipboard while the notice is still shown.
        assertEquals("TW1234567890", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        copied.getView().findViewById(R.id.DF_messageConfirm).performClick();
        idle();
        // Only after the notice is confirmed and the looper has run does the view intent for the
        // carrier's page appear.
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(server().baseUrl() + "/web/track/TW1234567890", opened.getDataString());
    }

    @Test
    public void cancellingAnOrderWithAReason() {
        MallOrderListFragment orders = openOrders("amy@example.com", "run4fun");
        RecyclerView list = in(orders, R.id.fragMallOrderList_recycle);
        // Stock is read before cancelling so the check after is relative to it.
        int stock = J.i(server().find("shop_products", "312"), "stock");

        in(row(list, 0), R.id.itemRecycleOrder_cancelOrder).performClick();
        DialogFragmentCancelOrder ask = dialog(DialogFragmentCancelOrder.class);
        ((RadioButton) in(ask.getView(), R.id.dialogCancelOrder_other)).setChecked(true);
        ((EditText) in(ask.getView(), R.id.dialogCancelOrder_otherDesc)).setText("Found it cheaper");
        // Counted before confirming, so the wait below sees a reload the cancel caused.
        int loads = calls("getStoreOrdersList.php");
        in(ask.getView(), R.id.dialogCancelOrder_confirm).performClick();
        alert("The order was cancelled.");

        JsonObject order = server().find("shop_orders", "1003");
        assertEquals("cancelled", J.s(order, "status"));
        // The reason is stored as "Other: " followed by the text typed in.
        assertEquals("Other: Found it cheaper", J.s(order, "cancel_reason"));
        // The product's stock goes back up by one after the cancel.
        assertEquals(stock + 1, J.i(server().find("shop_products", "312"), "stock"));

        // The list is loaded again and shows the order cancelled, without its button.
        waitFor("the list again", () -> calls("getStoreOrdersList.php") > loads);
        settle();
        assertEquals("Cancelled", ((TextView) in(row(list, 0), R.id.itemRecycleOrder_status)).getText().toString());
        assertEquals(View.GONE, in(row(list, 0), R.id.itemRecycleOrder_cancelOrder).getVisibility());
    }

    @Test
    public void onlyUnshippedPendingOrProcessingOrdersCanBeCancelled() {
        // 1002 (processing) is shipped already; 1001 is completed.
        server().find("shop_orders", "1002").addProperty("shipped", 1);
        MallOrderListFragment orders = openOrders("amy@example.com", "run4fun");
        RecyclerView list = in(orders, R.id.fragMallOrderList_recycle);
        // Only order 1003, pending and not shipped, shows its cancel button.
        assertEquals(List.of(View.VISIBLE, View.GONE, View.GONE), cancelButtons(list));

        // 1003 ships while the list is open: the server refuses, the app says so and reloads.
        server().find("shop_orders", "1003").addProperty("shipped", 1);
        in(row(list, 0), R.id.itemRecycleOrder_cancelOrder).performClick();
        DialogFragmentCancelOrder ask = dialog(DialogFragmentCancelOrder.class);
        int loads = calls("getStoreOrdersList.php");
        in(ask.getView(), R.id.dialogCancelOrder_confirm).performClick();
        alert("The order could not be cancelled.");
        // The refused order keeps its pending status.
        assertEquals("pending", J.s(server().find("shop_orders", "1003"), "status"));
        waitFor("the list again", () -> calls("getStoreOrdersList.php") > loads);
        settle();
        // After the reload no row offers a cancel button.
        assertEquals(List.of(View.GONE, View.GONE, View.GONE), cancelButtons(list));
    }

    @Test
    public void myCouponsAndTheGuidePages() {
        MwMallMemberFragment member = openMember("amy@example.com", "run4fun");
        in(member, R.id.fragMallMember_coupon).performClick();
        MyCouponsFragment coupons = waitForScreen(MyCouponsFragment.class);
        RecyclerView list = in(coupons, R.id.fragMyCoupons_list);
        waitFor("the coupons", () -> count(list) > 0);
        // Used (WELCOME50) and expired (SPRING200) coupons are not listed.
        assertEquals(List.of("Coupon no. RUN100", "Coupon no. SHOES15"), column(list, R.id.viewCoupon_couponNumber));
        // Checked by pattern, two dates as yyyy-mm-dd joined by " - ", rather than by exact dates.
        String validity = ((TextView) in(row(list, 0), R.id.viewCoupon_couponDate)).getText().toString();
        assertTrue(validity, validity.matches("Valid \\d{4}-\\d\\d-\\d\\d - \\d{4}-\\d\\d-\\d\\d"));
        in(row(list, 0), R.id.viewCoupon_frame).performClick();
        // Tapping a coupon opens a web page for its code on the test server.
        assertEquals(server().baseUrl() + "/web/coupon/RUN100", pageOf(waitForScreen(WebFragment.class)));
        // Two back presses close the coupon page and then the coupon list.
        activity.onBackPressed();
        waitForScreen(MyCouponsFragment.class);
        activity.onBackPressed();
        waitForScreen(MwMallMemberFragment.class);

        in(member, R.id.fragMallMember_shoppingNotes).performClick();
        String notes = pageOf(waitForScreen(WebFragment.class));
        // The guide pages are checked by URL prefix only.
        assertTrue(notes, notes.startsWith("https://www.shop.example/challenge/shoppingguide"));
        activity.onBackPressed();
        waitForScreen(MwMallMemberFragment.class);
        in(member, R.id.fragMallMember_returnInstructions).performClick();
        String returns = pageOf(waitForScreen(WebFragment.class));
        assertTrue(returns, returns.startsWith("https://www.shop.example/challenge/returns"));
    }

    // ------------------------------------------------------------------ helpers

    private MwMallMemberFragment openMember(String email, String password) {
        MwMallFragment mall = openMall(email, password);
        in(mall, R.id.fragMwMall_member).performClick();
        return waitForScreen(MwMallMemberFragment.class);
    }

    /**
     * Waits for rows and lets pending work settle, so the tests can read the list at once.
     */
    private MallOrderListFragment openOrders(String email, String password) {
        MwMallMemberFragment member = openMember(email, password);
        in(member, R.id.fragMallMember_purchases).performClick();
        MallOrderListFragment orders = waitForScreen(MallOrderListFragment.class);
        RecyclerView list = in(orders, R.id.fragMallOrderList_recycle);
        waitFor("the orders", () -> count(list) > 0);
        settle();
        return orders;
    }

    /**
     * Reads the text of one view id from every row, in list order.
     */
    private List<String> column(RecyclerView list, int id) {
        List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < count(list); i++) {
            out.add(((TextView) in(row(list, i), id)).getText().toString());
        }
        return out;
    }

    /**
     * The visibility of each row's cancel button, in list order.
     */
    private List<Integer> cancelButtons(RecyclerView list) {
        List<Integer> out = new java.util.ArrayList<>();
        for (int i = 0; i < count(list); i++) {
            out.add(in(row(list, i), R.id.itemRecycleOrder_cancelOrder).getVisibility());
        }
        return out;
    }

    /**
     * The last URL the web screen's WebView loaded, as Robolectric's shadow records it.
     */
    private static String pageOf(WebFragment web) {
        return Shadows.shadowOf((WebView) in(web, R.id.webFrag_web)).getLastLoadedUrl();
    }
}
