/*
 * Tests the chat screen reached from More, then Messages. openChat opens the first conversation
 * whose row text contains a name. messages turns each rendered row into "me: text" or "name:
 * text", using "[photo]" when the text view is hidden. The tests check the order of the seeded
 * messages and that a blank send is refused. They also check the stored fields of a real send, and
 * that tapping another member's picture in a club chat opens a new private chat.
 */
package com.miviria.challenge.frgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.RulesTestBase;
import com.miviria.stub.server.J;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The chat screen (MyMessageFragment): a conversation lists its messages oldest first, the user's
 * own on his side; a typed message is sent only when it has text and shows once the server holds
 * it; in a club chat a tap on another member opens a private chat with him.
 */
public class MyMessageRulesTest extends RulesTestBase {

    /**
     * The conversation list loads asynchronously, so it must be non-null and non-empty before its
     * rows are scanned.
     */
    private MyMessageFragment openChat(String name) {
        view(R.id.mainLayout_moreButton).performClick();
        MoreOptionFragmentNew more = waitForScreen(MoreOptionFragmentNew.class);
        in(more, R.id.fragMoreOptionNew_frameMessage).performClick();
        MessageListFragment list = waitForScreen(MessageListFragment.class);
        ListView channels = in(list, R.id.fragMessage_list);
        waitFor("the conversations", () -> channels.getAdapter() != null && channels.getAdapter().getCount() > 0);
        ListAdapter adapter = channels.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, channels);
            if (shown(row).contains(name)) {
                in(row, R.id.itemMessageChannel_item).performClick();
                return waitForScreen(MyMessageFragment.class);
            }
        }
        // Having no matching row is a test failure rather than a null return.
        throw new AssertionError("no conversation with " + name);
    }

    /** Each message row: "me: text" for the user's own, "name: text" for the others'. */
    private List<String> messages(MyMessageFragment chat) {
        StickyListHeadersListView list = in(chat, R.id.fragMyMessage_list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built with the wrapped ListView as their parent, and the sticky-header
            // list's adapter supplies them.
            View row = list.getAdapter().getView(i, null, list.getWrappedList());
            boolean mine = visibleIn(row, R.id.itemMessageView_frameSelf);
            // Exactly one of the own frame and the other person's frame may be visible; both or
            // neither fails.
            assertTrue("one side only", mine != visibleIn(row, R.id.itemMessageView_framePersonal));
            if (mine) {
                out.add("me: " + (visibleIn(row, R.id.itemMessageView_messageSelf)
                        ? ((TextView) in(row, R.id.itemMessageView_messageSelf)).getText() : "[photo]"));
            } else {
                out.add(((TextView) in(row, R.id.itemMessageView_profileName)).getText() + ": "
                        + (visibleIn(row, R.id.itemMessageView_message)
                        ? ((TextView) in(row, R.id.itemMessageView_message)).getText() : "[photo]"));
            }
        }
        return out;
    }

    @Test
    public void aSentMessageShowsOnMySideOnceTheServerHoldsIt() {
        startAsAmy();
        MyMessageFragment chat = openChat("Ben Lin");
        assertEquals("Ben Lin", ((TextView) in(chat, R.id.fragMyMessage_title)).getText().toString());
        // The fragment's list may still be missing when the wait starts, hence the null check
        // before the count of 4 seeded messages.
        waitFor("the conversation", () -> in(chat, R.id.fragMyMessage_list) != null
                && ((StickyListHeadersListView) in(chat, R.id.fragMyMessage_list)).getAdapter().getCount() == 4);
        assertEquals("[Ben Lin: Nice ride last week! Joining the Saturday group ride?, "
                + "me: Yes, see you at the river park at 7., Ben Lin: [photo], "
                + "Ben Lin: That's the route. Bring a spare tube this time :)]", messages(chat).toString());

        EditText input = in(chat, R.id.fragMyMessage_input);
        input.setText("   ");
        in(chat, R.id.fragMyMessage_send).performClick();
        settle();
        // Whitespace-only text counts as empty, so no addMessage.php request is made.
        assertNull("blank text is not sent", server().lastCall("addMessage.php"));

        input.setText("Got a spare tube, see you Saturday!");
        in(chat, R.id.fragMyMessage_send).performClick();
        // The new message appears only after the server has stored it and the list has reloaded,
        // as row 5, the newest and last.
        waitFor("my message in the conversation", () -> messages(chat).size() == 5);
        assertEquals("me: Got a spare tube, see you Saturday!", messages(chat).get(4));
        // The newest stored message is the last entry, and it carries sender uid 1 and target 2.
        JsonObject stored = server().all("messages").get(server().all("messages").size() - 1);
        assertEquals("Got a spare tube, see you Saturday!", J.s(stored, "content"));
        assertEquals("1", J.s(stored, "uid"));
        assertEquals("2", J.s(stored, "target"));
        assertEquals("the field is emptied", "", input.getText().toString());
    }

    @Test
    public void inAClubChatATapOnAnotherMemberOpensAPrivateChat() {
        startAsAmy();
        MyMessageFragment club = openChat("Harbour Runners");
        StickyListHeadersListView list = in(club, R.id.fragMyMessage_list);
        waitFor("the club conversation", () -> list.getAdapter().getCount() == 3);
        // A club chat title is the club name followed by " (", unlike a private chat, whose title
        // is the person's name alone.
        assertTrue(((TextView) in(club, R.id.fragMyMessage_title)).getText().toString().startsWith("Harbour Runners ("));
        assertEquals("[Cara Wu: Track session Tuesday 19:00 at the stadium: 6 x 800 m., Dan Huang: Count me in!, "
                + "me: Who is running the Harbour City Marathon? Let's meet at the start.]", messages(club).toString());

        // A tap on Dan's picture opens a chat with Dan.
        View dans = list.getAdapter().getView(1, null, list.getWrappedList());
        in(dans, R.id.itemMessageView_personalImage).performClick();
        MyMessageFragment dan = waitForScreen(MyMessageFragment.class);
        // A separate fragment is pushed, and the club chat is not reused.
        assertFalse(dan == club);
        assertEquals("Dan Huang", ((TextView) in(dan, R.id.fragMyMessage_title)).getText().toString());
        // The private chat must load messages with target_id 4, which the test takes as Dan's id.
        waitFor("the private chat loaded", () -> server().lastCall("getMessage.php") != null
                && "4".equals(server().lastCall("getMessage.php").get("target_id")));
    }
}
