/*
 * Drives the race-rating screens end to end against a stub server. Each test logs in, starts the
 * app, opens a race's ratings with an mwapp "racerating" command, then checks both the list on
 * screen and the rows stored in the server's race_ratings table. openRatings waits until the list
 * reaches an expected size, and ratingOf looks up one user's rating for one race. The tests add a
 * new rating, edit an existing one from its own row, and seed ten more ratings to check that
 * paging shows each rating exactly once.
 */
package com.miviria.challenge.races;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.RaceRatingFragmentNew;
import com.miviria.challenge.frgs.RatingFragment;

import com.google.gson.JsonArray;
import com.miviria.stub.server.Dates;
import com.miviria.stub.server.J;

import org.junit.Test;

import java.util.List;

/** Job: read a race's ratings, rate the race with a face and a comment, and change my rating. */
public class RaceRatingTest extends RacesTestBase {

    /**
     * Returns only once the adapter count is one more than the number of ratings. For example,
     * with 2 ratings it waits for a count of 3.
     */
    private RaceRatingFragmentNew openRatings(String raceId, int count) {
        sendCommand("{\"cmd\":\"racerating\",\"raceid\":\"" + raceId + "\"}");
        RaceRatingFragmentNew screen = waitForScreen(RaceRatingFragmentNew.class);
        ListView list = in(screen, R.id.fragRaceRatingNew_list);
        waitFor(count + " ratings", () -> list.getAdapter().getCount() == count + 1);
        return screen;
    }

    /**
     * Walks every stored rating and returns the first one whose user id and race id both match, or
     * null if none does. The waitFor conditions below poll on that null until the app's upload
     * lands.
     */
    private static JsonObject ratingOf(int uid, int raceId) {
        for (JsonObject r : server().all("race_ratings")) {
            if (r.get("uid").getAsInt() == uid && r.get("race_id").getAsInt() == raceId) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void rateARaceWithAFaceAndACommentThenSeeItInTheRatings() {
        loginAs("amy@example.com", "run4fun");
        startApp();
        // Race 107 starts with a single rating, which is why the header's average reads 5.0.
        RaceRatingFragmentNew ratings = openRatings("107", 1);
        assertEquals("Lakeside Night Run", ((TextView) in(ratings, R.id.fragRaceRatingNew_raceName)).getText().toString());
        assertEquals("5.0", ((TextView) in(ratings, R.id.viewRatingHeader_averageStars)).getText().toString());
        assertTrue(listTexts(in(ratings, R.id.fragRaceRatingNew_list)).contains("Beautiful at night."));

        // I ran it and have not rated it yet: "add" opens the rating screen.
        in(ratings, R.id.viewRatingHeader_addNew).performClick();
        RatingFragment rating = waitForScreen(RatingFragment.class);
        assertEquals("Lakeside Night Run", ((TextView) in(rating, R.id.ratingFrag_title)).getText().toString());
        EditText desc = in(rating, R.id.ratingFrag_desc);
        // Finishing with neither a face nor any text must set an error on the comment field.
        in(rating, R.id.ratingFrag_finish).performClick();
        assertTrue("no face, no comment: refused", desc.getError() != null);
        in(rating, R.id.ratingFrag_good).performClick();
        // A comment made only of spaces counts as blank.
        desc.setText("   ");
        // The earlier error is cleared so that the next assertion proves the second refusal set a
        // new one, rather than seeing the first refusal's error.
        desc.setError(null);
        in(rating, R.id.ratingFrag_finish).performClick();
        assertTrue("a face but a blank comment: refused", desc.getError() != null);
        desc.setText("Fast and cool, well lit.");
        in(rating, R.id.ratingFrag_finish).performClick();
        // uid 1 is the logged-in user. ratingOf returns null until the rating is stored, so this
        // waits for it.
        waitFor("my rating stored", () -> ratingOf(1, 107) != null);
        // The "good" face is stored as score 4.
        assertEquals(4, ratingOf(1, 107).get("score").getAsInt());
        assertEquals("Fast and cool, well lit.", ratingOf(1, 107).get("comment").getAsString());
        // Counts every addRaceRating.php call the stub recorded. The two refused tries must not
        // have produced a call.
        assertEquals("only the last try was sent", 1, server().calls().stream()
                .filter(c -> c.script.equals("addRaceRating.php")).count());
        waitFor("the rating screen closed", () -> !(topFragment() instanceof RatingFragment));

        // Reopening the list now expects two ratings, and the header's average of 5 and 4 is 4.5.
        ratings = openRatings("107", 2);
        List<String> shown = listTexts(in(ratings, R.id.fragRaceRatingNew_list));
        assertTrue(shown.toString(), shown.contains("Fast and cool, well lit.") && shown.contains("Amy Chen"));
        assertEquals("4.5", ((TextView) in(ratings, R.id.viewRatingHeader_averageStars)).getText().toString());
        assertEquals("2 ratings", ((TextView) in(ratings, R.id.viewRatingHeader_raters)).getText().toString());
        // The add button disappears once the user has both run and rated the race.
        assertEquals("rated and ran: nothing to add", View.GONE, in(ratings, R.id.viewRatingHeader_addNew).getVisibility());
    }

    @Test
    public void changeMyRatingFromItsRow() {
        loginAs("amy@example.com", "run4fun");
        startApp();
        // Race 105 starts with two ratings, one of them the user's.
        RaceRatingFragmentNew ratings = openRatings("105", 2);
        View mine = listRowWith(in(ratings, R.id.fragRaceRatingNew_list), "Nice autumn weather.");
        // The modify action sits inside the user's own row, which is found by its comment.
        in(mine, R.id.actionLikeComment_modify).performClick();

        RatingFragment rating = waitForScreen(RatingFragment.class);
        EditText desc = in(rating, R.id.ratingFrag_desc);
        // The edit screen opens prefilled with the stored comment.
        assertEquals("Nice autumn weather.", desc.getText().toString());
        in(rating, R.id.ratingFrag_veryBad).performClick();
        desc.setText("Cold rain all the way.");
        in(rating, R.id.ratingFrag_finish).performClick();
        // The veryBad face is stored as score 1. ratingOf(1, 105) exists from the start, so the
        // wait polls its score rather than waiting for a non-null row.
        waitFor("my rating changed", () -> ratingOf(1, 105).get("score").getAsInt() == 1);
        assertEquals("Cold rain all the way.", ratingOf(1, 105).get("comment").getAsString());
        // Race 105 still has 2 ratings in total, so the edit updated the existing row instead of
        // inserting a new one.
        assertEquals("still one rating of mine", 2, server().all("race_ratings").stream()
                .filter(r -> r.get("race_id").getAsInt() == 105).count());
        waitFor("the rating screen closed", () -> !(topFragment() instanceof RatingFragment));
    }

    @Test
    public void ratingsComeTenAtATimeAndScrollingToTheEndShowsEachOnce() {
        // The inserts are made while holding server()'s monitor, so any code synchronized on it
        // never sees the table half-filled.
        synchronized (server()) {
            for (int i = 1; i <= 10; i++) {
                // uid cycles as 2 + i % 4 (3, 4, 5, 2, …) and score as 1 + i % 5 (2, 3, 4, 5, 1,
                // …). create_time places rating i at 20 - i days ago, so Rating 1 is the oldest at
                // 19 days and Rating 10 the newest at 10 days.
                server().insert("race_ratings", J.obj("uid", 2 + i % 4, "race_id", 105, "score", 1 + i % 5,
                        "comment", "Rating " + i, "create_time", Dates.now() - 86400L * (20 - i),
                        "likes", new JsonArray(), "comments", new JsonArray()));
            }
        }
        loginAs("amy@example.com", "run4fun");
        startApp();
        // With 12 ratings in all, the first page holds ten of them, giving an adapter count of 11.
        RaceRatingFragmentNew ratings = openRatings("105", 10);
        ListView list = in(ratings, R.id.fragRaceRatingNew_list);
        // Each poll jumps to the last row and lays the window out, which lets the list request its
        // next page. The poll ends once all 12 ratings plus the extra row are present.
        waitFor("the second page", () -> {
            list.setSelection(list.getAdapter().getCount() - 1);
            layout();
            return list.getAdapter().getCount() >= 12 + 1;
        });
        settle();
        List<String> shown = listTexts(list);
        // The two original comments, plus the oldest and newest seeded ones, must each appear
        // exactly once. This shows the page boundary neither repeats nor drops rows.
        for (String c : new String[]{"Nice autumn weather.", "Crowded start.", "Rating 1", "Rating 10"}) {
            assertEquals(shown.toString(), 1, java.util.Collections.frequency(shown, c));
        }
        // After settling, no further page or duplicate rows have arrived.
        assertEquals(12 + 1, list.getAdapter().getCount());
    }
}
