/*
 * Stores one training row through MyTracksProviderUtils, reads it back, updates it and deletes it,
 * checking the fields, the photo list, the upload flag and the linked GPS track at each step.
 * Because a single row drives the whole sequence, the order of steps matters: the update is what
 * changes needToUpload from true to false, and checking the track before the delete is what makes
 * its absence afterwards mean something.
 */
package com.miviria.challenge.contents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.miviria.challenge.datas.PhotoItem;
import com.miviria.challenge.records.RecordFixtures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The tracks provider's training rows, which adding, editing and uploading a record rest on: a row
 * comes back as it was stored, an update replaces it, a pending row is what the uploader picks, and
 * deleting a workout's row takes its GPS track along (so the app does not make it a training again).
 */
@RunWith(RobolectricTestRunner.class)
public class TracksProviderTest {

    @Test
    public void aTrainingRowRoundTrip() {
        MyTracksProviderUtils utils = MyTracksProviderUtils.Factory.get(RuntimeEnvironment.getApplication());
        // The training needs a real track row, so that the delete can be seen to remove it.
        long trackId = RecordFixtures.insertTrack(RuntimeEnvironment.getApplication(), 1_700_000_000_000L, 5, 0.001, 10_000L);

        // A new row is built with 0; after insertTraining, getId gives the stored row's id, which
        // must match getLastTrainingId.
        Training t = new Training(0);
        t.setTrackId(trackId);
        t.setDateTime(1_700_000_000_000L);
        t.setWorkoutType(6);
        t.setCondType(1);
        t.setDistance(8.25);
        t.setInterval(2850);
        t.setStatus(3);
        t.setPlace("Riverside");
        t.setDescription("Evening jog");
        t.setShoesId("1");
        t.setRaceItemId("1052");
        t.setRaceOfficialTime(2910);
        t.setViewLevel(1);
        PhotoItem photo = new PhotoItem();
        photo.urlThumbnail = "/cache/p.png";
        photo.description = "finish";
        photo.rotateValue = 90;
        ArrayList<PhotoItem> photos = new ArrayList<>();
        photos.add(photo);
        t.setPhotoItems(photos);
        utils.insertTraining(t);
        assertEquals(t.getId(), utils.getLastTrainingId());
        // The new row, with no rid, counts as waiting for upload.
        assertTrue(utils.needToUpload());

        Training back = utils.getTraining(t.getId());
        // No rid was set, and the row gives back an empty string rather than null.
        assertEquals("", back.getRid());
        assertEquals(trackId, back.getTrackId());
        assertEquals(1_700_000_000_000L, back.getDateTime());
        assertEquals(8.25, back.getDistance(), 1e-9);
        assertEquals(2850, back.getInterval());
        assertEquals(3, back.getStatus());
        assertEquals("Riverside", back.getPlace());
        assertEquals("Evening jog", back.getDescription());
        assertEquals("1052", back.getRaceItemId());
        assertEquals(2910, back.getRaceOfficialTime());
        assertEquals(1, back.getViewLevel());
        assertEquals(1, back.getPhotoItems().size());
        // The photo's _id comes back null, while its thumbnail path, description and rotation are
        // kept.
        assertNull(back.getPhotoItems().get(0)._id);
        assertEquals("/cache/p.png", back.getPhotoItems().get(0).urlThumbnail);
        assertEquals("finish", back.getPhotoItems().get(0).description);
        assertEquals(90, back.getPhotoItems().get(0).rotateValue);

        back.setRid("252");
        // After a rid, TrStatus 5 and TrGiveup 1 are set together, needToUpload turns false; this
        // test does not tell which of these values decides it.
        back.setTrStatus(5);
        back.setTrGiveup(1);
        back.setDescription("Evening jog, windy");
        utils.updateTraining(back);
        Training updated = utils.getTraining(t.getId());
        assertEquals("252", updated.getRid());
        assertEquals(5, updated.getTrStatus());
        assertEquals("Evening jog, windy", updated.getDescription());
        assertFalse("a finished row is not uploaded again", utils.needToUpload());

        // The track exists before the delete, so its absence afterwards comes from deleteTraining.
        assertNotNull(utils.getTrack(trackId));
        utils.deleteTraining(t.getId());
        assertNull(utils.getTraining(t.getId()));
        assertNull(utils.getTrack(trackId));
    }
}
