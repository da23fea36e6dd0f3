package com.miviria.challenge.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.AdapterMall;
import com.miviria.challenge.frgs.HomeFragment;
import com.miviria.challenge.frgs.MallCartFragment;
import com.miviria.challenge.frgs.MallProductDetailFragmentNew;
import com.miviria.challenge.frgs.MallProductRatingFragment;
import com.miviria.challenge.frgs.MwMallFragment;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.utils.BadgeView;
import com.miviria.stub.server.J;

import org.junit.Test;

import java.util.List;

/** A product's page: its sizes and quantities, adding it to the cart, and its ratings. */
public class MallProductTest extends MallTestBase {

    @Test
    public void sizedProductGoesToTheCartAndTheBadgeFollows() throws Exception {
        // The badge shows 2 even though the base class reset the static count to 0, so the Mall
        // must have taken the count from the server on opening.
        MwMallFragment mall = openMall("amy@example.com", "run4fun");
        // A fresh start with two lines in the cart: the Mall asks the server for their count.
        assertEquals(View.VISIBLE, badge(mall).getVisibility());
        assertEquals("2", badge(mall).getText().toString());
        // The tab index is the pager position of this product's category; openProduct polls until
        // the name appears in that tab's grid.
        MallProductDetailFragmentNew detail = openProduct(mall, 1, "Cloudrun 3 road shoes");
        View header = header(detail);
        List<String> shown = texts(header);
        // texts gathers every shown string under the header, so containsAll passes whatever the
        // order and whatever other strings appear; the list's toString is the failure message.
        assertTrue(shown.toString(), shown.containsAll(List.of("Cloudrun 3 road shoes", "NT$3600.0 NT$3200", "(2)",
                "Light cushioned road shoe for daily training and marathons.")));

        // No size chosen: the button opens the size list instead of adding.
        Button add = in(header, R.id.viewMallProductBase_addCart);
        // tap goes through touch handling like a finger; settle then gives the opened size popup
        // time to show before dropDownShows measures it.
        tap(add);
        settle();
        // An open popup listing a size proves the button fell back to size selection, and the zero
        // call count proves nothing reached the cart.
        assertTrue(dropDownShows("US 10"));
        assertEquals(0, calls("setProductItemInCart.php"));

        // Choosing a size first matters: the quantity spinner is only inspected after choose has
        // laid out and settled that selection.
        choose(in(header, R.id.viewMallProductBase_spinnerSize), "US 7");
        Spinner quantity = in(header, R.id.viewMallProductBase_spinnerQuantity);
        assertEquals(3, quantity.getAdapter().getCount());
        choose(quantity, "2");
        tap(add);
        // The label changes only once the server answers, so the test polls for it instead of
        // asserting right after the tap.
        waitFor("the cart's answer", () -> add.getText().toString().equals("Added to cart"));
        // 3011 is passed as the variation id of the chosen size; the stored line must carry the
        // spinner's quantity and point back to product 301.
        JsonObject line = cartLine("1", 3011);
        assertEquals(2, J.i(line, "quantity"));
        assertEquals(301, J.i(line, "product_id"));

        // Checkout opens the cart, which counts three lines now.
        Button checkout = in(header, R.id.viewMallProductBase_checkout);
        assertEquals(View.VISIBLE, checkout.getVisibility());
        // performClick is enough here, because the button was just shown as visible.
        checkout.performClick();
        MallCartFragment cart = waitForScreen(MallCartFragment.class);
        RecyclerView items = in(cart, R.id.fragMallCart_content);
        // The static count is awaited rather than the list, because the cart rows load
        // asynchronously; two starting lines plus the new size line give 3.
        waitFor("the cart", () -> MwPref.cartItemsCount == 3);
        // Cart rows join the product name and the size with " - ".
        assertTrue(rowTexts(items).contains("Cloudrun 3 road shoes - US 7"));

        // Back in the shop, then to the app and into the Mall tab again: its cart button shows 3.
        activity.onBackPressed();
        waitForScreen(MallProductDetailFragmentNew.class);
        activity.onBackPressed();
        waitForScreen(MwMallFragment.class);
        // The Mall's own back button leaves for the home screen, so the next tab tap builds a new
        // Mall fragment.
        in(mall, R.id.fragMwMall_backMw).performClick();
        waitForScreen(HomeFragment.class);
        settle();
        view(R.id.mainLayout_mall).performClick();
        // The badge must be read from this new instance, not from the fragment held in mall.
        MwMallFragment again = waitForScreen(MwMallFragment.class);
        layout();
        BadgeView badge = badge(again);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // 3 rather than the initial 2 shows that the reopened Mall reflects the line added above.
        assertEquals("3", badge.getText().toString());
    }

    @Test
    public void ratingsRowOpensTheBuyersRatings() {
        MwMallFragment mall = openMall("amy@example.com", "run4fun");
        MallProductDetailFragmentNew detail = openProduct(mall, 1, "Cloudrun 3 road shoes");
        // The rating frame is opened with performClick, so it is clicked even if it is not marked
        // clickable.
        in(header(detail), R.id.viewMallProductBase_ratingFrame).performClick();
        MallProductRatingFragment ratings = waitForScreen(MallProductRatingFragment.class);
        RecyclerView list = in(ratings, R.id.fragMallProductRating_recycle);
        // Ratings load asynchronously, so the test waits until the adapter holds both rows.
        waitFor("the ratings", () -> count(list) == 2);
        // The request carries the product's id as a string field.
        assertEquals("301", server().lastCall("getProductRatings.php").get("product_id"));
        List<String> shown = rowTexts(list);
        assertTrue(shown.toString(), shown.containsAll(List.of("Ben Lin", "Comfortable, runs a little small.",
                "Amy Chen", "Light and fast, my new marathon shoe.")));
        // Order matters as well as content: the first expected reviewer must appear before the
        // second.
        assertTrue(shown.indexOf("Ben Lin") < shown.indexOf("Amy Chen"));
    }

    @Test
    public void outOfStockCannotBeAddedAndProductsWithoutSizesAddByQuantity() {
        MwMallFragment mall = openMall("amy@example.com", "run4fun");
        // A size with no stock.
        MallProductDetailFragmentNew shoes = openProduct(mall, 1, "Cloudrun 3 road shoes");
        View header = header(shoes);
        // The button switches to the out-of-stock label as soon as this size is chosen, without
        // any server call.
        choose(in(header, R.id.viewMallProductBase_spinnerSize), "US 9");
        Button add = in(header, R.id.viewMallProductBase_addCart);
        assertEquals("Out of stock", add.getText().toString());
        // A real touch is used so the test still catches a tap that gets through, through the zero
        // call count below.
        tap(add);
        settle();
        assertEquals(0, calls("setProductItemInCart.php"));
        // The detail's own back button returns to the same Mall fragment, so its pager can be
        // reused for the next product.
        in(shoes, R.id.fragMallProductDetailNew_back).performClick();
        waitForScreen(MwMallFragment.class);

        // A product without sizes and without stock.
        MallProductDetailFragmentNew tablets = openProduct(mall, 4, "Electrolyte tablets");
        header = header(tablets);
        // Products without sizes hide the whole size frame rather than showing an empty spinner.
        assertEquals(View.GONE, in(header, R.id.viewMallProductBase_sizeFrame).getVisibility());
        Button none = in(header, R.id.viewMallProductBase_addCart);
        assertEquals("Out of stock", none.getText().toString());
        tap(none);
        settle();
        assertEquals(0, calls("setProductItemInCart.php"));
        in(tablets, R.id.fragMallProductDetailNew_back).performClick();
        waitForScreen(MwMallFragment.class);

        // A product without sizes: its quantity list runs to its stock, the gel in the cart grows.
        MallProductDetailFragmentNew gel = openProduct(mall, 4, "Energy gel (box of 12)");
        header = header(gel);
        Spinner quantity = in(header, R.id.viewMallProductBase_spinnerQuantity);
        // 30 entries reflect this product's stock, not a fixed cap.
        assertEquals(30, quantity.getAdapter().getCount());
        choose(quantity, "3");
        Button addGel = in(header, R.id.viewMallProductBase_addCart);
        tap(addGel);
        waitFor("the cart's answer", () -> addGel.getText().toString().equals("Added to cart"));
        assertEquals("308", server().lastCall("setProductItemInCart.php").get("product_id"));
        // Variation 0 marks a line without sizes; 4 means the existing line held 1 and grew by the
        // 3 chosen, rather than a second line being added.
        assertEquals(4, J.i(cartLine("1", 0), "quantity"));
    }

    /** Opens a category tab by swiping to it and taps the product of that name. */
    private MallProductDetailFragmentNew openProduct(MwMallFragment mall, int tab, String name) {
        ViewPager pager = in(mall, R.id.fragMwMall_viewPager);
        // Switching the page alone leaves its fragment without a laid-out view; layout builds it
        // so getView below is not null.
        pager.setCurrentItem(tab);
        layout();
        // The cast to AdapterMall gives access to the tab's fragment and, through it, that tab's
        // product grid.
        RecyclerView grid = in(((AdapterMall) pager.getAdapter()).getItem(tab).getView(), R.id.fragMallContent_recycleList);
        // Products arrive asynchronously, so the wait retries position until the name is found.
        waitFor("the tab's products", () -> position(grid, name) >= 0);
        // row can build and bind a row that is off the screen, so products below the fold can be
        // clicked too.
        in(row(grid, position(grid, name)), R.id.itemRecycleProduct_frame).performClick();
        MallProductDetailFragmentNew detail = waitForScreen(MallProductDetailFragmentNew.class);
        RecyclerView rows = in(detail, R.id.fragMallProductDetailNew_list);
        // The header is row 0 of these three detail rows, so they must exist before header reads
        // them.
        waitFor("the product's detail", () -> count(rows) == 3);
        layout();
        return detail;
    }

    /**
     * Searches the grid by product name and returns -1 when it is absent, which keeps
     * openProduct's wait polling.
     */
    private int position(RecyclerView grid, String name) {
        layout();
        for (int i = 0; i < count(grid); i++) {
            TextView t = row(grid, i).findViewById(R.id.itemRecycleProduct_name);
            // contentEquals compares the shown CharSequence directly; the null check skips rows
            // that have no name view.
            if (t != null && name.contentEquals(t.getText())) return i;
        }
        return -1;
    }

    /** The detail's header row (name, price, sizes, quantity, buttons), laid out on the screen. */
    private View header(MallProductDetailFragmentNew detail) {
        RecyclerView rows = in(detail, R.id.fragMallProductDetailNew_list);
        layout();
        // findViewHolderForAdapterPosition only returns laid-out rows, hence the layout first; row
        // 0 is on screen because the list is never scrolled.
        return rows.findViewHolderForAdapterPosition(0).itemView;
    }

    /** The line of a user's cart on the server for a variation (0: a product without sizes). */
    private static JsonObject cartLine(String uid, int variation) {
        // Looks up the user's cart document in shop_carts by uid and scans its items array.
        for (JsonObject l : J.objs(J.a(server().find("shop_carts", "uid", uid), "items"))) {
            if (J.i(l, "variation_id") == variation) return l;
        }
        // An AssertionError makes a missing line read as a test failure rather than an error.
        throw new AssertionError("no line " + variation + " in the cart of " + uid);
    }

    private static BadgeView badge(MwMallFragment mall) throws Exception {
        // The cart badge is a private field, so it is read by name; renaming the field makes this
        // throw, which is why the method declares Exception.
        java.lang.reflect.Field f = MwMallFragment.class.getDeclaredField("badgeViewCart");
        f.setAccessible(true);
        return (BadgeView) f.get(mall);
    }
}
