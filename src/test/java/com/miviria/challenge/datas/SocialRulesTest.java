/*
 * Checks the parsers and list rows behind chat, ranking, friends, challenges and the wall banner.
 * Chat channels are parsed, their unread counts summed, and one channel is sent through a Bundle
 * and a Parcel to show which fields survive the trip. The adapter tests start the app with Amy
 * logged in, then build rows through the adapters and compare the text each row shows. The ranking
 * test then taps a row and waits for that user's home screen. The parser tests also check the
 * defaults used when the answer leaves a field out.
 */
package com.miviria.challenge.datas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.miviria.challenge.R;
import com.miviria.challenge.frgs.HomeFragment;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The social rules the chat, ranking, friends and club-challenge screens rest on: chat channels
 * and their unread total (and a channel crossing screens in a Bundle), ranking rows in km or days,
 * who counts as followed in a friend list, and which row a challenge list shows for each entry.
 */
public class SocialRulesTest extends RulesTestBase {

    @Test
    public void chatChannelsAddUpTheirUnreadAndCrossScreensInABundle() {
        // Two channels: a private one with a photo as its last message, and a club one with a
        // member count. A third entry has no receiver_type and is dropped, so its 9 unread
        // messages are not counted.
        ArrayList<MyMessageChannel> channels = MyMessageChannel.getInstances("{\"error_type\":0,\"channels\":["
                + "{\"target_id\":\"2\",\"receiver_type\":0,\"name\":\"Ben Lin\",\"image\":\"http://127.0.0.1/img/u2.png\",\"unread\":2,"
                + "\"msg_obj\":{\"user_id\":\"2\",\"user_name\":\"Ben Lin\",\"content_type\":1,\"content\":\"\","
                + "\"create_time\":1700000000,\"image_path\":\"http://127.0.0.1/img/msg/803.png\",\"thumbnail_path\":\"http://127.0.0.1/img/msg/803s.png\"}},"
                + "{\"target_id\":601,\"receiver_type\":1,\"name\":\"Harbour Runners\",\"count\":4,\"unread\":\"3\"},"
                + "{\"target_id\":3,\"name\":\"no type: skipped\",\"unread\":9}]}");
        assertEquals(2, channels.size());
        // getUnreadCount adds up the kept channels' unread counts, reading both the number 2 and
        // the text "3" to give 5. A null list gives 0.
        assertEquals(5, MyMessageChannel.getUnreadCount(channels));
        assertEquals(0, MyMessageChannel.getUnreadCount(null));
        MyMessageChannel ben = channels.get(0);
        // target_id is the channel id and is read as a long from text or a number; receiver_type 0
        // is a private chat and 1 a club.
        assertEquals(2L, ben.getChannelId());
        assertEquals(1, ben.getLastMessage().getContentType());
        assertEquals(1700000000L, ben.getLastMessage().getCreateTime());
        MyMessageChannel club = channels.get(1);
        assertEquals(1L, club.getChannelType());
        assertEquals(4L, club.getChannelMemberCount());
        // A channel without msg_obj has a null last message, so list rows must handle a channel
        // that has no preview.
        assertNull(club.getLastMessage());

        // A chat opened from an order keeps the order across a Bundle; the last message travels too.
        ben.setOrderId("1005");
        // Writing the Bundle to a Parcel and reading it back copies the data the same way it is
        // passed between screens, so a field that MyMessageChannel does not write to the Parcel
        // would fail here.
        Bundle bundle = new Bundle();
        bundle.putParcelable("channel", ben);
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        // The read must start from the beginning, so the Parcel is rewound to position 0 after
        // writing.
        parcel.setDataPosition(0);
        Bundle back = Bundle.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Without the app's class loader, getParcelable cannot rebuild a MyMessageChannel from the
        // Bundle.
        back.setClassLoader(MyMessageChannel.class.getClassLoader());
        MyMessageChannel copy = back.getParcelable("channel");
        // The copy is a new object, yet it carries the order id set before sending and the nested
        // last message, including its thumbnail path and user name.
        assertTrue(copy != ben);
        assertEquals(2L, copy.getChannelId());
        assertEquals(0L, copy.getChannelType());
        assertEquals("Ben Lin", copy.getChannelName());
        assertEquals("http://127.0.0.1/img/u2.png", copy.getChannelImage());
        assertEquals(2L, copy.getChannelUnread());
        assertEquals("1005", copy.getOrderId());
        assertEquals("http://127.0.0.1/img/msg/803s.png", copy.getLastMessage().getThumbnailPath());
        assertEquals("Ben Lin", copy.getLastMessage().getUserName());

        // A message without a user_id is dropped; a kept message with no content_type is content
        // type 0, plain text.
        ArrayList<MyMessage> messages = MyMessage.getInstances("{\"messages\":[{\"user_id\":\"3\",\"content\":\"Hi\"},"
                + "{\"user_name\":\"no user: skipped\"}]}");
        assertEquals(1, messages.size());
        assertEquals("text by default", 0, messages.get(0).getContentType());
    }

    @Test
    public void rankingRowsShowKmOrDaysWithTheRowOrderAsTheMissingRankAndOpenTheUser() {
        startAsAmy();
        // Three ranking entries: one with a rank and a number value, one with no rank, an HTML
        // entity in its name and a text value, and one with no user_name, which is dropped.
        String answer = "{\"error_type\":0,\"rankings\":["
                + "{\"uid\":\"3\",\"user_name\":\"Cara Wu\",\"rank\":1,\"value\":42.195},"
                + "{\"uid\":\"1\",\"user_name\":\"Amy &amp; friends\",\"value\":\"12\"},"
                + "{\"uid\":\"2\",\"value\":1}]}";
        ArrayList<RankingItem> items = RankingItem.getInstances(answer);
        assertEquals("the entry without a name is skipped", 2, items.size());

        // The last constructor argument chooses the unit: 0 shows the value as kilometres and 1 as
        // days.
        RankingAdapter km = new RankingAdapter(activity, null, 0);
        km.add(items, true);
        List<View> rows = rows(km);
        // Kilometres are shown with one decimal, so 42.195 becomes "42.2 km".
        assertEquals("1 | Cara Wu | 42.2 km", shown(rows.get(0)));
        // Amy's entry has no rank, so the row uses its position plus one (2). Her name is shown
        // with "&amp;" decoded to "&", and "12" becomes "12.0 km".
        assertEquals("the missing rank follows the row", "2 | Amy & friends | 12.0 km", shown(rows.get(1)));

        // In days mode the same value is a whole number: "12 day(s)".
        RankingAdapter days = new RankingAdapter(activity, null, 1);
        days.add(items, true);
        assertEquals("2 | Amy & friends | 12 day(s)", shown(days.getView(1, null, parent())));

        // Tapping a row opens that user's home screen; the wait ends once Cara's name appears on
        // it.
        in(rows.get(0), R.id.itemRanking_item).performClick();
        HomeFragment home = waitForScreen(HomeFragment.class);
        assertNotNull(home);
        waitFor("Cara's home", () -> shown(home.getView()).contains("Cara Wu"));
    }

    @Test
    public void aFriendListCountsFollowedWhereTheFlagIsMissingOnlyForTheUsersOwnList() {
        // Four friends: Cara with no is_friend flag, Dan with "0", Eve with true, and uid 6 with
        // no name, which is dropped.
        String answer = "{\"friends\":[{\"uid\":\"3\",\"name\":\"Cara Wu\",\"img_url\":\"http://127.0.0.1/img/u3.png\"},"
                + "{\"uid\":\"4\",\"name\":\"Dan Huang\",\"is_friend\":\"0\"},{\"uid\":\"5\",\"name\":\"Eve Tsai\",\"is_friend\":true},"
                + "{\"uid\":\"6\"}]}";
        // A null user id means the list is the user's own, so a missing flag counts as followed,
        // while "0" counts as not followed. The icon is read from "img_url".
        ArrayList<Friend> mine = Friend.getInstancesNew(answer, null);
        assertEquals(3, mine.size());
        assertTrue("my own list: no flag means followed", mine.get(0).isFriend());
        assertFalse(mine.get(1).isFriend());
        assertTrue(mine.get(2).isFriend());
        assertEquals("the other icon key", "http://127.0.0.1/img/u3.png", mine.get(0).getImgUrl());

        // For another user's list (uid "2"), a missing flag means the viewer does not follow that
        // person; only Eve, who is flagged true, counts as followed.
        ArrayList<Friend> bens = Friend.getInstancesNew(answer, "2");
        assertFalse("another user's list: no flag means not followed by me", bens.get(0).isFriend());
        assertTrue(bens.get(2).isFriend());
        // The older getInstances reads a missing flag as not followed, even for the user's own
        // list.
        assertFalse(Friend.getInstances(answer, null).get(0).isFriend());
        assertTrue(Friend.newInstance("{\"uid\":\"3\",\"name\":\"Cara Wu\",\"is_friend\":1}").isFriend());
    }

    @Test
    public void aChallengeListShowsAHeaderAndEachChallengeByItsStatus() {
        startAsAmy();
        // Five entries: an ongoing challenge with no status, an upcoming one (status 2), a header,
        // a finished one (status 0), and one with no id. The entry with no id is dropped, but the
        // header is kept although it has no id.
        ArrayList<ChallengeInfo> list = ChallengeInfo.getInstances("{\"error_type\":0,\"challenges\":["
                + "{\"challenge_id\":\"702\",\"challenge_name\":\"10 workouts in two weeks\",\"challenge_type\":1,"
                + "\"challenge_goal\":10,\"has_goal\":1,\"remain_value\":7,\"total_people\":4},"
                + "{\"challenge_id\":\"704\",\"challenge_name\":\"Winter base kick-off\",\"challenge_status\":2,"
                + "\"start_time\":1900000000,\"end_time\":1902592000},"
                + "{\"challenge_header\":\"challenge_finished\"},"
                + "{\"challenge_id\":\"703\",\"challenge_name\":\"Autumn half build-up\",\"challenge_status\":0,\"challenge_goal\":40,\"has_goal\":1},"
                + "{\"challenge_name\":\"no id: skipped\"}]}");
        assertEquals(4, list.size());
        // A challenge with no challenge_status is given status 1, ongoing.
        assertEquals("a challenge without a status is ongoing", 1, list.get(0).getChallengeStatus());
        assertNull(list.get(2).getChallengeId());

        ChallengeAdapter adapter = new ChallengeAdapter(activity);
        adapter.add(list, true);
        List<View> rows = rows(adapter);
        // Each status inflates its own layout, so the test checks for a view id that exists only
        // in the ongoing layout and only in the upcoming layout.
        assertNotNull("ongoing", rows.get(0).findViewById(R.id.itemChallengeNow_challengeName));
        assertTrue(shown(rows.get(0)), shown(rows.get(0)).contains("10 workouts in two weeks | Remaining | 7 |  times"));
        assertNotNull("upcoming", rows.get(1).findViewById(R.id.itemChallengeFuture_name));
        // The header's challenge_header value is the name of a string resource, and the row shows
        // that string's text, "Finished", not the raw name.
        assertEquals("the header names its string", "Finished",
                ((TextView) in(rows.get(2), R.id.itemChallengePast_headerText)).getText().toString());
        assertTrue(visibleIn(rows.get(2), R.id.itemChallengePast_header));
        assertFalse(shown(rows.get(2)).contains("Autumn"));
        assertTrue("finished", shown(rows.get(3)).contains("Autumn half build-up"));
        // A finished challenge uses the same layout as the header row, but with its header part
        // hidden; a header row shows no challenge of its own.
        assertFalse(visibleIn(rows.get(3), R.id.itemChallengePast_header));

        // newInstance reads the challenge from its "challenge_info" object. The escaped quotes in
        // click_action come back as plain quotes, giving the text of the JSON command.
        ChallengeInfo one = ChallengeInfo.newInstance("{\"challenge_info\":{\"challenge_id\":701,\"challenge_name\":\"Run 100 km\","
                + "\"end_time\":1902592000,\"click_action\":\"mwapp:{\\\"cmd\\\":\\\"challenge\\\"}\"}}");
        assertEquals("701", one.getChallengeId());
        assertEquals(1902592000L, one.getEndTime());
        // Without "challenge_info", newInstance returns null.
        assertEquals("mwapp:{\"cmd\":\"challenge\"}", one.getClickAction());
        assertNull(ChallengeInfo.newInstance("{\"error_type\":0}"));
    }

    @Test
    public void aWallBannersStatusEnlargesEachOfItsHighlights() {
        startAsAmy();
        // One banner whose status text has two parts listed under "text_hightlight"; the dates are
        // empty strings.
        ArrayList<SlideBanner> banners = SlideBanner.getInstances("{\"error_type\":0,\"banners\":[{\"type\":1,"
                + "\"image\":\"\",\"click_action\":\"\",\"json\":{\"signup_start\":\"\",\"signup_end\":\"\","
                + "\"event_start\":\"\",\"event_end\":\"\",\"isSignup\":1,\"isFinish\":0,"
                + "\"text\":\"3 days left, 120 runners\",\"text_hightlight\":[\"3\",\"120\"]}}]}");
        AdapterSlideBanner adapter = new AdapterSlideBanner(activity, banners);
        // The holder is created and bound by hand, as RecyclerView would, so the bound status text
        // can be read.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent(), 0);
        adapter.bindViewHolder(holder, 0);
        Spanned text = (Spanned) ((TextView) in(holder.itemView, R.id.itemSliderBanner_statusText)).getText();
        // Each listed part is enlarged with one RelativeSizeSpan, so two parts give two spans.
        RelativeSizeSpan[] spans = text.getSpans(0, text.length(), RelativeSizeSpan.class);
        assertEquals(2, spans.length);
        // The spans come back in text order and cover exactly "3" and "120".
        assertEquals("3", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        assertEquals("120", text.subSequence(text.getSpanStart(spans[1]), text.getSpanEnd(spans[1])).toString());
    }
}
