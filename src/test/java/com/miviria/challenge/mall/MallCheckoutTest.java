/*
 * Drives checkout from the billing form to the order the test server stores, then checks the order
 * record and the screen or intent the app opens next. Each test starts from openBilling, which
 * walks from the mall to the cart and on to checkout, and waits until the checkout button shows.
 * The form is a RecyclerView, so every lookup (extra, fieldOrNull, countrySpinner) goes through
 * rows(), which scrolls each position into view before reading it. Orders are read back with
 * newestOrder, which picks the user's highest order id.
 */
package com.miviria.challenge.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.MallBillingInfoFragment;
import com.miviria.challenge.frgs.MallCartFragment;
import com.miviria.challenge.frgs.MwMallFragment;
import com.miviria.challenge.frgs.WebFragment;
import com.miviria.challenge.views.SpinnerViewCvsType;
import com.miviria.challenge.views.SpinnerViewPayment;
import com.miviria.challenge.views.SpinnerViewShipWay;
import com.miviria.challenge.views.SpinnerViewShippingStore;
import com.miviria.stub.server.J;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Checking out the cart: the billing form, the shipping way and payment lists, the order made on
 * the server, and what the app opens next (the mall, a payment page, LINE Pay). The store picker
 * is a web page: its answer reaches the form as the PREF_CVS_RETURN broadcast the web screen sends.
 */
public class MallCheckoutTest extends MallTestBase {

    /**
     * Home delivery with cash on delivery: exactly one order is created, stored as processing with
     * the edited address and notes, the user's cart on the server is emptied and the mall screen
     * comes back.
     */
    @Test
    public void homeDeliveryCashOnDeliveryMakesTheOrder() {
        MallBillingInfoFragment billing = openBilling("amy@example.com", "run4fun");
        RecyclerView form = in(billing, R.id.fragMallBillingInfo_content);
        // Before a shipping way is chosen only name, phone and notes are asked, filled from the last order.
        assertEquals("Amy Chen", field(form, "Name").getText().toString());
        assertEquals("0912345678", field(form, "Phone number").getText().toString());
        // The address row only appears once a shipping way that needs it is chosen, so fieldOrNull
        // is used here to get null rather than a failed assertion.
        assertEquals(null, fieldOrNull(form, "Address"));

        choose(extra(form, SpinnerViewShipWay.class), "Home delivery (free)");
        assertEquals("No. 5, Harbour Rd., Taipei", field(form, "Address").getText().toString());
        Spinner country = countrySpinner(form);
        // The first text of the spinner's selected view is the country as shown; the order later
        // holds it as the code TW.
        assertEquals("Taiwan", texts(country.getSelectedView()).get(0));
        field(form, "Address").setText("No. 9, River Rd., Taipei");
        field(form, "Order notes").setText("Leave it at the door.");
        choose(extra(form, SpinnerViewPayment.class), "Cash on delivery");

        in(billing, R.id.fragMallBillingInfo_checkout).performClick();
        // Waits until the count of createOrder calls is exactly one, so an order sent twice would
        // not match.
        waitFor("the order", () -> calls("createOrder.php") == 1);
        MwMallFragment mall = waitForScreen(MwMallFragment.class);
        JsonObject order = newestOrder("1");
        assertEquals("processing", J.s(order, "status"));
        assertEquals("flat_rate", J.s(order, "shipping_method"));
        assertEquals("cod", J.s(order, "payment_method"));
        assertEquals("Amy Chen", J.s(order, "billing_name"));
        assertEquals("TW", J.s(order, "billing_country"));
        assertEquals("No. 9, River Rd., Taipei", J.s(order, "billing_address_1"));
        assertEquals("Leave it at the door.", J.s(order, "order_comments"));
        // 1620 is the same total the cart shows for this user with free shipping, and the order
        // holds both cart lines.
        assertEquals(1620, J.i(order, "total"));
        assertEquals(2, J.a(order, "items").size());
        // The server's copy of the cart has no items left once the order is made.
        assertEquals(0, J.a(server().find("shop_carts", "uid", "1"), "items").size());
        assertTrue(mall.isVisible());
    }

    /**
     * Store pickup with card payment: the store is picked on a web page, and the order opens a
     * payment page in place of the billing form.
     */
    @Test
    public void storePickedOnTheWebPageAndCardPaymentOpensThePaymentPage() throws Exception {
        MallBillingInfoFragment billing = openBilling("amy@example.com", "run4fun");
        RecyclerView form = in(billing, R.id.fragMallBillingInfo_content);
        choose(extra(form, SpinnerViewShipWay.class), "Convenience store pickup (free)");
        // Store pickup needs no address, so the row is not in the form.
        assertEquals(null, fieldOrNull(form, "Address"));
        // Amy's last store is offered first and filled in.
        SpinnerViewCvsType store = extra(form, SpinnerViewCvsType.class);
        // The store row's sub-text is the store name, a comma, then the store address.
        assertEquals("7-11 Harbour Store, No. 12, Harbour Rd., Taipei", text(store, R.id.viewSpinnerPayment_subContent));
        assertTrue(texts(extra(form, SpinnerViewShippingStore.class)).contains("7-11 Harbour Store, No. 12, Harbour Rd., Taipei"));

        // Another chain: its store map is a web page.
        choose(store, "\u5168\u5bb6");
        // Choosing another chain leaves the form for a web screen showing that chain's store map.
        WebFragment picker = waitForScreen(WebFragment.class);
        WebView page = in(picker, R.id.webFrag_web);
        String url = Shadows.shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://www.shop-portal.example/api/wc_v1/chooseCVSStore.php"));
        // The URL must carry the same subtype code that the answer below sends back and that the
        // order later stores.
        assertTrue(url, url.contains("FAMI"));
        // The page's answer, as the web screen broadcasts it, then the web screen closes.
        JSONObject answer = new JSONObject();
        // The answer's keys are the ones the web screen broadcasts; the store id ends up as
        // cvs_store_id on the order, while name and address make up the shown store.
        answer.put("CVSStoreID", "870016");
        answer.put("CVSStoreName", "FamilyMart Daan Store");
        answer.put("CVSTelephone", "02-2700-1234");
        answer.put("CVSAddress", "No. 30, Daan Rd., Taipei");
        answer.put("CVSSubType", "FAMI");
        Intent cvs = new Intent("PREF_CVS_RETURN");
        cvs.putExtra("PREF_CVS_RETURN", new Gson().toJson(answer));
        // The answer is broadcast first and the web screen closed with back afterwards, the order
        // in which a page answer reaches the form.
        activity.sendBroadcast(cvs);
        activity.onBackPressed();
        waitForScreen(MallBillingInfoFragment.class);
        // A layout pass binds the rows again, so the store row shows the new store before it is
        // read.
        layout();
        assertEquals("FamilyMart Daan Store, No. 30, Daan Rd., Taipei", text(store, R.id.viewSpinnerPayment_subContent));

        choose(extra(form, SpinnerViewPayment.class), "Credit card");
        in(billing, R.id.fragMallBillingInfo_checkout).performClick();
        // Card payment ends on a web screen, not on the mall as cash on delivery does.
        WebFragment payment = waitForScreen(WebFragment.class);
        JsonObject order = newestOrder("1");
        // Unlike the cash on delivery order, this one stays pending, and its payment sub-method is
        // recorded.
        assertEquals("pending", J.s(order, "status"));
        assertEquals("ecpay_shipping", J.s(order, "shipping_method"));
        assertEquals("870016", J.s(order, "cvs_store_id"));
        assertEquals("FAMI", J.s(order, "cvs_subtype"));
        assertEquals("Credit", J.s(order, "payment_sub_method"));
        String paying = Shadows.shadowOf((WebView) in(payment, R.id.webFrag_web)).getLastLoadedUrl();
        // The payment page URL is built from the test server's base URL and the new order's id.
        assertTrue(paying, paying.startsWith(server().baseUrl() + "/web/pay/" + J.s(order, "id")));
        // The cart, billing and the shop's screens under the payment page were closed.
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof MallBillingInfoFragment));
    }

    /**
     * Installs a package record with that name and version code in Robolectric's package manager
     * so the app finds the payment app; the next test leaves it out and gets the not-installed
     * toast.
     */
    @Test
    public void linePayOpensTheLineAppWithTheServersPayment() {
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        line.versionCode = 230;
        Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(line);
        MallBillingInfoFragment billing = openBilling("amy@example.com", "run4fun");
        RecyclerView form = in(billing, R.id.fragMallBillingInfo_content);
        choose(extra(form, SpinnerViewShipWay.class), "Home delivery (free)");
        choose(extra(form, SpinnerViewPayment.class), "LINE Pay");
        in(billing, R.id.fragMallBillingInfo_checkout).performClick();
        waitFor("the order", () -> calls("createOrder.php") == 1);
        // peekNextStartedActivity only looks at the started intent; getNextStartedActivity then
        // takes it.
        waitFor("LINE opened", () -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        JsonObject order = newestOrder("1");
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The deep link carries the transaction id the server stored on the order.
        assertEquals("line://pay/payment/" + J.s(order, "linepay_transaction"), opened.getDataString());
        assertEquals("pending", J.s(order, "status"));
        // The confirm URL stored on the order holds the user's uid (1) and a token.
        assertTrue(J.s(order, "linepay_confirm_url").contains("linePayConfirm.php?uid=1&token="));
    }

    /**
     * Each step fills the gap the previous step found, so the next check is reached: shipping way,
     * address, payment, name, the payment app, then a refusal from the server.
     */
    @Test
    public void missingChoicesAndFieldsStopTheOrderAndServerProblemsAlert() {
        MallBillingInfoFragment billing = openBilling("amy@example.com", "run4fun");
        RecyclerView form = in(billing, R.id.fragMallBillingInfo_content);
        View checkout = in(billing, R.id.fragMallBillingInfo_checkout);

        // No shipping way yet: its list opens.
        checkout.performClick();
        // Lets the drop-down open before dropDownShows looks for one of its entries.
        idle();
        assertTrue(dropDownShows("Convenience store pickup (free)"));
        choose(extra(form, SpinnerViewShipWay.class), "Home delivery (free)");

        // No address.
        field(form, "Address").setText("");
        checkout.performClick();
        // The toast is read right after the click, with no wait for a server call.
        assertEquals("Please enter the address.", ShadowToast.getTextOfLatestToast());
        field(form, "Address").setText("No. 9, River Rd., Taipei");

        // No payment yet: its list opens.
        checkout.performClick();
        idle();
        assertTrue(dropDownShows("Cash on delivery"));
        choose(extra(form, SpinnerViewPayment.class), "Cash on delivery");

        // No name.
        field(form, "Name").setText("");
        checkout.performClick();
        assertEquals("Please enter the name.", ShadowToast.getTextOfLatestToast());
        field(form, "Name").setText("Amy Chen");

        // LINE Pay without the LINE app.
        choose(extra(form, SpinnerViewPayment.class), "LINE Pay");
        checkout.performClick();
        assertEquals("LINE is not installed on this device, or its version is too old.", ShadowToast.getTextOfLatestToast());
        // After settling, the count must still be zero: none of the stopped attempts sent an
        // order.
        settle();
        assertEquals(0, calls("createOrder.php"));

        // The cart was emptied elsewhere in the meantime: the server's reason is shown.
        server().find("shop_carts", "uid", "1").add("items", new JsonArray());
        choose(extra(form, SpinnerViewPayment.class), "Cash on delivery");
        checkout.performClick();
        // The alert's message is the server's reason, and the billing form stays on top so the
        // user can go back.
        AlertDialog alert = alert("Create Failed");
        assertEquals("Your cart is empty.", Shadows.shadowOf(alert).getMessage().toString());
        assertTrue(topFragment() instanceof MallBillingInfoFragment);
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in, opens the Mall tab, its cart and the cart's checkout; returns the billing form. */
    private MallBillingInfoFragment openBilling(String email, String password) {
        // Follows the same path a user takes: mall, the cart button, then the cart's checkout.
        MwMallFragment mall = openMall(email, password);
        in(mall, R.id.fragMwMall_cart).performClick();
        MallCartFragment cart = waitForScreen(MallCartFragment.class);
        // A non-empty total means the cart has loaded; checkout is pressed only then.
        waitFor("the cart", () -> ((TextView) in(cart, R.id.fragMallCart_amountValue)).length() > 0);
        settle();
        in(cart, R.id.fragMallCart_checkout).performClick();
        MallBillingInfoFragment billing = waitForScreen(MallBillingInfoFragment.class);
        // The checkout button becomes visible once the form's fields are loaded, so its visibility
        // is the signal waited for.
        waitFor("the checkout fields", () -> in(billing, R.id.fragMallBillingInfo_checkout).getVisibility() == View.VISIBLE);
        settle();
        layout();
        return billing;
    }

    /** The laid-out rows of the form (scrolled through, so every row is bound). */
    private List<View> rows(RecyclerView form) {
        // Returns one view per adapter position in order; a position with no holder is scrolled to
        // and laid out again, and the test fails if it still has none.
        List<View> out = new java.util.ArrayList<>();
        for (int i = 0; i < count(form); i++) {
            layout();
            RecyclerView.ViewHolder h = form.findViewHolderForAdapterPosition(i);
            if (h == null) {
                form.scrollToPosition(i);
                layout();
                h = form.findViewHolderForAdapterPosition(i);
            }
            assertTrue("row " + i + " not laid out", h != null);
            out.add(h.itemView);
        }
        return out;
    }

    /**
     * Returns the first form row of the given view type, failing the test if the form has none.
     */
    private <T extends View> T extra(RecyclerView form, Class<T> type) {
        for (View r : rows(form)) {
            if (type.isInstance(r)) return type.cast(r);
        }
        throw new AssertionError("no " + type.getSimpleName() + " in the form");
    }

    /**
     * Matches the row's label text with contentEquals, since getText returns a CharSequence, and
     * returns the edit text of that same row; null when no row has the label.
     */
    private EditText fieldOrNull(RecyclerView form, String label) {
        for (View r : rows(form)) {
            TextView l = r.findViewById(R.id.itemTextWithEditText_text);
            if (l != null && label.contentEquals(l.getText())) return r.findViewById(R.id.itemTextWithEditText_editText);
        }
        return null;
    }

    /**
     * The same lookup, but a missing field fails the test.
     */
    private EditText field(RecyclerView form, String label) {
        EditText e = fieldOrNull(form, label);
        assertTrue("no field " + label, e != null);
        return e;
    }

    /**
     * The first row holding a spinner under this id is taken as the country row.
     */
    private Spinner countrySpinner(RecyclerView form) {
        for (View r : rows(form)) {
            Spinner s = r.findViewById(R.id.itemSpinnerView_item);
            if (s != null) return s;
        }
        throw new AssertionError("no country in the form");
    }

    /** Picks the entry that shows the text in the spinner of a spinner row. */
    private void choose(View spinnerRow, String text) {
        // Shipping way, payment and store rows all keep their spinner under the same id, so one
        // overload serves them all.
        choose((Spinner) in(spinnerRow, R.id.viewSpinnerPayment_item), text);
    }

    /** The user's newest order on the server. */
    private static JsonObject newestOrder(String uid) {
        // Scans every stored order and keeps the one of this uid with the highest id, compared as
        // longs; null if the user has no order.
        JsonObject last = null;
        for (JsonObject o : server().all("shop_orders")) {
            if (J.is(o, "uid", uid) && (last == null || J.l(o, "id") > J.l(last, "id"))) last = o;
        }
        return last;
    }
}
