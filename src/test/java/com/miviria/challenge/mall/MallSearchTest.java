/*
 * Covers product search from the Mall tab's search bar and the search history. Keywords are typed
 * and sent through a real InputConnection, and each search opens a results screen whose product
 * names are read from its grid. Each keyword is recorded in a history list, newest first.
 * waitForResults waits for the results screen and for a searchProduct.php call beyond the count it
 * read, and backFrom returns to the search screen, where the same history list view is checked
 * again. The history survives leaving and reopening search, and clearing it empties both the list
 * and the keys saved in MwPref.
 */
package com.miviria.challenge.mall;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.R;
import com.miviria.challenge.frgs.MwMallContentFragment;
import com.miviria.challenge.frgs.MwMallFragment;
import com.miviria.challenge.frgs.SearchProductFragment;
import com.miviria.challenge.utils.prefs.MwPref;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Searching the shop with a keyword from the Mall tab's search bar; the search history. */
public class MallSearchTest extends MallTestBase {

    @Test
    public void keywordSearchKeepsReordersAndClearsTheHistory() {
        MwMallFragment mall = openMall("amy@example.com", "run4fun");
        in(mall, R.id.fragMwMall_searchBar).performClick();
        SearchProductFragment search = waitForScreen(SearchProductFragment.class);
        RecyclerView history = in(search, R.id.viewSearchHistory_list);
        // History starts empty for a fresh login.
        assertEquals(0, count(history));

        MwMallContentFragment results = search(search, "gel");
        assertEquals("gel", ((TextView) in(results, R.id.fragMallContent_title)).getText().toString());
        assertEquals(List.of("Energy gel (box of 12)", "Race belt with gel loops"), names(results));
        // A new keyword search asks for the first page.
        assertEquals("1", server().lastCall("searchProduct.php").get("page"));
        backFrom(results);
        // The field is emptied on return, so each search starts from a blank field.
        assertEquals("", ((EditText) in(search, R.id.viewCategorySearchHistory_editText)).getText().toString());

        results = search(search, "shoe");
        assertEquals(List.of("Cloudrun 3 road shoes", "Trailgrip trail shoes"), names(results));
        backFrom(results);

        // No product matches: the list says so.
        results = search(search, "kayak");
        assertEquals(0, names(results).size());
        assertEquals(View.VISIBLE, in(results, R.id.fragMallContent_empty).getVisibility());
        backFrom(results);
        // Three searches give the newest first: kayak, then shoe, then gel.
        assertEquals(List.of("kayak", "shoe", "gel"), rowTexts(history));

        // A key of the history searches again and moves to the top.
        in(row(history, 2), R.id.itemHistoryTextView_content).performClick();
        results = waitForResults();
        assertEquals(List.of("Energy gel (box of 12)", "Race belt with gel loops"), names(results));
        backFrom(results);
        assertEquals(List.of("gel", "kayak", "shoe"), rowTexts(history));

        // The history is kept for the next visit, and "clear" empties it for good.
        in(search, R.id.viewCategorySearchHistory_back).performClick();
        waitForScreen(MwMallFragment.class);
        in(mall, R.id.fragMwMall_searchBar).performClick();
        search = waitForScreen(SearchProductFragment.class);
        RecyclerView kept = in(search, R.id.viewSearchHistory_list);
        // The list is read from the newly opened search fragment, so the order must have been
        // stored, not just held in the old view.
        assertEquals(List.of("gel", "kayak", "shoe"), rowTexts(kept));
        in(search, R.id.viewSearchHistory_clear).performClick();
        idle();
        assertEquals(0, count(kept));
        // After clearing, the stored keys come back as null rather than as an empty list.
        assertEquals(null, new MwPref(activity).getCategorySearchKeys());
    }

    /**
     * Types the keyword and presses the soft keyboard's action key as a keyboard does: the field's
     * own action, or a new line when the field is one with several lines. Returns the results.
     */
    private MwMallContentFragment search(SearchProductFragment search, String keyword) {
        EditText field = in(search, R.id.viewCategorySearchHistory_editText);
        field.setText(keyword);
        EditorInfo info = new EditorInfo();
        InputConnection keyboard = field.onCreateInputConnection(info);
        // A field with several lines sets this flag, and its keyboard sends a newline instead of
        // an editor action.
        if ((info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            keyboard.commitText("\n", 1);
        } else {
            // The mask strips flags from imeOptions and leaves only the action id, such as a
            // search action.
            keyboard.performEditorAction(info.imeOptions & EditorInfo.IME_MASK_ACTION);
        }
        return waitForResults();
    }

    private MwMallContentFragment waitForResults() {
        // The count is read before waiting, so the wait below requires a call beyond those already
        // counted.
        int before = calls("searchProduct.php");
        MwMallContentFragment results = waitForScreen(MwMallContentFragment.class);
        waitFor("the search's answer", () -> calls("searchProduct.php") > before);
        // Settling after the answer lets the grid bind the returned products before names reads
        // them.
        settle();
        return results;
    }

    private void backFrom(MwMallContentFragment results) {
        in(results, R.id.fragMallContent_back).performClick();
        waitForScreen(SearchProductFragment.class);
    }

    private List<String> names(MwMallContentFragment results) {
        RecyclerView grid = in(results, R.id.fragMallContent_recycleList);
        List<String> out = new ArrayList<>();
        // Each position is built through row, so names off the screen are included.
        for (int i = 0; i < count(grid); i++) {
            out.add(((TextView) in(row(grid, i), R.id.itemRecycleProduct_name)).getText().toString());
        }
        return out;
    }
}
