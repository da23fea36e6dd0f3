/*
 * Checks the unread counters and where a group's chat sends its messages. The first test opens the
 * conversation list from the More tab, follows an unread channel into its chat and back, and
 * checks both MwPref's global unread counter and the channel row's badge. The second opens a
 * group's chat from the group's page, sends a text and reads the stored message's fields on the
 * server.
 */
package com.miviria.challenge.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.GroupDetailFragmentNew;
import com.miviria.challenge.frgs.MessageListFragment;
import com.miviria.challenge.frgs.MyMessageFragment;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.stub.server.J;

import org.junit.Test;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** The rules under the conversations: unread counts, and a group's chat. */
public class MessageRulesTest extends GroupTestBase {

    @Test
    public void readingAConversationClearsItsUnreadCount() {
        ListView channels = openConversationsOfAmy();
        View ben = rowWith(channels, "Ben Lin");
        assertEquals(View.VISIBLE, in(ben, R.id.itemMessageChannel_unreadFrame).getVisibility());
        // The counter is read straight from MwPref's static field; it starts at 2 for this user.
        assertEquals(2, MwPref.unreadMessageCount);

        in(ben, R.id.itemMessageChannel_item).performClick();
        MyMessageFragment chat = waitForScreen(MyMessageFragment.class);
        // The chat list is a sticky-headers list; getWrappedList gives its inner ListView, whose
        // rows rowText can read.
        ListView messages = ((StickyListHeadersListView) in(chat, R.id.fragMyMessage_list)).getWrappedList();
        waitFor("the conversation", () -> rowText(messages).contains("Bring a spare tube"));
        // settle lets the read be recorded before the counter is checked.
        settle();
        assertEquals(0, MwPref.unreadMessageCount);

        back(MessageListFragment.class);
        // The row is looked up again after going back, and the wait lasts until its unread frame
        // is gone.
        waitFor("no unread count left", () -> in(rowWith(channels, "Ben Lin"), R.id.itemMessageChannel_unreadFrame)
                .getVisibility() == View.GONE);
    }

    @Test
    public void aGroupsChatFromItsPageGoesToTheGroup() {
        GroupDetailFragmentNew page = openGroupAs("amy@example.com", "run4fun", "601");
        // tap sends touch down and up, because this button acts on the touch and not on a click.
        tap(in(page, R.id.viewGroupInfo_buttonChat));
        MyMessageFragment chat = waitForScreen(MyMessageFragment.class);
        // The title shows the group's name followed by a count, 4 for club 601.
        assertEquals("Harbour Runners (4)", ((TextView) in(chat, R.id.fragMyMessage_title)).getText().toString());
        ListView messages = ((StickyListHeadersListView) in(chat, R.id.fragMyMessage_list)).getWrappedList();
        waitFor("the group's messages", () -> rowText(messages).contains("Let's meet at the start."));

        ((EditText) in(chat, R.id.fragMyMessage_input)).setText("Pacing the 4:00 group.");
        in(chat, R.id.fragMyMessage_send).performClick();
        waitFor("my message shown", () -> rowText(messages).contains("Pacing the 4:00 group."));
        List<JsonObject> all = server().all("messages");
        // The message just sent is taken to be the last one the server stored.
        JsonObject sentMsg = all.get(all.size() - 1);
        assertEquals(1, J.i(sentMsg, "receiver_type"));
        // The target is the club id 601, with receiver_type 1.
        assertEquals("601", J.s(sentMsg, "target"));
    }
}
