/*
 * Checks how TrainingRecord turns server JSON into the record, wall, id-list and route data. It
 * uses one shared answer of four entries, parsed again in each test so that changes made by one
 * test do not carry into another. The first test covers distances, times, owner, upload type and
 * privacy. The second changes the parsed ride's photos, comments and likes in sequence and checks
 * the counts after each step. The third covers wall entries, the id/date list and how a route's
 * bounds and marker are filled in when the answer lacks them.
 */
package com.miviria.challenge.datas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;

/**
 * The training-record rules the record screens rest on: units and the distance of each sport,
 * privacy levels, upload types, photos, likes and comments as the list keeps them, wall entries,
 * record id lists and routes.
 */
public class RecordRulesTest extends RulesTestBase {

    /**
     * Four entries: a ride, a swim, a race run, and an entry with no id that the parser must drop.
     * The ride carries two kept photos and one photo without a url, two like users and two
     * comments against a comment count of five.
     */
    private static final String RECORDS = "{\"error_type\":0,\"records\":["
            // a ride: distance in km, time in s, date in ms
            + "{\"id\":\"203\",\"workout_type\":7,\"distance\":\"42.5\",\"time_interval\":5400,"
            + "\"date_time_utc\":1700000000000,\"create_time\":1700003600,\"view_level\":1,\"upload_type\":\"2\","
            + "\"owner\":{\"uid\":\"1\",\"name\":\"Amy Chen\",\"is_followed\":true},"
            + "\"photos\":[{\"id\":\"p1\",\"url\":\"http://127.0.0.1/img/p1.png\",\"width\":800,\"height\":600},"
            + "{\"id\":\"p2\",\"thumb_url\":\"no url: skipped\"},{\"id\":\"p3\",\"url\":\"http://127.0.0.1/img/p3.png\"}],"
            + "\"like_cnt\":2,\"is_liked\":0,\"like_users\":[{\"uid\":\"3\",\"name\":\"Cara Wu\"},{\"uid\":\"2\",\"name\":\"Ben Lin\"}],"
            + "\"comment_cnt\":5,\"comments\":[{\"comment_id\":7,\"uid\":\"3\",\"name\":\"Cara Wu\",\"comment\":\"Nice!\",\"create_time\":1700004000},"
            + "{\"comment_id\":8,\"uid\":\"2\",\"name\":\"Ben Lin\",\"comment\":\"\",\"photo\":\"http://127.0.0.1/img/c8.png\"}]},"
            // a swim and a run
            + "{\"id\":\"205\",\"workout_type\":8,\"distance\":1.5,\"time_interval\":2400,\"view_level\":4,\"upload_type\":\"18\"},"
            + "{\"id\":\"206\",\"workout_type\":2,\"distance\":21.0975,\"time_interval\":6300,\"is_race\":1,\"race_id\":\"105\","
            + "\"race_item_id\":\"1051\",\"race_official_time\":6290,\"rating_score\":4,"
            + "\"is_multi_sport\":0,\"ana\":{\"lap_time_km\":[300,295],\"start_point\":[25.03,121.56]}},"
            + "{\"workout_type\":6,\"distance\":5}]}";

    @Test
    public void aRecordListKeepsEachSportsDistanceUnitsPrivacyAndUploadType() {
        // getInstances returns only the entries that have an id, so three of the four remain, in
        // answer order.
        ArrayList<TrainingRecord> records = TrainingRecord.getInstances(RECORDS);
        assertEquals("the entry without an id is skipped", 3, records.size());

        TrainingRecord ride = records.get(0);
        assertEquals(42.5, ride.getDistance(), 1e-9);
        // Each record also keeps its distance in a per-sport field: the workout_type 7 entry fills
        // only _dist_bike and the workout_type 8 entry fills only _dist_swim, while getDistance
        // returns the raw value for all three.
        assertEquals("a ride's distance is the bike distance", 42.5, ride._dist_bike, 1e-9);
        assertEquals(0, ride._dist_swim, 1e-9);
        assertEquals(5400, ride._time_interval);
        // Both times are kept as the server sends them, so date_time_utc is a long in milliseconds
        // and create_time is a long in seconds; code that shows them must scale each one
        // differently.
        assertEquals("date_time_utc stays in ms", 1700000000000L, ride._date_time_utc);
        assertEquals("create_time stays in s", 1700003600L, ride._create_time);
        assertEquals(1, ride._owner.id);
        assertTrue(ride._owner.is_followed);
        assertEquals(2, ride.getUploadType());
        // The enum constant serves only as a holder here: setValue loads the record's upload type,
        // and isManual and getString then answer for that value. Upload type "2" is manual on
        // Android, and "18" for the swim is a watch upload and not manual.
        TrainingRecord.UploadType type = TrainingRecord.UploadType.ANDROID_MANUAL;
        type.setValue(ride.getUploadType());
        assertTrue(type.isManual());
        assertEquals("Android", type.getString());
        // getPrivacyIndex turns a stored view_level into a spinner position: level 1 gives 1
        // (friends only), level 4 gives 2 (private), and a record with no view_level gives 0
        // (public).
        assertEquals("friends only", 1, TrainingRecord.getPrivacyIndex(ride._view_level));

        TrainingRecord swim = records.get(1);
        assertEquals(1.5, swim.getDistance(), 1e-9);
        assertEquals(1.5, swim._dist_swim, 1e-9);
        assertEquals(0, swim._dist_bike, 1e-9);
        type.setValue(swim.getUploadType());
        assertFalse(type.isManual());
        assertEquals("Watch", type.getString());
        assertEquals("private", 2, TrainingRecord.getPrivacyIndex(swim._view_level));

        TrainingRecord race = records.get(2);
        assertEquals(21.0975, race.getDistance(), 1e-9);
        assertEquals(0, race._dist_bike, 1e-9);
        assertTrue(race._is_race);
        assertEquals(105L, race.getRaceId());
        assertEquals("1051", race.raceItemId);
        assertEquals(6290L, race.raceOfficialTime);
        assertEquals(4, race.getRatingScore());
        assertEquals("public", 0, TrainingRecord.getPrivacyIndex(race._view_level));
        assertTrue(race._ana.hasStartPoint());
        assertEquals(2, race._ana.lap_time_km.length);
        // _ana is null unless the answer has an "ana" object, so screens must null-check it before
        // drawing a map.
        assertNull("no analysis: no map", ride._ana);

        // The privacy spinner: public, friends only, private; positions outside it are public.
        assertEquals(0, TrainingRecord.getPrivacyType(0));
        assertEquals(1, TrainingRecord.getPrivacyType(1));
        // getPrivacyType is the reverse mapping: positions 0, 1 and 2 give levels 0, 1 and 4, and
        // the out-of-range position 7 falls back to 0. The reverse lookup likewise maps the
        // unknown level 3 to public.
        assertEquals(4, TrainingRecord.getPrivacyType(2));
        assertEquals(0, TrainingRecord.getPrivacyType(7));
        assertEquals(0, TrainingRecord.getPrivacyIndex(3));
        // A record built with no JSON reports upload type 0.
        assertEquals(0, new TrainingRecord().getUploadType());
    }

    @Test
    public void photosLikesAndCommentsAsTheRecordKeepsThem() {
        TrainingRecord ride = TrainingRecord.getInstances(RECORDS).get(0);
        // photoNum counts only photos that have a "url", so p2 (thumb_url only) is dropped and p3
        // moves up to list position 1.
        assertEquals("a photo without a url is skipped", 2, ride.photoNum());
        assertEquals("p3", ride._photos.get(1)._id);
        // _idx is the photo's position among the kept photos, not in the raw array: p3 was third
        // in the answer but gets 1.
        assertEquals(1, ride._photos.get(1)._idx);

        // Two comments came with the record, the server counts five.
        assertEquals(5, ride._comment_cnt);
        // _comments holds only the comments that came with the record, while _comment_cnt keeps
        // the server's total; the two need not match.
        assertEquals(2, ride._comments.size());
        assertEquals("Nice!", ride._comments.get(0).comment);
        assertNull("a text comment has no photo", ride._comments.get(0).photo);
        assertEquals("http://127.0.0.1/img/c8.png", ride._comments.get(1).photo);
        TrainingRecord.Comment mine = TrainingRecord.commentHandle("{\"comments\":[{\"comment_id\":9,"
                + "\"uid\":1,\"name\":\"Amy Chen\",\"comment\":\"Thanks!\",\"create_time\":1700005000}]}").get(0);
        // addCommentByOwner appends the comment at the end and raises the count from five to six,
        // although the list itself only grows from two to three.
        ride.addCommentByOwner(mine);
        assertEquals(6, ride._comment_cnt);
        assertEquals("Thanks!", ride._comments.get(2).comment);

        // Amy likes it: she goes first and the count rises; taking it back restores the list.
        assertEquals("Cara Wu", ride.getLikeUsers().get(0).getName().toString());
        // addLikeToFront puts the liker at position 0 and raises the count from 2 to 3.
        ride.addLikeToFront(1, "Amy Chen", null);
        assertEquals(3, ride.get_like_cnt());
        assertEquals("Amy Chen", ride.getLikeUsers().get(0).getName().toString());
        // removeLike finds the user by uid, drops them and lowers the count, so Cara is first
        // again.
        ride.removeLike(1);
        assertEquals(2, ride.get_like_cnt());
        assertEquals(2, ride.getLikeUsers().size());
        assertEquals("Cara Wu", ride.getLikeUsers().get(0).getName().toString());
        ride.removeLike(3);
        ride.removeLike(2);
        // Removing uids 3 and 2 takes the count from 2 to 0. The third call removes a uid that is
        // no longer listed, and the count must stay at 0 rather than reach -1.
        ride.removeLike(2);
        assertEquals("the count never goes below 0", 0, ride.get_like_cnt());
        assertTrue(ride.getLikeUsers().isEmpty());
    }

    @Test
    public void wallEntriesIdListsAndRoutes() {
        // Three wall entries: a share (record_type 3), an event (record_type 2 with event_type
        // 6001), and a plain record that has no record_type.
        ArrayList<TrainingRecord> wall = TrainingRecord.getInstancesForWall("{\"records\":["
                + "{\"id\":\"80001\",\"record_type\":3,\"event\":{\"timelineId\":\"80001\",\"text\":\"Race day!\"}},"
                + "{\"id\":\"50001\",\"record_type\":2,\"event_type\":6001,\"event\":{\"timelineId\":\"50001\",\"rid\":\"201\"}},"
                + "{\"id\":\"201\",\"workout_type\":6,\"distance\":10.2}]}");
        assertEquals(3, wall.size());
        assertEquals("a share", 3, wall.get(0).recordType);
        assertEquals("Race day!", wall.get(0).eventJson.optString("text"));
        assertEquals(6001, wall.get(1).eventType);
        assertEquals("201", wall.get(1).eventJson.optString("rid"));
        // A wall entry without a record_type is read as type 1, a plain training record; the event
        // object is kept whole in eventJson for the wall rows to read.
        assertEquals("a plain record", 1, wall.get(2).recordType);

        // The middle entry has no id and is skipped. The third has a numeric id, which is stored
        // as the text "202".
        ArrayList<TrainingRecord.TrainingRecordIDDate> ids = TrainingRecord.getIDDateList(
                "{\"rids\":[{\"id\":\"201\",\"date\":\"1700003600\"},{\"date\":1},{\"id\":202,\"date\":1699000000}]}");
        assertEquals(2, ids.size());
        assertEquals("201", ids.get(0)._id);
        // The date is read in seconds, whether it arrives as a string or as a number.
        assertEquals("dates in seconds, text or number", 1700003600L, ids.get(0)._date);
        assertEquals("202", ids.get(1)._id);

        // A route without bounds gets them from its points; the marker falls back to the start.
        TrainingRecord.Map map = TrainingRecord.Map.getInstance("{\"record_id\":201,\"type\":0,"
                + "\"coordinates\":[[25.03,121.56],[25.05,121.50],\"bad\",[25.01,121.58]],\"ets\":[0,300],\"avg_speed\":10.5}");
        // The "bad" element is not a coordinate pair, so it is dropped and three points remain.
        assertEquals(3, map._coordinates.size());
        // _ets is padded to the number of kept points: two values were given for three points, so
        // the third slot is 0.
        assertEquals(3, map._ets.length);
        assertEquals(300, map._ets[1]);
        assertEquals(0, map._ets[2]);
        // With no "bounds", the box comes from the points: the south-west corner takes the
        // smallest latitude (25.01) and smallest longitude (121.50), and the north-east corner
        // takes the largest of each (25.05 and 121.58).
        assertEquals(25.01, map._bounds[0].latitude, 1e-9);
        assertEquals(121.50, map._bounds[0].longitude, 1e-9);
        assertEquals(25.05, map._bounds[1].latitude, 1e-9);
        assertEquals(121.58, map._bounds[1].longitude, 1e-9);
        // Without a "marker", the marker is the first kept point, 25.03.
        assertEquals(25.03, map.getLatLngMarker().latitude, 1e-9);
        // When "bounds" and "marker" are given, they are used as sent: the north-east latitude is
        // 9 and the marker latitude is 5, regardless of the points.
        TrainingRecord.Map given = TrainingRecord.Map.getInstance("{\"coordinates\":[[1,2],[3,4]],"
                + "\"bounds\":[[0,0],[9,9]],\"marker\":[5,6]}");
        assertEquals(9, given._bounds[1].latitude, 1e-9);
        assertEquals(5, given.getLatLngMarker().latitude, 1e-9);
    }
}
