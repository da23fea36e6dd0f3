/*
 * Tests for the Mall tab: the home page with its banners and product groups, a group's "more" list
 * and a category card, a category tab reached from the drop-down menu and paged through as the
 * grid scrolls, and the all-categories screen. Views are read as rendered, and several private
 * helpers support this: page fetches a pager page's view, names reads product names, giving null
 * for rows still loading, and settled hides a grid until no such row is left. pagesAsked reads the
 * stub server's call log to show which pages of a category were requested. clickText and find
 * locate a view by its exact text and tap the nearest clickable ancestor.
 */
package com.miviria.challenge.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.AdapterMall;
import com.miviria.challenge.frgs.MallContentListFragment;
import com.miviria.challenge.frgs.MallProductDetailFragmentNew;
import com.miviria.challenge.frgs.MallSearchFragment;
import com.miviria.challenge.frgs.MwMallContentFragment;
import com.miviria.challenge.frgs.MwMallFragment;
import com.miviria.stub.server.J;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/** The Mall tab: its home (banners, groups), its category tabs and the product lists they open. */
public class MallBrowseTest extends MallTestBase {

    /**
     * Walks from the Mall home into a banner's product, a group's full list and a category's
     * products, returning to the Mall after each.
     */
    @Test
    public void homeBannerGroupsAndCategoryCardsOpenTheirProducts() {
        MwMallFragment mall = openMall("amy@example.com", "run4fun");
        ViewPager pager = in(mall, R.id.fragMwMall_viewPager);
        // The pager holds six pages, and the first one is titled "Home".
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals("Home", pager.getAdapter().getPageTitle(0));
        RecyclerView home = in(page(pager, 0), R.id.fragMallContent_recycleList);
        // The home list is complete at four rows; row 0 is the banner strip, and rows 1 and 3 are
        // groups used below.
        waitFor("the home's groups", () -> count(home) == 4);
        List<String> shown = rowTexts(home);
        assertTrue(shown.toString(), shown.contains("New arrivals") && shown.contains("Race day picks")
                && shown.contains("Shop by category") && shown.contains("Reflective running cap"));

        // The banner on top runs its own command: the first opens a product.
        RecyclerView banners = in(row(home, 0), R.id.viewSlideBanner_list);
        // The banner strip is a nested RecyclerView inside the first home row, and it holds two
        // banners.
        assertEquals(2, count(banners));
        row(banners, 0).findViewById(R.id.itemMallBanner).performClick();
        MallProductDetailFragmentNew detail = waitForScreen(MallProductDetailFragmentNew.class);
        RecyclerView rows = in(detail, R.id.fragMallProductDetailNew_list);
        waitFor("the product's detail", () -> count(rows) > 0);
        assertTrue(texts(row(rows, 0)).contains("Pace 245 GPS watch"));
        // The detail screen's own back button returns to the Mall, which is awaited before the
        // next step.
        in(detail, R.id.fragMallProductDetailNew_back).performClick();
        waitForScreen(MwMallFragment.class);

        // A group's "more" opens the group's products under its "more" title.
        in(row(home, 1), R.id.itemRecycleMallGroup_more).performClick();
        MwMallContentFragment group = waitForScreen(MwMallContentFragment.class);
        RecyclerView grid = in(group, R.id.fragMallContent_recycleList);
        // The wait also requires a getStoreProductsList.php call, so lastCall below is not null.
        waitFor("the group's products", () -> count(grid) == 4 && calls("getStoreProductsList.php") > 0);
        assertEquals("All new arrivals", ((TextView) in(group, R.id.fragMallContent_title)).getText().toString());
        // The group's list is asked for with type "group".
        assertEquals("group", server().lastCall("getStoreProductsList.php").get("type"));
        assertTrue(rowTexts(grid).containsAll(List.of("Reflective running cap", "Pace 245 GPS watch",
                "Thermal long sleeve top", "Trailgrip trail shoes")));
        in(group, R.id.fragMallContent_back).performClick();
        waitForScreen(MwMallFragment.class);

        // A category card of a group opens that category's products.
        RecyclerView cards = in(row(home, 3), R.id.itemRecycleMallGroup_list);
        // Row 3 of the home is the category group, and it holds five cards.
        assertEquals(5, count(cards));
        in(row(cards, 0), R.id.itemRecycleProduct_frame).performClick();
        MwMallContentFragment category = waitForScreen(MwMallContentFragment.class);
        RecyclerView products = in(category, R.id.fragMallContent_recycleList);
        // settled stays empty while any loading row is left, so the wait ends only on the real
        // products.
        waitFor("the category's products", () -> !settled(products).isEmpty());
        assertEquals("Running shoes", ((TextView) in(category, R.id.fragMallContent_title)).getText().toString());
        // The exact list, in order, is two products.
        assertEquals(List.of("Trailgrip trail shoes", "Cloudrun 3 road shoes"), names(products));
    }

    @Test
    public void categoryTabFromTheMenuPagesThroughItsProducts() {
        // Six more accessories, so the tab holds 11: a page of 8, then 3, then an empty page.
        for (int i = 1; i <= 6; i++) {
            JsonArray cats = new JsonArray();
            cats.add(15);
            server().insert("shop_products", J.obj("id", 320 + i, "name", "Water bottle " + i, "categories", cats,
                    "price", 300 + i, "regular_price", 300 + i, "image", "/img/shop/p320.png", "stock", 5,
                    "created", System.currentTimeMillis() / 1000 - 86400L * (200 + i)));
        }
        MwMallFragment mall = openMall("amy@example.com", "run4fun");
        ViewPager pager = in(mall, R.id.fragMwMall_viewPager);

        in(mall, R.id.fragMwMall_menuDropDown).performClick();
        // The menu is a PopupWindow, found as the latest one through Robolectric's shadow of the
        // application.
        PopupWindow menu = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu != null && menu.isShowing());
        List<String> menuTexts = texts(menu.getContentView());
        assertEquals(List.of("Home", "Running shoes", "Apparel", "GPS watches", "Nutrition", "Accessories"), menuTexts);
        clickText(menu.getContentView(), "Accessories");
        // idle lets the menu click run; the pager then moves to page 5 and the menu is dismissed.
        idle();
        assertEquals(5, pager.getCurrentItem());
        assertTrue(!menu.isShowing());

        layout();
        // page(pager, 5) is read only after layout(), once the Accessories page is the current
        // item.
        RecyclerView grid = in(page(pager, 5), R.id.fragMallContent_recycleList);
        waitFor("the first page", () -> settled(grid).size() == 8);
        // Each scroll to the end brings the next page request, which adds three rows to reach 11.
        scrollToEnd(grid);
        waitFor("the second page", () -> settled(grid).size() == 11);
        scrollToEnd(grid);
        // The third request is for an empty page; it is awaited and settled before the extra
        // scroll.
        waitFor("the empty third page", () -> pagesAsked("15").size() == 3);
        settle();
        scrollToEnd(grid);
        settle();
        // The extra scroll after the empty page asks for nothing more, so only pages 1, 2 and 3
        // appear in the log.
        assertEquals(List.of("1", "2", "3"), pagesAsked("15"));
        List<String> names = names(grid);
        assertEquals(11, names.size());
        assertEquals("Reflective running cap", names.get(0));
        // The first and last of the 11 names pin down the order, with the newly added Water bottle
        // 6 last.
        assertEquals("Water bottle 6", names.get(10));
    }

    /**
     * The search button opens the list of all categories, and a category row opens its products.
     */
    @Test
    public void allCategoriesPageOpensACategoryList() {
        MwMallFragment mall = openMall("amy@example.com", "run4fun");
        in(mall, R.id.fragMwMall_search).performClick();
        MallSearchFragment all = waitForScreen(MallSearchFragment.class);
        RecyclerView list = in(all, R.id.fragMallSearch_list);
        waitFor("the categories", () -> count(list) > 0);
        // The all-categories list shows the same five categories as the menu, without "Home".
        assertEquals(List.of("Running shoes", "Apparel", "GPS watches", "Nutrition", "Accessories"), rowTexts(list));

        // Row 3 of the category list is Nutrition.
        in(row(list, 3), R.id.itemMallCategory_frame).performClick();
        MallContentListFragment nutrition = waitForScreen(MallContentListFragment.class);
        // The category's product list uses the same list and title ids as the all-categories
        // screen.
        RecyclerView products = in(nutrition, R.id.fragMallSearch_list);
        waitFor("the category's products", () -> count(products) > 0);
        assertEquals("Nutrition", ((TextView) in(nutrition, R.id.fragMallSearch_title)).getText().toString());
        List<String> shown = rowTexts(products);
        assertTrue(shown.toString(), shown.contains("Energy gel (box of 12)") && shown.contains("Electrolyte tablets"));
    }

    /** The view of the pager's page at a position (its fragment's view). */
    private static View page(ViewPager pager, int position) {
        // AdapterMall hands out the fragment at the position, and the page is that fragment's
        // view.
        return ((AdapterMall) pager.getAdapter()).getItem(position).getView();
    }

    /** The products of a grid once its loading rows are gone (empty while any is left). */
    private List<String> settled(RecyclerView grid) {
        List<String> names = names(grid);
        // A single null name, from a loading row or placeholder, makes the whole result empty, so
        // a wait on its size holds off until the load is done.
        return names.contains(null) ? List.of() : names;
    }

    /** The names of a product grid's rows; a loading row (or placeholder) gives null. */
    private List<String> names(RecyclerView grid) {
        List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < count(grid); i++) {
            View r = row(grid, i);
            TextView name = r.findViewById(R.id.itemRecycleProduct_name);
            // A row with no name view, or with empty name text, is recorded as null.
            out.add(name == null || name.getText().length() == 0 ? null : name.getText().toString());
        }
        return out;
    }

    /** The pages of a category the app asked the server for, in order. */
    private static List<String> pagesAsked(String categoryId) {
        List<String> pages = new java.util.ArrayList<>();
        // The calls come in the order the stub server recorded them, so the pages are listed in
        // request order.
        for (com.miviria.stub.server.State.Call c : server().calls()) {
            Map<String, String> f = c.params;
            // A call counts only if it is a product list request whose id parameter equals the
            // category; for it, the page parameter is added.
            if (c.script.equals("getStoreProductsList.php") && categoryId.equals(f.get("id"))) pages.add(f.get("page"));
        }
        return pages;
    }

    private static void clickText(View root, String text) {
        // The text must be on screen before the walk up the parent chain begins.
        View v = find(root, text);
        assertTrue("no view shows " + text, v != null);
        // The text view may have no click listener itself, so the walk climbs parents until one
        // has a listener and stops at a non-View parent.
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        assertTrue("nothing to tap around " + text, v != null);
        v.performClick();
    }

    private static View find(View v, String text) {
        // contentEquals compares the text exactly, and the depth-first search returns the first
        // match in child order, or null if there is none.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
