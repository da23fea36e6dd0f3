/*
 * Tests the upload of a finished GPS track. Each test writes a finished track straight into the
 * tracks provider. It then starts the app and checks that the newest training points back to that
 * track. Next it runs the upload service the app started and checks the stub server's records and
 * record_logs rows and the training's status fields. The test and the app share the stub server
 * and the provider from MyTracksProviderUtils.Factory, so every check reads the same state the app
 * writes. runUploadService can only succeed after startApp, because it waits for the service start
 * that the app queues.
 */
package com.miviria.challenge.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.location.Location;

import com.google.gson.JsonObject;
import com.miviria.challenge.contents.MyTracksProviderUtils;
import com.miviria.challenge.contents.Training;
import com.miviria.challenge.contents.TracksColumns;
import com.miviria.challenge.frgs.MainRacesFragment;
import com.miviria.challenge.services.TrainingUploadService;
import com.miviria.stub.server.J;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/**
 * The pending-upload check when the main screen resumes (MWMainActivity.checkTracks /
 * checkUploadTr): the newest finished GPS track becomes a training, and TrainingUploadService
 * (started by the app, run here as Android runs a started service) uploads it.
 */
public class PendingUploadTest extends HostTestBase {

    /** 41 points 0.0009 degrees (about 100 m) apart, 30 s apart: about 4 km in 20 minutes. */
    private static final int POINTS = 41;
    /**
     * 40 gaps of 30 s give 1 200 000 ms, which is the value written to TOTALTIME and MOVINGTIME.
     * It is also the 1200-second interval the tests expect on the training and the record.
     */
    private static final long STEP_MS = 30_000L;

    @Test
    public void aFinishedTrackIsUploadedWhenTheAppResumes() {
        loginAs("amy@example.com", "run4fun");
        // The start is three hours back, so the whole 20-minute track lies in the past.
        long start = System.currentTimeMillis() - 3 * 3600_000L;
        // A record-log time of 0 leaves CKTIMESTAMP at 0, unlike the second test, which stamps it
        // with the start time.
        long trackId = finishedTrack(start, 0L);
        // The count is taken before the app runs, so the later check proves exactly one record was
        // added, whatever the server was seeded with.
        int before = amysRecords().size();

        startApp();
        waitForScreen(MainRacesFragment.class);
        // The newest training id is read only after the main screen is up, so the conversion the
        // test expects has already happened.
        Training training = provider().getTraining(provider().getLastTrainingId());
        assertNotNull("the track became a training", training);
        assertEquals(trackId, training.getTrackId());
        assertEquals(start, training.getDateTime());
        // The expected interval is 1200 because 40 steps of 30 s make 1200 s.
        assertEquals(1200, training.getInterval());

        runUploadService();
        // Waits until the training's status reaches 5, the value this test treats as a confirmed
        // upload.
        waitFor("the upload confirmed", () -> provider().getTraining(training.getId()).getTrStatus() == 5);
        List<JsonObject> records = amysRecords();
        assertEquals(before + 1, records.size());
        // Takes the last of Amy's records as the one just added, relying on the order the server
        // lists them in.
        JsonObject record = records.get(records.size() - 1);
        assertEquals(start, J.l(record, "date_time_utc"));
        assertEquals(6, J.i(record, "workout_type"));
        assertEquals(1200, J.l(record, "time_interval"));
        // 40 steps of 0.0009° of latitude are about 100 m each, so about 4.0 km, checked within
        // 0.05.
        assertEquals(4.0, J.d(record, "distance"), 0.05);
        // The server's track holds one entry for each of the 41 inserted locations.
        assertEquals(POINTS, J.a(record, "track").size());
        Training done = provider().getTraining(training.getId());
        // The training keeps the server record's id as its rid.
        assertEquals(J.s(record, "id"), done.getRid());
        // The record log is looked up by the training's time stamp, written as a string, which
        // ties the log to this upload.
        JsonObject log = server().find("record_logs", "time_stamp", String.valueOf(done.getTrTimeStamp()));
        assertEquals("confirmed", J.s(log, "state"));
        assertFalse(provider().needToUpload());
    }

    @Test
    public void aTrackRecordedOnlineIsUploadedUnderTheRecordLogMadeAtItsStart() {
        loginAs("amy@example.com", "run4fun");
        long start = System.currentTimeMillis() - 2 * 3600_000L;
        // At the start the recorder logged the record with the server and stamped the track.
        server().insert("record_logs", J.obj("uid", 1, "time_stamp", String.valueOf(start), "state", "created"));
        // Passing the start time as the record-log time makes the track's CKTIMESTAMP equal the
        // seeded log's time_stamp.
        finishedTrack(start, start);
        int before = amysRecords().size();

        startApp();
        runUploadService();
        waitFor("the record on the server", () -> amysRecords().size() == before + 1);
        waitFor("the log confirmed", () -> "confirmed".equals(
                J.s(server().find("record_logs", "time_stamp", String.valueOf(start)), "state")));
        // The new record's time_stamp equals the seeded log's, so the upload used that log instead
        // of making a new one.
        assertEquals(String.valueOf(start), J.s(amysRecords().get(before), "time_stamp"));
        waitFor("nothing left to upload", () -> !provider().needToUpload());
    }

    @Test
    public void onlyANewTrackWithADistanceBecomesATrainingAndAKnownRecordIsNotSentTwice() {
        loginAs("amy@example.com", "run4fun");
        long start = System.currentTimeMillis() - 5 * 3600_000L;
        // The server already has this workout (uploaded from another phone).
        server().insert("records", J.obj("uid", 1, "workout_type", 6, "date_time_utc", start,
                "time_interval", 1200, "distance", 4.0));
        finishedTrack(start, 0L);
        int before = amysRecords().size();

        startApp();
        Training training = provider().getTraining(provider().getLastTrainingId());
        runUploadService();
        // Waits until the training's give-up field reaches 2, which this test treats as the upload
        // being abandoned. The record count must not change.
        waitFor("the upload given up", () -> provider().getTraining(training.getId()).getTrGiveup() == 2);
        assertEquals(before, amysRecords().size());
        assertEquals("given_up", J.s(server().find("record_logs", "time_stamp",
                String.valueOf(provider().getTraining(training.getId()).getTrTimeStamp())), "state"));

        // Resuming again converts nothing more and starts no upload.
        controller.pause().resume();
        settle();
        assertEquals(training.getId(), provider().getLastTrainingId());
        // nextUploadStart removes every queued service start, so null means no upload service was
        // started by this resume.
        assertNull(nextUploadStart());

        // A track of a few metres is no workout.
        standingTrack(System.currentTimeMillis() - 600_000L);
        controller.pause().resume();
        settle();
        assertEquals(training.getId(), provider().getLastTrainingId());
        assertNull(nextUploadStart());
    }

    @Test
    public void anUploadThatCannotReachTheServerWaitsForTheNextResume() {
        loginAs("amy@example.com", "run4fun");
        long start = System.currentTimeMillis() - 4 * 3600_000L;
        finishedTrack(start, 0L);
        int before = amysRecords().size();

        // The server setting is saved so the real stub server can be restored for the retry.
        String server = System.getProperty("mw.server");
        // The setting is pointed at local port 9 before the app starts, so the first upload cannot
        // reach the stub server.
        System.setProperty("mw.server", "http://127.0.0.1:9");
        startApp();
        Training training = provider().getTraining(provider().getLastTrainingId());
        runUploadService();
        waitFor("the failure counted", () -> provider().getTraining(training.getId()).getFailedUpNum() == 1);
        // The training is still pending, and its status stays 0.
        assertTrue(provider().needToUpload());
        assertEquals(0, provider().getTraining(training.getId()).getTrStatus());

        // The service waits a minute after a failed try (the clock of the failure is moved back
        // by that minute); then the next resume sends it.
        System.setProperty("mw.server", server);
        Training failed = provider().getTraining(training.getId());
        // Moves the failure time back 61 s, past the one-minute wait, so the next try is due at
        // once.
        failed.setUpTime(failed.getUpTime() - 61_000L);
        provider().updateTraining(failed);
        // The next resume starts the upload service again; runUploadService then runs it.
        controller.pause().resume();
        runUploadService();
        waitFor("the upload confirmed", () -> provider().getTraining(training.getId()).getTrStatus() == 5);
        assertEquals(before + 1, amysRecords().size());
    }

    /**
     * Fetches the provider from the factory on every call, over the application context.
     */
    private static MyTracksProviderUtils provider() {
        return MyTracksProviderUtils.Factory.get(app());
    }

    /**
     * Collects the server's records whose uid equals "1", the uid the tests' login yields, keeping
     * the server's order.
     */
    private static List<JsonObject> amysRecords() {
        List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonObject r : server().all("records")) {
            if (J.is(r, "uid", "1")) {
                out.add(r);
            }
        }
        return out;
    }

    private static Intent nextUploadStart() {
        Intent next;
        // getNextStartedService removes each intent it returns. Service starts that are not
        // uploads are dropped along the way, so a later call never sees them.
        while ((next = shadowOf(app()).getNextStartedService()) != null) {
            if (next.getComponent() != null
                    && next.getComponent().getClassName().equals(TrainingUploadService.class.getName())) {
                return next;
            }
        }
        return null;
    }

    /** Android runs the service the app started. */
    private static void runUploadService() {
        waitFor("the app starting the upload service", () -> {
            // Peeks rather than pops, so the upload intent stays queued until the loop below takes
            // it.
            Intent start = shadowOf(app()).peekNextStartedService();
            if (start == null) {
                return false;
            }
            if (!TrainingUploadService.class.getName().equals(start.getComponent() == null ? null
                    : start.getComponent().getClassName())) {
                // Other service starts are removed so the next poll can see the intent behind
                // them.
                shadowOf(app()).getNextStartedService();
                return false;
            }
            return true;
        });
        Intent start = shadowOf(app()).getNextStartedService();
        // create followed by startCommand(0, 1) runs onCreate and then onStartCommand with start
        // id 1, as Android does for a started service.
        Robolectric.buildService(TrainingUploadService.class, start).create().startCommand(0, 1);
    }

    /** A finished GPS track as the recorder leaves it in the tracks provider; returns its id. */
    private static long finishedTrack(long start, long recordLogTime) {
        return track(start, 0.0009, recordLogTime);
    }

    private static long standingTrack(long start) {
        return track(start, 0.00000001, 0L);
    }

    /**
     * The track row is inserted first to get the id that each point needs. After the points, the
     * same row is updated with totals and point ids that are only known then.
     */
    private static long track(long start, double dLat, long recordLogTime) {
        ContentValues row = new ContentValues();
        row.put(TracksColumns.NAME, "run");
        row.put(TracksColumns.STARTTIME, start);
        row.put(TracksColumns.CKTIMESTAMP, 0L);
        long trackId = Long.parseLong(app().getContentResolver().insert(TracksColumns.CONTENT_URI, row)
                .getLastPathSegment());
        // -1 marks "no point yet", so the first inserted point's id becomes STARTID.
        long first = -1;
        long last = -1;
        double total = 0;
        // distanceBetween writes the distance in metres into d[0].
        float[] d = new float[1];
        for (int i = 0; i < POINTS; i++) {
            Location loc = new Location("gps");
            // Only latitude changes, so each step runs due north along one meridian.
            loc.setLatitude(25.03 + i * dLat);
            loc.setLongitude(121.56);
            loc.setAltitude(12);
            loc.setTime(start + i * STEP_MS);
            loc.setAccuracy(5);
            loc.setSpeed(3.3f);
            long id = Long.parseLong(provider().insertTrackPoint(loc, trackId, 0, 0, false).getLastPathSegment());
            if (first < 0) {
                first = id;
            }
            last = id;
            // The distance is summed from the second point on, from the previous point to this
            // one. For example, 40 gaps of about 100 m give about 4000 m.
            if (i > 0) {
                Location.distanceBetween(25.03 + (i - 1) * dLat, 121.56, 25.03 + i * dLat, 121.56, d);
                total += d[0];
            }
        }
        ContentValues totals = new ContentValues();
        // The stop time is the start plus 40 × 30 s, which is start + 1 200 000 ms.
        totals.put(TracksColumns.STOPTIME, start + (POINTS - 1) * STEP_MS);
        totals.put(TracksColumns.STARTID, first);
        totals.put(TracksColumns.STOPID, last);
        totals.put(TracksColumns.NUMPOINTS, POINTS);
        totals.put(TracksColumns.TOTALDISTANCE, total);
        totals.put(TracksColumns.TOTALTIME, (POINTS - 1) * STEP_MS);
        totals.put(TracksColumns.MOVINGTIME, (POINTS - 1) * STEP_MS);
        // The record-log time is set here, replacing the 0 written when the row was inserted.
        totals.put(TracksColumns.CKTIMESTAMP, recordLogTime);
        app().getContentResolver().update(TracksColumns.CONTENT_URI, totals, TracksColumns._ID + "=?",
                new String[]{String.valueOf(trackId)});
        return trackId;
    }
}
