/*
 * Tests entering a result for a past race, then follows the app through the rating screen or home
 * and on to the background upload. openResultForm reaches the form through the race page's status
 * button, and dialog fetches a showing dialog by its tag. addInline creates shoes or a bike from
 * the spinner's last entry. runUploadService picks out the TrainingUploadService intent the app
 * asked for and runs that service by hand with Robolectric, after which resultOf reads the stored
 * record back from the server's records table. The three tests cover a timed run followed by
 * rating, a ride over a year old that goes straight home, and a distance-graded run entered in
 * miles.
 */
package com.miviria.challenge.races;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.DialogFragmentNewItem;
import com.miviria.challenge.frgs.RaceDetailFragmentNew;
import com.miviria.challenge.frgs.RaceRecordEditFragmentNew;
import com.miviria.challenge.frgs.RatingFragment;
import com.miviria.challenge.services.TrainingUploadService;
import com.miviria.challenge.views.numberPicker.NumberPicker;

import com.miviria.challenge.frgs.HomeFragment;
import com.google.gson.JsonArray;
import com.miviria.stub.server.Dates;
import com.miviria.stub.server.J;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Job: enter my result for a past race from its page: the official time or distance, new shoes or
 * a new bike added inline, stored on the phone and uploaded by TrainingUploadService, then the
 * rating screen or home.
 */
public class RaceResultTest extends RacesTestBase {

    /**
     * Starts the app itself, so callers only need to log in first. The race's status view must
     * already offer "Add a record", or the assertions fail before the click.
     */
    private RaceRecordEditFragmentNew openResultForm(String raceId) {
        startApp();
        sendCommand("{\"cmd\":\"racedetail\",\"raceid\":\"" + raceId + "\"}");
        RaceDetailFragmentNew detail = waitForScreen(RaceDetailFragmentNew.class);
        // The race info is built only after the page's data arrives, so the status view is null
        // until then.
        waitFor("the race's page", () -> detail.getView().findViewById(R.id.viewRaceInfo_status) != null);
        View add = in(detail, R.id.viewRaceInfo_status);
        assertEquals("a past race I have no result of offers to add one", View.VISIBLE, add.getVisibility());
        assertEquals("Add a record", ((TextView) in(detail, R.id.viewRaceInfo_statusText)).getText().toString());
        add.performClick();
        return waitForScreen(RaceRecordEditFragmentNew.class);
    }

    /**
     * Idling first lets a dialog that was just requested get committed. The assertion fails when
     * the tag is missing, names something other than a dialog, or the dialog is not showing. The
     * cast to T is unchecked.
     */
    private <T extends DialogFragment> T dialog(String tag) {
        idle();
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue("dialog " + tag + " showing", f instanceof DialogFragment && ((DialogFragment) f).getDialog().isShowing());
        @SuppressWarnings("unchecked") T d = (T) f;
        return d;
    }

    /** Picks "add new" (the last entry) in a shoes or bike spinner and fills the dialog it opens. */
    private void addInline(Spinner spinner, String brand, String model) {
        // The last spinner entry is "add new". Laying out lets the selection take effect and open
        // the new-item dialog.
        spinner.setSelection(spinner.getAdapter().getCount() - 1);
        layout();
        DialogFragmentNewItem add = dialog("DialogFragmentNewItem");
        ((EditText) in(add.getView(), R.id.fragShoesEditNew_brand)).setText(brand);
        ((EditText) in(add.getView(), R.id.fragShoesEditNew_model)).setText(model);
        in(add.getView(), R.id.fragShoesEditNew_complete).performClick();
        // The dialog counts as closed when it has no Dialog left or that Dialog is hidden.
        waitFor("the new item saved", () -> add.getDialog() == null || !add.getDialog().isShowing());
        idle();
    }

    /** Home shows (it may open a screen of its own on top) and the result form is gone. */
    private void waitForHome() {
        // The condition is false while the result form or a rating screen is among the fragments,
        // wherever it sits in the list. It is true only when neither is present and a HomeFragment
        // is.
        waitFor("home instead of the result form", () -> {
            boolean home = false;
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof RaceRecordEditFragmentNew || f instanceof RatingFragment) {
                    return false;
                }
                home |= f instanceof HomeFragment;
            }
            return home;
        });
    }

    /** The last start of TrainingUploadService the app asked Android for, or null. */
    private static Intent uploadStart() {
        Intent found = null;
        Intent next;
        // Drains every queued started-service intent and keeps the last one aimed at
        // TrainingUploadService. Intents for other services are dropped, so a later call only sees
        // services started after this one.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (next.getComponent() != null
                    && TrainingUploadService.class.getName().equals(next.getComponent().getClassName())) {
                found = next;
            }
        }
        return found;
    }

    /** Waits for the app to start TrainingUploadService, runs it as Android would, and waits for the upload. */
    private void runUploadService() {
        // A one-slot array lets the lambda hand the found intent out, because a lambda can only
        // capture effectively final locals.
        Intent[] started = new Intent[1];
        waitFor("the upload service started", () -> (started[0] = uploadStart()) != null);
        // Drives the service by hand through create and then startCommand with flags 0 and start
        // id 1, using the intent the app itself built.
        Robolectric.buildService(TrainingUploadService.class, started[0]).create().startCommand(0, 1);
    }

    /**
     * Records with no race_id, or with a JSON null one, are skipped before getAsInt is called on
     * them.
     */
    private static JsonObject resultOf(int uid, int raceId) {
        for (JsonObject r : server().all("records")) {
            if (r.get("uid").getAsInt() == uid && r.has("race_id") && !r.get("race_id").isJsonNull()
                    && r.get("race_id").getAsInt() == raceId) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void enterMyTimeWithNewShoesThenRateTheRaceAndTheResultIsUploaded() {
        loginAs("amy@example.com", "run4fun");
        // Race 110 is a run, so the form shows a shoes picker and a time field, and the place is
        // prefilled.
        RaceRecordEditFragmentNew form = openResultForm("110");
        assertEquals(View.VISIBLE, in(form, R.id.sport_shoes_layout).getVisibility());
        assertEquals(View.VISIBLE, in(form, R.id.raceGrade_gradeTimeLayout).getVisibility());
        assertEquals("Boston Common", ((EditText) in(form, R.id.sport_place_edit)).getText().toString());

        // Pressing OK with no time opens a refusal dialog under the form's TAG. Dismissing it
        // makes the form usable again.
        in(form, R.id.recordEditFrag_ok).performClick();
        dialog(RaceRecordEditFragmentNew.TAG).dismiss();   // no time: refused
        idle();

        in(form, R.id.raceGrade_gradeTime).performClick();
        DialogFragment time = dialog("simple_dlg_tag");
        ((NumberPicker) in(time.getView(), R.id.hour_picker)).setValue(0);
        ((NumberPicker) in(time.getView(), R.id.min_picker)).setValue(48);
        ((NumberPicker) in(time.getView(), R.id.sec_picker)).setValue(30);
        in(time.getView(), R.id.simpleDlg_ok).performClick();
        idle();
        // The picker's 0 h 48 min 30 s is shown in the form as 00:48:30.
        assertEquals("00:48:30", ((TextView) in(form, R.id.raceGrade_gradeTime)).getText().toString());

        Spinner shoes = in(form, R.id.sport_shoes_spinner);
        addInline(shoes, "Swift", "Tempo 4");
        // The new shoes are looked up on the server by model name, and their id is later compared
        // with the uploaded record's shoes_id.
        waitFor("the new shoes on the server", () -> server().find("shoes", "model_name", "Tempo 4") != null);
        String shoesId = server().find("shoes", "model_name", "Tempo 4").get("id").getAsString();
        // After the inline add, the new shoes are the selected entry, at position 1.
        assertEquals(1, shoes.getSelectedItemPosition());
        ((EditText) in(form, R.id.sport_desc_edit)).setText("Windy but fast.");

        in(form, R.id.recordEditFrag_ok).performClick();
        // Not rated yet and within a year: the rating screen comes first.
        RatingFragment rating = waitForScreen(RatingFragment.class);
        in(rating, R.id.ratingFrag_veryGood).performClick();
        ((EditText) in(rating, R.id.ratingFrag_desc)).setText("Great spring race.");
        in(rating, R.id.ratingFrag_finish).performClick();
        waitFor("the rating stored", () -> server().find("race_ratings", "race_id", 110) != null);
        assertEquals("Great spring race.", server().find("race_ratings", "race_id", 110).get("comment").getAsString());
        // Finishing the rating finishes this activity and asks Android to start another one.
        assertTrue("the app restarts on its main screen", activity.isFinishing()
                && shadowOf(activity).getNextStartedActivity() != null);
        // The result reaches the server only once the upload service has been run here.
        runUploadService();
        waitFor("my result on the server", () -> resultOf(1, 110) != null);
        JsonObject result = resultOf(1, 110);
        // 48 * 60 + 30 = 2910 seconds, taken from the picker values.
        assertEquals(2910, result.get("race_official_time").getAsLong());
        assertEquals(1101, result.get("race_item_id").getAsInt());
        assertEquals(shoesId, result.get("shoes_id").getAsString());
        assertEquals("Windy but fast.", result.get("description").getAsString());
        assertEquals("Boston Common", result.get("place").getAsString());
    }

    @Test
    public void aRideOverAYearAgoWithANewBikeGoesHomeAndUploads() {
        // Moves race 108 to 400 days before today plus six hours, which is past the one-year
        // window in which the rating screen is offered.
        synchronized (server()) {
            server().find("races", 108).addProperty("date", Dates.today() - 400 * 86400L + 6 * 3600L);
        }
        loginAs("amy@example.com", "run4fun");
        RaceRecordEditFragmentNew form = openResultForm("108");
        assertEquals("a ride takes a bike", View.VISIBLE, in(form, R.id.sport_bike_layout).getVisibility());
        // A ride shows the bike picker and hides the shoes picker.
        assertEquals(View.GONE, in(form, R.id.sport_shoes_layout).getVisibility());

        Spinner bikes = in(form, R.id.sport_bike_spinner);
        addInline(bikes, "Coast", "Rider 2");
        // The server stores the bike's brand and model joined together in brand_name, here "Coast
        // Rider 2".
        waitFor("the new bike on the server", () -> server().find("bikes", "brand_name", "Coast Rider 2") != null);
        String bikeId = server().find("bikes", "brand_name", "Coast Rider 2").get("id").getAsString();
        assertEquals(1, bikes.getSelectedItemPosition());

        in(form, R.id.raceGrade_gradeTime).performClick();
        DialogFragment time = dialog("simple_dlg_tag");
        ((NumberPicker) in(time.getView(), R.id.hour_picker)).setValue(3);
        ((NumberPicker) in(time.getView(), R.id.min_picker)).setValue(5);
        in(time.getView(), R.id.simpleDlg_ok).performClick();
        idle();
        in(form, R.id.recordEditFrag_ok).performClick();

        // Over a year ago: no rating asked, home at once.
        waitForHome();
        runUploadService();
        waitFor("my result on the server", () -> resultOf(1, 108) != null);
        JsonObject result = resultOf(1, 108);
        // 3 h 05 min uploads as 3 * 3600 + 5 * 60 = 11100 seconds.
        assertEquals(3 * 3600 + 5 * 60, result.get("race_official_time").getAsLong());
        assertEquals(bikeId, result.get("bike_id").getAsString());
        // No addRaceRating.php call was recorded at all.
        assertEquals(null, server().lastCall("addRaceRating.php"));
    }

    @Test
    public void anHourRunTakesADistanceInMyUnitAndARatedRaceGoesHome() {
        // Makes race 110 graded by distance over a fixed 3600 seconds, and inserts an existing
        // rating by uid 5 so that no rating screen follows.
        synchronized (server()) {
            JsonObject interval = server().find("races", 110).getAsJsonArray("items").get(0).getAsJsonObject()
                    .getAsJsonArray("intervals").get(0).getAsJsonObject();
            interval.addProperty("unit_type", 0);          // graded by distance in a set time
            interval.addProperty("workout_target", "3600");
            server().insert("race_ratings", J.obj("uid", 5, "race_id", 110, "score", 4, "comment", "Nice.",
                    "create_time", Dates.now() - 86400L, "likes", new JsonArray(), "comments", new JsonArray()));
        }
        loginAs("eve@example.com", "eve12345");   // eve uses miles
        RaceRecordEditFragmentNew form = openResultForm("110");
        assertEquals(View.VISIBLE, in(form, R.id.raceGrade_gradeDistanceLayout).getVisibility());
        assertEquals(View.GONE, in(form, R.id.raceGrade_gradeTimeLayout).getVisibility());

        ((EditText) in(form, R.id.raceGrade_gradeDistance)).setText("0");
        in(form, R.id.recordEditFrag_ok).performClick();
        dialog(RaceRecordEditFragmentNew.TAG).dismiss();
        idle();
        ((EditText) in(form, R.id.raceGrade_gradeDistance)).setText("8.5");
        in(form, R.id.recordEditFrag_ok).performClick();

        waitForHome();   // rated already: no rating screen
        runUploadService();
        waitFor("my result on the server", () -> resultOf(5, 110) != null);
        JsonObject result = resultOf(5, 110);
        // 8.5 miles is stored in kilometres: 8.5 * 1.609344 = 13.679424, checked to within 0.001.
        assertEquals(8.5 * 1.609344, result.get("distance").getAsDouble(), 0.001);
        // The official time and the interval both equal the race's 3600-second target.
        assertEquals(3600, result.get("race_official_time").getAsLong());
        assertEquals(3600, result.get("time_interval").getAsLong());
    }
}
