/*
 * Builds a RecordEditView over a freshly inflated record edit page for a given record, unit and
 * type. It then types into the distance field and reads back what updateTr writes into the record.
 * Each form call replaces the page field, so later lookups read the newest form. Cases cover empty
 * and bad input, the miles-to-km conversion both ways, how the workout type picks the bike or
 * shoes fields, and a phone-recorded workout whose measures the form leaves alone.
 */
package com.miviria.challenge.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviria.challenge.R;
import com.miviria.challenge.datas.RulesTestBase;
import com.miviria.challenge.datas.TrainingRecord;
import com.miviria.challenge.datas.UserProfile;

import org.junit.Test;

/**
 * What RecordEditView writes into the record from its form, which the record page then checks
 * (distance and time must not be 0): unreadable distances read 0, miles become km, the sport picks
 * the distance field, and a recorded workout keeps its measured distance and time.
 */
public class RecordEditViewRulesTest extends RulesTestBase {

    /**
     * The layout of the last form call; typed and the assertions look views up here, so they must
     * follow the form they belong to.
     */
    private View page;

    private RecordEditView form(TrainingRecord tr, int unit, RecordEditView.Type type) {
        page = LayoutInflater.from(activity).inflate(R.layout.frag_record_edit, parent(), false);
        UserProfile user = new UserProfile();
        user.uid = "1";
        user.unit = unit;
        // These tests never take or add photos, so both callbacks do nothing.
        RecordEditView.Event none = new RecordEditView.Event() {
            @Override
            public void takePicture() {
            }

            @Override
            public void addPhoto() {
            }
        };
        return new RecordEditView((LinearLayout) page.findViewById(R.id.record_layout), none, user, tr, type,
                activity.getPref().getStrMgr(), null, null);
    }

    /**
     * Sets the distance text and then calls updateTr, so the record returned reflects exactly that
     * text.
     */
    private TrainingRecord typed(RecordEditView form, String distance) {
        ((EditText) in(page, R.id.sport_distance_edit)).setText(distance);
        return form.updateTr();
    }

    @Test
    public void aHandMadeRecordReadsAnEmptyOrUnreadableDistanceAsZeroAndMilesAsKm() {
        startAsAmy();
        TrainingRecord run = new TrainingRecord();
        run._workout_type = 6;
        RecordEditView form = form(run, UserProfile.UNIT_METRIC, RecordEditView.Type.NEW_USER_CREATED);
        assertEquals("", ((EditText) in(page, R.id.sport_distance_edit)).getText().toString());
        assertEquals("00:00:00", ((TextView) in(page, R.id.sport_time_txt)).getText().toString());
        // With no time picked, updateTr writes 0.
        assertEquals("no time picked: 0, which the page refuses", 0, form.updateTr()._time_interval);
        // Empty, non-numeric and negative text all give 0, and spaces around a number are trimmed:
        // " 8.5 " gives 8.5.
        assertEquals(0, typed(form, "").getDistance(), 0);
        assertEquals(0, typed(form, "abc").getDistance(), 0);
        assertEquals(0, typed(form, "-3").getDistance(), 0);
        assertEquals(8.5, typed(form, " 8.5 ").getDistance(), 1e-9);
        TrainingRecord tr = form.updateTr();
        // With nothing chosen, the shoe id is "-1", the race item "0" and the view level 0.
        assertEquals("-1", tr._shoed_id);
        assertEquals("not a race", "0", tr.raceItemId);
        assertEquals(0, tr._view_level);

        // An imperial user types miles; the record keeps km, and shows km back as miles.
        TrainingRecord known = new TrainingRecord();
        known._workout_type = 6;
        // 16.09344 km is 10 miles (16.09344 / 1.609344), shown with two decimals as "10.00"; 2850
        // s is 47 min 30 s, shown as "00:47:30".
        known._distance_km = 16.09344;
        known._time_interval = 2850;
        form = form(known, UserProfile.UNIT_IMPERIAL, RecordEditView.Type.MODIFIED);
        assertEquals("10.00", ((EditText) in(page, R.id.sport_distance_edit)).getText().toString());
        assertEquals(activity.getString(R.string.mi), ((TextView) in(page, R.id.sport_distance_unit)).getText().toString());
        assertEquals("00:47:30", ((TextView) in(page, R.id.sport_time_txt)).getText().toString());
        // 5 miles typed is stored as 5 × 1.609344 = 8.04672 km.
        assertEquals(8.04672, typed(form, "5").getDistance(), 1e-9);
        assertEquals(2850, form.updateTr()._time_interval);
    }

    @Test
    public void theSportPicksTheDistanceFieldAndARecordedWorkoutKeepsItsMeasures() {
        startAsAmy();
        TrainingRecord ride = new TrainingRecord();
        // Type 7 shows the bike field and hides the shoes; the typed 42.5 lands in _dist_bike,
        // getDistance returns it, and the unchosen bike id is "-1".
        ride._workout_type = 7;
        RecordEditView form = form(ride, UserProfile.UNIT_METRIC, RecordEditView.Type.NEW_USER_CREATED);
        assertTrue("a ride asks for the bike", visibleIn(page, R.id.sport_bike_layout));
        assertEquals(View.GONE, in(page, R.id.sport_shoes_layout).getVisibility());
        TrainingRecord tr = typed(form, "42.5");
        assertEquals(7, tr._workout_type);
        assertEquals(42.5, tr._dist_bike, 1e-9);
        assertEquals(42.5, tr.getDistance(), 1e-9);
        assertEquals("-1", tr._bike_id);

        // A workout the phone recorded: its distance and time are not typed and stay as measured.
        TrainingRecord recorded = new TrainingRecord();
        recorded._workout_type = 6;
        recorded._distance_km = 5.2;
        recorded._time_interval = 1800;
        recorded._date_time_utc = 1700000000000L;
        // For NEW_WORKOUT the distance field is hidden, and the "1" typed into it is ignored:
        // distance 5.2, time 1800 and the start time stay as given.
        form = form(recorded, UserProfile.UNIT_METRIC, RecordEditView.Type.NEW_WORKOUT);
        assertEquals(View.GONE, in(page, R.id.sport_distance_edit).getVisibility());
        tr = typed(form, "1");
        assertEquals(5.2, tr.getDistance(), 1e-9);
        assertEquals(1800, tr._time_interval);
        assertEquals(1700000000000L, tr._date_time_utc);
    }
}
