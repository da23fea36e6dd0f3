/*
 * Checks the like and comment bar through real views and the stub server. A race plan row's bar is
 * driven by clicks, and the test waits until each server answer is drawn. A bare
 * ActionLikeCommentView is bound first to a training record and then to a race rating, and what
 * each binding shows is compared. Assertions read the like icon's source drawable and view texts
 * by id, so a change to those ids or drawables breaks them. Listener callbacks are collected in a
 * list so that their order can be asserted too.
 */
package com.miviria.challenge.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.Race;
import com.miviria.challenge.datas.RacePlan;
import com.miviria.challenge.datas.RaceRating;
import com.miviria.challenge.datas.RulesTestBase;
import com.miviria.challenge.datas.TrainingRecord;
import com.miviria.stub.server.J;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The like / comment bar under records, race plans and ratings: a like goes to the server and the
 * bar shows it; a comment is sent only when it has text and the bar waits for it; what the bar
 * shows for each kind of card (like line, latest comments, photo buttons, modify link).
 */
public class ActionLikeCommentRulesTest extends RulesTestBase {

    /**
     * Gives the resource id that the like icon's drawable was created from, read through
     * Robolectric's shadow, so liked and unliked states can be compared as drawable ids.
     */
    private static int iconOf(View bar) {
        return shadowOf(((ImageView) in(bar, R.id.actionLikeComment_likeIcon)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Reads a TextView's text under the bar by id; the cast fails if the id names a view of
     * another kind.
     */
    private static String text(View bar, int id) {
        return ((TextView) in(bar, id)).getText().toString();
    }

    @Test
    public void aRacePlansLikeAndCommentGoThroughTheServer() {
        startAsAmy();
        // The race has one item, id 1013, which the plan's race_item_id points at; that link lets
        // the row name the item as "10K".
        Race race = Race.getInstancesNew("{\"id\":\"101\",\"name\":\"Harbour City Marathon\",\"date\":\"2031-03-09\","
                + "\"race_items\":[{\"item_id\":\"1013\",\"item_type\":\"0\",\"intervals\":[{\"interval_string\":\"10K\",\"unit_type\":1}]}]}");
        // Dan's plan for the 10K, as getRacePlansNew.php lists it.
        RacePlan plan = RacePlan.getInstances("{\"error_type\":0,\"plans\":[{\"plan_id\":\"3\",\"race_item_id\":\"1013\","
                + "\"comment\":\"\",\"owner\":{\"uid\":\"4\",\"name\":\"Dan Huang\",\"icon\":\"\"},\"like_cnt\":0,\"is_liked\":0,"
                + "\"comment_cnt\":0,\"comments\":[]}]}").get(0);
        // The row is built with no view to reuse, and its bar is then looked up inside it.
        View row = new RacePlanItemViewNew(activity, null, race, plan).getView();
        View bar = in(row, R.id.itemRacePlanNew_actionView);
        assertEquals("Upcoming: 10K", text(row, R.id.itemRacePlanNew_item));
        assertEquals(R.drawable.ic_like_normal, iconOf(bar));
        assertEquals("0", text(bar, R.id.actionLikeComment_likeCount));
        assertEquals("View comments (0)", text(bar, R.id.actionLikeComment_commentCount));
        // A plan's bar hides both the photo button and the modify link, unlike a record's or a
        // rating's.
        assertEquals("a plan has no photo comments", View.GONE, in(bar, R.id.actionLikeComment_choosePhoto).getVisibility());
        assertEquals(View.GONE, in(bar, R.id.actionLikeComment_modify).getVisibility());

        // The count moves from 0 to 1 only after the server answers, so the test waits instead of
        // asserting right after the click.
        in(bar, R.id.actionLikeComment_likeLayout).performClick();
        waitFor("the like shown", () -> "1".equals(text(bar, R.id.actionLikeComment_likeCount)));
        assertEquals(R.drawable._ic_liked, iconOf(bar));
        // This only checks that the text of the server's likes array for plan 3 contains a 1.
        assertTrue(J.a(server().find("race_plans", "3"), "likes").toString().contains("1"));

        // An empty comment is not sent and leaves no loading mark waiting.
        EditText edit = in(bar, R.id.actionLikeComment_commentEdit);
        // Text of spaces only counts as empty.
        edit.setText("   ");
        in(bar, R.id.actionLikeComment_send).performClick();
        // Pending work gets a chance to run before the test checks that no comment request was
        // made.
        settle();
        assertNull(server().lastCall("addRacePlanComment.php"));
        assertEquals(View.GONE, in(bar, R.id.actionLikeComment_loading).getVisibility());

        edit.setText("See you at the start!");
        in(bar, R.id.actionLikeComment_send).performClick();
        // These checks run right after the click, before any wait, so they see the in-flight
        // state: loading shown and the field disabled.
        assertEquals("waiting for the server", View.VISIBLE, in(bar, R.id.actionLikeComment_loading).getVisibility());
        assertFalse(edit.isEnabled());
        // After the answer, the count reads 1. The server holds the text with uid "1", the field
        // is emptied and enabled again, loading is hidden and send returns.
        waitFor("the comment counted", () -> "View comments (1)".equals(text(bar, R.id.actionLikeComment_commentCount)));
        JsonObject stored = J.a(server().find("race_plans", "3"), "comments").get(0).getAsJsonObject();
        assertEquals("See you at the start!", J.s(stored, "comment"));
        assertEquals("1", J.s(stored, "uid"));
        assertEquals("the field is cleared", "", edit.getText().toString());
        assertTrue(edit.isEnabled());
        assertEquals(View.GONE, in(bar, R.id.actionLikeComment_loading).getVisibility());
        assertEquals(View.VISIBLE, in(bar, R.id.actionLikeComment_send).getVisibility());
    }

    @Test
    public void whatTheBarShowsForARecordARatingAndAnotherCard() {
        startAsAmy();
        // like_cnt is 3 and is_liked is 1, comment_cnt says 2 while the list holds four comments,
        // and the fourth has empty text but a photo.
        TrainingRecord tr = TrainingRecord.getInstance("{\"id\":\"201\",\"like_cnt\":3,\"is_liked\":1,"
                + "\"like_users\":[{\"uid\":\"3\",\"name\":\"Cara Wu\"},{\"uid\":\"1\",\"name\":\"Amy Chen\"}],\"comment_cnt\":2,\"comments\":["
                + "{\"comment_id\":1,\"uid\":\"3\",\"name\":\"Cara Wu\",\"comment\":\"one\"},{\"comment_id\":2,\"uid\":\"2\",\"name\":\"Ben Lin\",\"comment\":\"two\"},"
                + "{\"comment_id\":3,\"uid\":\"3\",\"name\":\"Cara Wu\",\"comment\":\"three\"},"
                + "{\"comment_id\":4,\"uid\":\"2\",\"name\":\"Ben Lin\",\"comment\":\"\",\"photo\":\"http://127.0.0.1/img/c4.png\"}]}");
        ActionLikeCommentView bar = new ActionLikeCommentView(activity);
        List<ActionLikeCommentView.MyAction> actions = new ArrayList<>();
        // Each action the bar reports is added in order, for the check further down.
        bar.setActionListener(actions::add);
        bar.setupTrainingRecord(tr);
        assertEquals(R.drawable._ic_liked, iconOf(bar));
        assertEquals("3", text(bar, R.id.actionLikeComment_likeCount));
        // Three likes: the first liker is named and the rest counted, 3 − 1 = 2.
        assertEquals("the first liker and the others", "Cara Wu and 2 people likes this", text(bar, R.id.actionLikeComment_likeInfo));
        // The count comes from the list's length (4), not from comment_cnt (2).
        assertEquals("the list holds more than the count says", "View comments (4)", text(bar, R.id.actionLikeComment_commentCount));
        LinearLayout comments = in(bar, R.id.actionLikeComment_comments);
        assertEquals("the detail page shows every comment", 4, comments.getChildCount());
        // A comment with empty text and a photo shows the photo and hides the text.
        assertEquals(View.VISIBLE, in(comments.getChildAt(3), R.id.actionComment_photo).getVisibility());
        assertEquals(View.GONE, in(comments.getChildAt(3), R.id.actionComment_text).getVisibility());
        assertEquals(View.VISIBLE, in(bar, R.id.actionLikeComment_choosePhoto).getVisibility());
        assertEquals(View.GONE, in(bar, R.id.actionLikeComment_more).getVisibility());

        // With the more link enabled, only the last three of the four comments stay (two, three,
        // four), so the first row reads "two".
        bar.setMoreLayoutEnable(true);
        assertEquals("a list row shows the latest three", 3, comments.getChildCount());
        assertEquals("two", text(comments.getChildAt(0), R.id.actionComment_text));
        assertEquals(View.VISIBLE, in(bar, R.id.actionLikeComment_more).getVisibility());

        in(bar, R.id.actionLikeComment_likeInfo).performClick();
        in(bar, R.id.actionLikeComment_more).performClick();
        in(bar, R.id.actionLikeComment_takePicture).performClick();
        // The three clicks arrive as three actions, in click order.
        assertEquals("[ACTION_SHOW_LIKE_LIST, ACTION_MORE_DETAIL, ACTION_TAKE_PICTURE]", actions.toString());

        // A typed comment stays while its card is rebound, and is dropped for another card.
        EditText edit = in(bar, R.id.actionLikeComment_commentEdit);
        edit.setText("draft");
        // Rebinding the same record keeps the typed draft.
        bar.setupTrainingRecord(tr);
        assertEquals("draft", edit.getText().toString());
        RaceRating rating = RaceRating.getInstances("{\"ratings\":[{\"rating_id\":\"9\",\"score\":4,\"comment\":\"Flat and fast\","
                + "\"owner\":{\"uid\":\"3\",\"name\":\"Cara Wu\"},\"like_cnt\":1,\"is_liked\":0,\"comment_cnt\":2}]}").get(0);
        // Binding another kind of card clears the draft. The rating has is_liked 0, comment_cnt 2
        // and no comments array, so the count reads 2 with no comment rows; modify shows while
        // photo and like info hide.
        bar.setupRaceRating(rating);
        assertEquals("", edit.getText().toString());
        assertEquals(R.drawable.ic_like_normal, iconOf(bar));
        assertEquals("View comments (2)", text(bar, R.id.actionLikeComment_commentCount));
        assertEquals(View.VISIBLE, in(bar, R.id.actionLikeComment_modify).getVisibility());
        assertEquals(View.GONE, in(bar, R.id.actionLikeComment_choosePhoto).getVisibility());
        assertEquals(View.GONE, in(bar, R.id.actionLikeComment_likeInfo).getVisibility());
        assertEquals(0, comments.getChildCount());
    }
}
