/*
 * Tests for the shoes screen: Amy adds a pair and makes it her default, clears the default and
 * edits a retired pair back into use, and a visitor views Cara's shoes without any way to change
 * them. Rows are found through the Shoes items in the list adapter, not by position. defaultRow
 * finds the item flagged as default, pairRow finds a pair by name while skipping that item, and
 * name builds the text a row shows. After each change the test checks both the list and the
 * matching row in the stub server's "shoes" table, which shoes() searches for uid 1.
 */
package com.miviria.challenge.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.Shoes;
import com.miviria.challenge.frgs.DialogFragmentShoes;
import com.miviria.challenge.frgs.HomeFragment;
import com.miviria.challenge.frgs.ShoesEditFragmentNew;
import com.miviria.challenge.frgs.ShoesFragment;
import com.miviria.stub.server.J;

import org.junit.Test;

/** Job 7: my shoes: the list, the default pair, adding and editing a pair. */
public class ShoesTest extends HomeTestBase {

    /**
     * Adding "Pace Tempo 2", checking its place under the in-use header, then picking it in the
     * default dialog.
     */
    @Test
    public void iAddAPairAndMakeItMyDefault() {
        ShoesFragment screen = openMyShoes();
        ListView list = in(screen, R.id.fragShoes_list);
        // In the seeded data Swift Racer 3 is the default pair and Cloudy Trainer 9 is listed
        // among the other pairs.
        assertEquals("Swift Racer 3", name(list, defaultRow(list)));
        assertTrue(pairRow(list, "Cloudy Trainer 9") >= 0);

        // Add a pair.
        in(screen, R.id.fragShoes_add).performClick();
        ShoesEditFragmentNew edit = waitForScreen(ShoesEditFragmentNew.class);
        ((EditText) in(edit, R.id.fragShoesEditNew_brand)).setText("Pace");
        ((EditText) in(edit, R.id.fragShoesEditNew_model)).setText("Tempo 2");
        // Completing the form saves the pair and returns to the list; the same ListView is then
        // polled until the new pair shows.
        in(edit, R.id.fragShoesEditNew_complete).performClick();
        waitForScreen(ShoesFragment.class);
        waitFor("the new pair listed", () -> pairRow(list, "Pace Tempo 2") >= 0);
        JsonObject added = shoes("Pace", "Tempo 2");
        assertNotNull(added);
        // The stored pair has is_duty 1, the in-use flag that the edit test later restores.
        assertEquals(1, J.i(added, "is_duty"));
        // Under the "In use" header of the first pair in use; its row, drawn in the recycled view
        // of a header row, shows no header.
        View headerRow = list.getAdapter().getView(pairRow(list, "Swift Racer 3"), null, list);
        assertTrue(shownIn(headerRow, R.id.itemShoesView_headerText));
        // Passing headerRow as the convertView is what makes the adapter redraw a reused header
        // row as a plain row.
        View row = list.getAdapter().getView(pairRow(list, "Pace Tempo 2"), headerRow, list);
        assertFalse(shownIn(row, R.id.itemShoesView_headerText));

        // Make it the default pair.
        DialogFragmentShoes dialog = openDefaultPicker(list);
        // The choice list belongs to the dialog's own window, so it is looked up through
        // getDialog().
        ListView choices = dialog.getDialog().findViewById(R.id.dlgDefaultShoes_list);
        // Position 0 is the "No default shoes" choice, so the pairs follow from position 1.
        assertEquals("No default shoes", choices.getItemAtPosition(0));
        choose(choices, "Pace Tempo 2");
        dialog.getDialog().findViewById(R.id.dlgDefaultShoes_complete).performClick();
        // The list is redrawn after the save, so the test polls until the default section names
        // the new pair.
        waitFor("the new default listed", () -> "Pace Tempo 2".equals(name(list, defaultRow(list))));
        assertEquals(1, J.i(shoes("Pace", "Tempo 2"), "is_default"));
        // Setting a new default clears the flag on the pair with id 1, leaving a single default.
        assertEquals(0, J.i(server().find("shoes", 1), "is_default"));
    }

    /**
     * Clears the default, fails one edit on validation and one on the server, then completes an
     * edit after going back early.
     */
    @Test
    public void clearingTheDefaultLeavesTheNotSetRowAndAnEditMovesAPairBackIntoUse() {
        ShoesFragment screen = openMyShoes();
        ListView list = in(screen, R.id.fragShoes_list);

        DialogFragmentShoes dialog = openDefaultPicker(list);
        ListView choices = dialog.getDialog().findViewById(R.id.dlgDefaultShoes_list);
        // The current default is preselected at position 1, just after the "No default shoes"
        // choice.
        assertEquals(1, choices.getCheckedItemPosition());
        choose(choices, "No default shoes");
        dialog.getDialog().findViewById(R.id.dlgDefaultShoes_complete).performClick();
        // With no default, defaultRow still finds the default-section item, whose name reads "Not
        // set".
        waitFor("no default listed", () -> "Not set".equals(name(list, defaultRow(list))));
        assertEquals(0, J.i(server().find("shoes", 1), "is_default"));

        // The retired pair: a model name is needed, and "In use" brings it back.
        tapRow(list, pairRow(list, "Cloudy Trainer 9"));
        ShoesEditFragmentNew edit = waitForScreen(ShoesEditFragmentNew.class);
        Spinner status = in(edit, R.id.fragShoesEditNew_status);
        // The status spinner of the retired pair opens on "Retired".
        assertEquals("Retired", status.getSelectedItem());
        EditText model = in(edit, R.id.fragShoesEditNew_model);
        model.setText("");
        in(edit, R.id.fragShoesEditNew_complete).performClick();
        // idle lets the click run; an empty model name sets an error on the field and sends no
        // editOwnerShoes.php request.
        idle();
        assertNotNull(model.getError());
        assertNull(server().lastCall("editOwnerShoes.php"));

        model.setText("Trainer 10");
        // Selection 0 of the status spinner is the in-use status.
        status.setSelection(0);
        // The server no longer has the pair (removed elsewhere): the form stays with the edits.
        JsonObject kept = server().find("shoes", 2);
        // The pair is saved to kept before it is deleted, so it can be put back later.
        server().delete("shoes", 2);
        in(edit, R.id.fragShoesEditNew_complete).performClick();
        // The save is still sent; the test waits for the request and then lets the refusal be
        // handled.
        waitFor("the refused save", () -> server().lastCall("editOwnerShoes.php") != null);
        settle();
        // After the refused save the form stays on top and keeps the typed model name.
        assertTrue(topFragment() instanceof ShoesEditFragmentNew);
        assertEquals("Trainer 10", model.getText().toString());
        // With the pair restored, the next save succeeds.
        server().insert("shoes", kept);

        // Back before the save is answered: the list still shows the saved pair.
        in(edit, R.id.fragShoesEditNew_complete).performClick();
        // Back is pressed through the dispatcher right after the click, before the save is
        // answered.
        activity.getOnBackPressedDispatcher().onBackPressed();
        waitForScreen(ShoesFragment.class);
        waitFor("the edited pair listed", () -> pairRow(list, "Cloudy Trainer 10") >= 0);
        JsonObject cloudy = server().find("shoes", 2);
        assertEquals("Trainer 10", J.s(cloudy, "model_name"));
        assertEquals(1, J.i(cloudy, "is_duty"));
        // The list item of the edited pair is in use as well, not only the server row.
        assertTrue(((Shoes) list.getItemAtPosition(pairRow(list, "Cloudy Trainer 10"))).isDuty());
    }

    /**
     * A visitor opens Cara's shoes from her home and can open neither the add button nor the
     * default picker.
     */
    @Test
    public void anotherUsersShoesCanOnlyBeLookedAt() {
        // Cara's shoes, from her home (the like list of Amy's record 201).
        loginAs("amy@example.com", "run4fun");
        // Cara's home is reached through the like list of Amy's record 201.
        openRecordFromNotification(201);
        HomeFragment cara = openHomeFromLikeList("Cara Wu");
        in(cara, R.id.homeFrag_myShoes).performClick();
        ShoesFragment screen = waitForScreen(ShoesFragment.class);
        ListView list = in(screen, R.id.fragShoes_list);
        waitFor("the shoes", () -> list.getAdapter().getCount() > 0);
        assertEquals("Cara Wu's shoes", ((android.widget.TextView) in(screen, R.id.fragShoes_title)).getText().toString());
        assertEquals(View.GONE, in(screen, R.id.fragShoes_add).getVisibility());
        // Cara's default pair is Swift Trail 2, read the same way as Amy's default.
        assertEquals("Swift Trail 2", name(list, defaultRow(list)));
        tapRow(list, defaultRow(list));
        // No dialog with the picker's tag is added, and the shoes screen stays on top.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("DialogFragmentShoes"));
        assertTrue(topFragment() instanceof ShoesFragment);
    }

    /**
     * Opens Amy's shoes from her home and waits both for rows and for the loading view to be GONE,
     * so later lookups run on a finished load.
     */
    private ShoesFragment openMyShoes() {
        HomeFragment home = openMe("amy@example.com", "run4fun");
        in(home, R.id.homeFrag_myShoes).performClick();
        ShoesFragment screen = waitForScreen(ShoesFragment.class);
        ListView list = in(screen, R.id.fragShoes_list);
        waitFor("the shoes", () -> list.getAdapter().getCount() > 0
                && in(screen, R.id.fragShoes_loading).getVisibility() == View.GONE);
        return screen;
    }

    /**
     * Tapping the default row shows the picker under the tag "DialogFragmentShoes"; the test waits
     * for that tag and returns the fragment found under it.
     */
    private DialogFragmentShoes openDefaultPicker(ListView list) {
        tapRow(list, defaultRow(list));
        waitFor("the default picker", () -> activity.getSupportFragmentManager().findFragmentByTag("DialogFragmentShoes") != null);
        return (DialogFragmentShoes) activity.getSupportFragmentManager().findFragmentByTag("DialogFragmentShoes");
    }

    /** Taps the choice, as the single-choice list does on a tap. */
    private static void choose(ListView choices, String text) {
        // Matches the first item equal to the text and clicks it with a freshly built row view,
        // position i and id i; with no match it fails with an AssertionError.
        for (int i = 0; i < choices.getCount(); i++) {
            if (text.equals(choices.getItemAtPosition(i))) {
                choices.performItemClick(choices.getAdapter().getView(i, null, choices), i, i);
                return;
            }
        }
        throw new AssertionError("no choice " + text);
    }

    /** The row of the default section (the default pair, or "Not set"). */
    private static int defaultRow(ListView list) {
        // Returns -1 if no item is flagged as default.
        for (int i = 0; i < list.getCount(); i++) {
            if (((Shoes) list.getItemAtPosition(i)).isDefault()) return i;
        }
        return -1;
    }

    /** The row of a pair in the active or retired section. */
    private static int pairRow(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            Shoes s = (Shoes) list.getItemAtPosition(i);
            // The default pair is listed twice, once in the default section and once in its own
            // section; skipping default items returns the second row.
            if (!s.isDefault() && name.equals(name(list, i))) return i;
        }
        return -1;
    }

    private static String name(ListView list, int row) {
        // A negative row gives null, so calling name with the result of defaultRow on a list
        // without a default section yields null.
        if (row < 0) return null;
        Shoes s = (Shoes) list.getItemAtPosition(row);
        // Items of header type 3 use getName, such as "Not set"; others join brand and model, so
        // "Pace" and "Tempo 2" give "Pace Tempo 2".
        return s.getHeaderType() == 3 ? s.getName() : s.getModel().getBrandName() + " " + s.getModel().getName();
    }

    private static JsonObject shoes(String brand, String model) {
        for (JsonObject s : server().all("shoes")) {
            // Only uid "1" rows are searched, and the first pair matching both brand and model is
            // returned.
            if (J.is(s, "uid", "1") && brand.equals(J.s(s, "brand_name")) && model.equals(J.s(s, "model_name"))) return s;
        }
        return null;
    }
}
