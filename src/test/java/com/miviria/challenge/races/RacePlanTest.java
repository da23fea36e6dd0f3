/*
 * Opens race 101 by command and waits until its item chips are drawn. Each test then taps a chip
 * to open the plan dialog, edits it and confirms. Chip labels are read with the selected one in
 * brackets, so one string shows both the items and the user's current choice. The server's
 * race_plans table is then searched directly for user 1's row. The second test checks that a
 * comment is required and that a change the server refuses leaves the chips as they were.
 */
package com.miviria.challenge.races;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.DialogFragmentRacePlan;
import com.miviria.challenge.frgs.RaceDetailFragmentNew;
import com.miviria.challenge.views.numberPicker.TextPicker;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Job: declare and cancel my participation in a race item from the race's page. */
public class RacePlanTest extends RacesTestBase {

    private RaceDetailFragmentNew openRace(String id) {
        startApp();
        sendCommand("{\"cmd\":\"racedetail\",\"raceid\":\"" + id + "\"}");
        RaceDetailFragmentNew detail = waitForScreen(RaceDetailFragmentNew.class);
        // Waits for the chips, not just the screen, because the items are filled in after the page
        // shows.
        waitFor("the race's items", () -> detail.getView().findViewById(R.id.viewRaceInfo_warpItems) != null
                && ((ViewGroup) detail.getView().findViewById(R.id.viewRaceInfo_warpItems)).getChildCount() > 0);
        return detail;
    }

    /** The chips' labels, the chosen one in brackets. */
    private static List<String> chips(RaceDetailFragmentNew detail) {
        ViewGroup items = in(detail, R.id.viewRaceInfo_warpItems);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView t = in(items.getChildAt(i), R.id.itemRaceGroupView_text);
            out.add(t.isSelected() ? "[" + t.getText() + "]" : t.getText().toString());
        }
        return out;
    }

    private DialogFragmentRacePlan tapChip(RaceDetailFragmentNew detail, int index) {
        ((ViewGroup) in(detail, R.id.viewRaceInfo_warpItems)).getChildAt(index).performClick();
        // idle lets the dialog show before it is looked up by tag.
        idle();
        DialogFragmentRacePlan dialog = (DialogFragmentRacePlan) activity.getSupportFragmentManager()
                .findFragmentByTag("RaceInfoView");
        assertTrue("the plan dialog is showing", dialog != null && dialog.getDialog().isShowing());
        return dialog;
    }

    @Test
    public void declareAnotherItemThenCancelMyParticipation() {
        loginAs("amy@example.com", "run4fun");
        RaceDetailFragmentNew detail = openRace("101");
        // This user starts on the 21K item.
        assertEquals("[Not participating, 42.195K, [21K], 10K]", chips(detail).toString());

        // Chip 3 is 10K; the picker's value equals the chip index, since chip 0 is "Not
        // participating".
        DialogFragmentRacePlan dialog = tapChip(detail, 3);
        ViewGroup root = (ViewGroup) dialog.getView();
        assertEquals("the tapped item is chosen", 3, ((TextPicker) in(root, R.id.DF_updateRacePlanPicker)).getValue());
        ((EditText) in(root, R.id.DF_updateRacePlanComment)).setText("An easy 10K this time.");
        in(root, R.id.DF_updateRacePlanConfirm).performClick();
        waitFor("the chips redrawn", () -> chips(detail).get(3).equals("[10K]"));
        assertEquals("[Not participating, 42.195K, 21K, [10K]]", chips(detail).toString());
        JsonObject plan = planOfAmy();
        // The 10K chip is stored on the server as item id 1013, with the typed comment.
        assertEquals(1013, plan.get("race_item_id").getAsInt());
        assertEquals("An easy 10K this time.", plan.get("comment").getAsString());

        // Chip 0 opens the dialog at picker 0; confirming there deletes the plan row.
        dialog = tapChip(detail, 0);
        root = (ViewGroup) dialog.getView();
        assertEquals(0, ((TextPicker) in(root, R.id.DF_updateRacePlanPicker)).getValue());
        in(root, R.id.DF_updateRacePlanConfirm).performClick();
        waitFor("the chips redrawn", () -> chips(detail).get(0).equals("[Not participating]"));
        assertEquals("[[Not participating], 42.195K, 21K, 10K]", chips(detail).toString());
        // planOfAmy returns null when no row matches.
        assertNull(planOfAmy());
    }

    @Test
    public void joiningNeedsACommentAndAFailedChangeKeepsTheChips() {
        // A second user with no plan on race 101.
        loginAs("eve@example.com", "eve12345");
        RaceDetailFragmentNew detail = openRace("101");
        assertEquals("[[Not participating], 42.195K, 21K, 10K]", chips(detail).toString());

        DialogFragmentRacePlan dialog = tapChip(detail, 1);
        ViewGroup root = (ViewGroup) dialog.getView();
        in(root, R.id.DF_updateRacePlanConfirm).performClick();
        idle();
        EditText comment = in(root, R.id.DF_updateRacePlanComment);
        assertTrue("no comment: the dialog stays with an error", dialog.getDialog().isShowing() && comment.getError() != null);
        // No request was sent, so the check on the empty comment happens in the dialog.
        assertEquals(null, server().lastCall("addRacePlanNew.php"));

        // The race is called off on the server meanwhile: the change fails and nothing is redrawn.
        synchronized (server()) {
            // Moving the race's date to the day before today makes the server refuse the plan.
            server().find("races", 101).addProperty("date", com.miviria.stub.server.Dates.today() - 86400L);
        }
        comment.setText("First marathon!");
        in(root, R.id.DF_updateRacePlanConfirm).performClick();
        // Waits on the request record, since the chips are expected to stay unchanged.
        waitFor("the server's answer", () -> server().lastCall("addRacePlanNew.php") != null);
        settle();
        assertEquals("[[Not participating], 42.195K, 21K, 10K]", chips(detail).toString());
    }

    /**
     * Returns the first row for user 1 on race 101, or null if there is none.
     */
    private static JsonObject planOfAmy() {
        for (JsonObject p : server().all("race_plans")) {
            if (p.get("uid").getAsInt() == 1 && p.get("race_id").getAsInt() == 101) {
                return p;
            }
        }
        return null;
    }
}
