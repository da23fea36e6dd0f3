package com.miviria.challenge.contents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.miviria.challenge.frgs.utils.TrUploaderTask;
import com.miviria.challenge.records.RecordTestBase;
import com.miviria.stub.server.J;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The upload service's rules for a stored training that does not go up at once (a successful
 * upload is the path of the add, edit and upload-event job tests): the server already has it,
 * the server refuses the request, or the row lacks a date or a time.
 */
public class UploadServiceTest extends RecordTestBase {

    private MyTracksProviderUtils utils;

    private Training pending(long dateMs, long seconds) {
        utils = MyTracksProviderUtils.Factory.get(RuntimeEnvironment.getApplication());
        Training t = new Training(0);
        t.setDateTime(dateMs);
        t.setWorkoutType(6);
        t.setDistance(10.2);
        t.setInterval(seconds);
        utils.insertTraining(t);
        return t;
    }

    private void upload() {
        new TrUploaderTask(RuntimeEnvironment.getApplication(), "test").execute();
        runUploadService();
    }

    @Test
    public void aTrainingTheServerAlreadyHasIsGivenUp() {
        loginAs("amy@example.com", "run4fun");
        // Same start as Amy's record 201.
        Training t = pending(J.l(server().find("records", "201"), "date_time_utc"), 3300);
        int records = server().all("records").size();
        upload();

        Training after = utils.getTraining(t.getId());
        assertEquals(2, after.getTrGiveup());
        assertEquals("", after.getRid());
        assertTrue(scripts().contains("giveupRecordLog.php"));
        assertEquals(records, server().all("records").size());
        assertFalse(utils.needToUpload());
    }

    @Test
    public void aRefusedUploadIsCountedOnceADayAndKeptForLater() {
        loginAs("amy@example.com", "run4fun");
        Training t = pending(System.currentTimeMillis() - 7200_000L, 3000);
        server().expireSessions("1");
        upload();

        Training after = utils.getTraining(t.getId());
        assertEquals(1, after.getFailedUpNum());
        assertTrue(after.getUpTime() > 0);
        assertEquals(0, after.getTrStatus());
        assertEquals(0, after.getTrGiveup());
        assertTrue(utils.needToUpload());

        // A second refusal the same day is not counted again.
        upload();
        assertEquals(1, utils.getTraining(t.getId()).getFailedUpNum());
        assertTrue(utils.needToUpload());
    }

    @Test
    public void aTrainingWithoutADateOrATimeIsGivenUpWithoutAsking() {
        loginAs("amy@example.com", "run4fun");
        Training noTime = pending(System.currentTimeMillis() - 7200_000L, 0);
        Training noDate = pending(0, 3000);
        upload();

        assertEquals(1, utils.getTraining(noTime.getId()).getTrGiveup());
        assertEquals(1, utils.getTraining(noDate.getId()).getTrGiveup());
        assertFalse(scripts().contains("createRecordLog.php"));
        assertFalse(utils.needToUpload());
    }
}
