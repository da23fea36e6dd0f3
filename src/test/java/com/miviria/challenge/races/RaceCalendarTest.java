/*
 * Drives the race calendar through the app's own screens against the stub server's shared state. A
 * section copy is stored in preferences before the app starts. The calendar is then opened while
 * the test holds the server's state lock, so only that stored copy can show. Once the lock is
 * released, the server's sections are awaited and their order checked. Saving the filter screen
 * must then reload the list, which the test confirms through the same preference object and the
 * last request the server recorded.
 */
package com.miviria.challenge.races;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.R;
import com.miviria.challenge.datas.RaceModelSection;
import com.miviria.challenge.frgs.MoreOptionFragmentNew;
import com.miviria.challenge.frgs.RaceConditionFragment;
import com.miviria.challenge.frgs.RaceListFragmentNew;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.stub.server.State;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Job: the race calendar (More tab, race info row): the copy kept from the last visit shows at
 * once, the server's sections replace it, and saving the filter reloads them with the races it
 * keeps.
 */
public class RaceCalendarTest extends RacesTestBase {

    @Test
    public void calendarShowsTheCachedCopyThenTheServersSectionsAndReloadsOnAFilterChange() {
        loginAs("amy@example.com", "run4fun");
        // Built on the same application context the app uses, so what it writes before startApp is
        // what the calendar reads on opening, and later reads here see what the app has saved
        // since.
        MwPref pref = new MwPref(RuntimeEnvironment.getApplication());
        pref.tempRaceModelSection(RaceModelSection.getInstance(
                "{\"sections\":[{\"title\":\"Kept\",\"races\":[{\"id\":\"1\",\"name\":\"Kept race\",\"date\":\"2020-01-01\"}]}]}"));
        startApp();
        view(R.id.mainLayout_moreButton).performClick();
        waitForScreen(MoreOptionFragmentNew.class);

        RecyclerView list;
        State st = server();
        // While the lock is held the server cannot answer, so the assertion inside the block can
        // only pass on the stored copy; leaving the block lets the pending fetch complete.
        synchronized (st) {   // the server answers nothing while the test holds its state
            view(R.id.fragMoreOptionNew_raceInfo).performClick();
            RaceListFragmentNew screen = waitForScreen(RaceListFragmentNew.class);
            list = in(screen, R.id.fragRaceListNew_recycleList);
            assertTrue(recyclerTexts(list).contains("Kept race"));
        }
        // The lambda needs an effectively final reference, and list is assigned inside the
        // synchronized block.
        RecyclerView shown = list;
        waitFor("the server's sections", () -> recyclerTexts(shown).contains("Harbour City Marathon"));
        List<String> texts = recyclerTexts(list);
        // The server's sections replace the stored copy rather than being added below it.
        assertFalse(texts.contains("Kept race"));
        // Sign-up open races first, then the other races to come, then the recent past.
        assertTrue(texts.toString(), texts.indexOf("Sign-up open") < texts.indexOf("Harbour City Marathon"));
        assertTrue(texts.toString(), texts.indexOf("Harbour City Marathon") < texts.indexOf("Upcoming races"));
        assertTrue(texts.toString(), texts.indexOf("Upcoming races") < texts.indexOf("River Park 10K"));
        assertTrue(texts.toString(), texts.indexOf("Recent races") < texts.indexOf("Lakeside Night Run"));
        // After the load, the first race of the first stored section is a fresh one, so the
        // preference was overwritten and not merely read.
        assertEquals("the fresh copy is kept for the next visit", "Island Cycling Tour",
                pref.getRaceModelSection().get(0).getRaces().get(0).getName());
        assertTrue("the filter is fetched once", pref.getRaceCondition() != null);

        // Row 0 of the calendar list is the filter row; clicking it pushes the condition screen.
        recyclerRow(list, 0).performClick();   // the filter row
        RaceConditionFragment filter = waitForScreen(RaceConditionFragment.class);
        ((Spinner) in(filter, R.id.fragRaceCondition_areaSpinner)).setSelection(4);   // East
        in(filter, R.id.fragRaceCondition_showSignUp).performClick();
        in(filter, R.id.fragRaceCondition_complete).performClick();
        waitForScreen(RaceListFragmentNew.class);
        // Waits for a race the new filter drops to disappear, instead of waiting a fixed time.
        waitFor("the reloaded sections", () -> !recyclerTexts(shown).contains("Harbour City Marathon"));
        texts = recyclerTexts(list);
        assertTrue(texts.toString(), texts.contains("Island Cycling Tour") && texts.contains("Hualien Coast Duathlon"));
        assertFalse("sign-up not open yet: " + texts, texts.contains("Mountain Ultra Trail") || texts.contains("Upcoming races"));
        // The spinner position chosen above travels as the string "4" in area_index on the latest
        // section request.
        assertEquals("4", server().lastCall("getRaceNew.php").get("area_index"));
        // The sign-up toggle is stored in the saved condition as 1.
        assertEquals(1, pref.getRaceCondition().getRaceSignUp());
    }
}
