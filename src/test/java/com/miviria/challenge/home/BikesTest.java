/*
 * Drives the bikes screen of a rider's home under Robolectric: it opens the Me tab logged in, taps
 * the bikes row and works with the RecyclerView by creating and binding a fresh view holder for a
 * position rather than reading laid-out children. name() and tap() both go through row(). The
 * default picker dialog is found by its fragment tag after the first row is tapped. Each step
 * waits on the inherited polling helpers before asserting, because loads and dialog commits happen
 * asynchronously. The second test rebuilds the activity to check that the picker is not restored.
 */
package com.miviria.challenge.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.R;
import com.miviria.challenge.frgs.BikesFragment;
import com.miviria.challenge.frgs.DialogFragmentBikes;
import com.miviria.challenge.frgs.HomeFragment;
import com.miviria.stub.server.J;

import org.junit.Test;

/** Job 8: my bikes and the default bike. */
public class BikesTest extends HomeTestBase {

    /**
     * Clears the default bike and then sets it again, checking both the list's first row and the
     * server's stored default flag after each choice.
     */
    @Test
    public void iClearAndChooseMyDefaultBike() {
        // Ben rides (sport mode 1): his home shows the bikes row.
        HomeFragment home = openMe("ben@example.com", "ride4fun");
        assertEquals(View.VISIBLE, in(home, R.id.homeFrag_myBikes).getVisibility());
        assertEquals("2 bikes", MyHomeTest.text(home, R.id.homeFrag_numberOfBike));
        in(home, R.id.homeFrag_myBikes).performClick();
        BikesFragment screen = waitForScreen(BikesFragment.class);
        RecyclerView list = in(screen, R.id.fragBikes_recyclerView);
        // Three items here are the default section row plus the two rows asserted below. Waiting
        // on the item count keeps the test from reading an adapter that is still empty before the
        // load.
        waitFor("the bikes", () -> list.getAdapter().getItemCount() == 3);
        // The default section, then the bikes in use, then the retired ones.
        assertEquals("Climber 700", name(list, 0));
        assertEquals("Climber 700", name(list, 1));
        assertEquals("City Commuter", name(list, 2));

        // While a default is set, the picker lists two choices with position 1 checked. Choosing
        // position 0 clears it, so row 0 then reads "Not set" and the stored flag becomes 0.
        DialogFragmentBikes dialog = openDefaultPicker(list);
        ListView choices = dialog.getDialog().findViewById(R.id.dialogDefaultBike_list);
        assertEquals(2, choices.getCount());
        assertEquals(1, choices.getCheckedItemPosition());
        choose(choices, 0);
        dialog.getDialog().findViewById(R.id.dialogDefaultBike_complete).performClick();
        waitFor("no default listed", () -> "Not set".equals(name(list, 0)));
        assertEquals(0, J.i(server().find("bikes", 2), "is_default"));

        // On reopening, position 0 is checked, so the picker reflects the cleared state. Choosing
        // position 1 restores the named default and the stored flag goes back to 1.
        dialog = openDefaultPicker(list);
        choices = dialog.getDialog().findViewById(R.id.dialogDefaultBike_list);
        assertEquals(0, choices.getCheckedItemPosition());
        choose(choices, 1);
        dialog.getDialog().findViewById(R.id.dialogDefaultBike_complete).performClick();
        waitFor("the default listed", () -> "Climber 700".equals(name(list, 0)));
        assertEquals(1, J.i(server().find("bikes", 2), "is_default"));
    }

    /**
     * recreate() destroys and rebuilds the activity as a rotation does. activity must be
     * reassigned from the controller before fragments are looked up, since the old reference
     * points at the destroyed instance.
     */
    @Test
    public void turningThePhoneWithThePickerOpenClosesIt() {
        openMe("ben@example.com", "ride4fun");
        in(topFragment(), R.id.homeFrag_myBikes).performClick();
        RecyclerView list = in(waitForScreen(BikesFragment.class), R.id.fragBikes_recyclerView);
        waitFor("the bikes", () -> list.getAdapter().getItemCount() == 3);
        openDefaultPicker(list);
        controller.recreate();
        activity = controller.get();
        settle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("DialogFragmentShoes"));
    }

    /**
     * Tapping row 0, the default section, opens the picker. Polling for the tag first avoids
     * casting null when the dialog is committed after the tap returns.
     */
    private DialogFragmentBikes openDefaultPicker(RecyclerView list) {
        tap(list, 0);
        waitFor("the default picker", () -> activity.getSupportFragmentManager().findFragmentByTag("DialogFragmentShoes") != null);
        return (DialogFragmentBikes) activity.getSupportFragmentManager().findFragmentByTag("DialogFragmentShoes");
    }

    /**
     * Builds the row view from the adapter and passes the position as both position and id, so the
     * list's item-click handling runs for that choice.
     */
    private static void choose(ListView choices, int position) {
        choices.performItemClick(choices.getAdapter().getView(position, null, choices), position, position);
    }

    /** The row at the position, as the list shows it. */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView list, int position) {
        // Creating and binding a new holder yields the row exactly as the adapter draws it for
        // that position, whether or not the RecyclerView has laid it out. The cast is unchecked
        // because getAdapter() returns a wildcard-typed adapter.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.itemViewBike_name)).getText().toString();
    }

    private static void tap(RecyclerView list, int position) {
        // idle() runs the queued main-looper work so the click's effects are in place when the
        // caller continues.
        row(list, position).findViewById(R.id.itemViewBike_content).performClick();
        idle();
    }
}
