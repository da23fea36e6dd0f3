/*
 * Writes a stored training's GPS track out as GPX and checks the file point by point, and checks
 * that a watch binary file holding only a pause record gives no GPX. The first test builds the
 * track through RecordFixtures and MyTracksProviderUtils, adds a point after a pause, makes that
 * point the track's stop id and links a training to the track. It then hands the training to a
 * writer from TrackWriterFactory, and a regex walks the trkpt elements in file order. The second
 * test lays out a byte array by MwBinReader's offsets.
 */
package com.miviria.challenge.contents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.location.Location;

import com.miviria.challenge.datas.converts.MwBinReader;
import com.miviria.challenge.datas.converts.TrackWriter;
import com.miviria.challenge.datas.converts.TrackWriterFactory;
import com.miviria.challenge.records.RecordFixtures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TrackWriter's GPX file of a training's track: every recorded point in order with its position,
 * elevation and UTC time, a new segment after a break, the file named after the track inside a
 * given folder.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackWriterTest {

    @Test
    public void writesTheTracksPointsAsGpx() throws Exception {
        MyTracksProviderUtils utils = MyTracksProviderUtils.Factory.get(RuntimeEnvironment.getApplication());
        long start = 1_700_000_000_000L;
        // Going by the expected points below, the fixture's four points start at this time and
        // step 0.001 degree of latitude, one metre of elevation and 10 seconds from one point to
        // the next.
        long trackId = RecordFixtures.insertTrack(RuntimeEnvironment.getApplication(), start, 4, 0.001, 10_000L);
        // A pause: the recorder starts a new segment.
        Location resumed = new Location("gps");
        resumed.setLatitude(25.035);
        resumed.setLongitude(121.561);
        resumed.setAltitude(12);
        resumed.setTime(start + 60_000L);
        // The new point's id is the last segment of the returned URI; it is stored as the track's
        // STOPID, and the test expects this point as the fifth and last one in the file.
        long last = Long.parseLong(utils.insertTrackPoint(resumed, trackId, 0, 0, true).getLastPathSegment());
        ContentValues stop = new ContentValues();
        stop.put(TracksColumns.STOPID, last);
        RuntimeEnvironment.getApplication().getContentResolver().update(TracksColumns.CONTENT_URI, stop,
                TracksColumns._ID + "=?", new String[]{String.valueOf(trackId)});

        // The writer starts from the training, which leads it to the track through trackId.
        Training training = new Training(0);
        training.setTrackId(trackId);
        training.setWorkoutType(6);
        training.setDistance(0.3);
        utils.insertTraining(training);

        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gpx");
        dir.mkdirs();
        TrackWriter writer = TrackWriterFactory.newWriter(RuntimeEnvironment.getApplication(), utils, training,
                TrackWriterFactory.TrackFileFormat.GPX, dir.getPath());
        writer.writeTrack();
        assertTrue(writer.wasSuccess());

        // The file is expected under the folder passed to the factory, with the name run.gpx.
        File file = new File(dir, "run.gpx");
        assertTrue(file.isFile());
        String gpx = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(gpx, gpx.trim().endsWith("</gpx>"));
        // Two segment openings: one for the four fixture points and one starting at the point
        // after the pause.
        assertEquals(2, count(gpx, "<trkseg>"));
        // The lazy span stops at the first time element after each point's elevation, so every
        // match stays inside one point, and successive find calls move through the points in
        // order.
        Matcher pt = Pattern.compile("<trkpt lat=\"([-0-9.]+)\" lon=\"([-0-9.]+)\">\\s*<ele>([-0-9.]+)</ele>"
                + "[\\s\\S]*?<time>([^<]+)</time>").matcher(gpx);
        // The last point comes 30 seconds after the fourth one and sits lower than it. Times are
        // matched by prefix, so whatever the writer appends after the seconds is accepted.
        String[][] expected = {
                {"25.03", "121.56", "10.0", "2023-11-14T22:13:20"},
                {"25.031", "121.56", "11.0", "2023-11-14T22:13:30"},
                {"25.032", "121.56", "12.0", "2023-11-14T22:13:40"},
                {"25.033", "121.56", "13.0", "2023-11-14T22:13:50"},
                {"25.035", "121.561", "12.0", "2023-11-14T22:14:20"}};
        for (String[] e : expected) {
            assertTrue("point " + e[0], pt.find());
            // Coordinates are compared as numbers within 1e-6, so a form such as 25.030000 still
            // matches 25.03. Elevation is compared as text, so it must print with exactly one
            // decimal, as in 10.0.
            assertEquals(Double.parseDouble(e[0]), Double.parseDouble(pt.group(1)), 1e-6);
            assertEquals(Double.parseDouble(e[1]), Double.parseDouble(pt.group(2)), 1e-6);
            assertEquals(e[2], pt.group(3));
            assertTrue(pt.group(4), pt.group(4).startsWith(e[3]));
        }
        // A sixth match would mean the writer wrote a point that was not recorded.
        assertTrue("no further points", !pt.find());
    }

    private static int count(String text, String what) {
        int n = 0;
        // The search resumes one character after each hit, so overlapping hits would be counted; a
        // tag like <trkseg> cannot overlap itself.
        for (int i = text.indexOf(what); i >= 0; i = text.indexOf(what, i + 1)) n++;
        return n;
    }

    @Test
    public void aWatchFileWithOneKeptRecordGivesNoGpx() throws Exception {
        // Header and five summaries (the first one used), then a single pause record.
        byte[] bin = new byte[MwBinReader.MW_DATA_SYNC_ADDR + MwBinReader.MW_SAVING_LOG_PAUSE_SIZE];
        bin[MwBinReader.MW_HEADER_SIZE] = 1;
        // The only record after the summaries is a pause, so there is no point to write.
        bin[MwBinReader.MW_DATA_SYNC_ADDR] = MwBinReader.MW_TYPE_LOG_PAUSE;
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "watch.bin");
        Files.write(file.toPath(), bin);
        MwBinReader reader = new MwBinReader();
        // readFile reports false for this file, and writeGPx afterwards also returns false.
        assertFalse("read", reader.readFile(file.getPath()));
        assertFalse(reader.writeGPx(new File(file.getParentFile(), "watch.gpx").getPath()));
    }
}
