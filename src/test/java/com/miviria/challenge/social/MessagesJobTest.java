/*
 * Walks through a whole conversation: it is opened from the More tab, its unread badge is read, a
 * text and then a gallery photo are sent, and the conversation is deleted. The text is checked in
 * the chat's rows, the photo through the server's stored message and the last row's own-photo
 * view, and the deletion through the channel list. Robolectric's shadows answer the gallery pick
 * and hand back the latest alert dialog.
 */
package com.miviria.challenge.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.MessageListFragment;
import com.miviria.challenge.frgs.MyMessageFragment;
import com.miviria.stub.server.J;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** My conversations, from the More tab. */
public class MessagesJobTest extends GroupTestBase {

    @Test
    public void sendATextAndAPhotoThenDeleteTheConversation() throws Exception {
        ListView channels = openConversationsOfAmy();
        View ben = rowWith(channels, "Ben Lin");
        // rowText joins texts with '|'; removing the separators leaves only the badge's number.
        assertEquals("2", rowText(in(ben, R.id.itemMessageChannel_unreadFrame)).replace("|", ""));
        in(ben, R.id.itemMessageChannel_item).performClick();

        MyMessageFragment chat = waitForScreen(MyMessageFragment.class);
        ListView messages = ((se.emilsjolander.stickylistheaders.StickyListHeadersListView)
                in(chat, R.id.fragMyMessage_list)).getWrappedList();
        waitFor("the conversation", () -> rowText(messages).contains("Bring a spare tube"));

        ((EditText) in(chat, R.id.fragMyMessage_input)).setText("See you Saturday!");
        in(chat, R.id.fragMyMessage_send).performClick();
        waitFor("my message shown", () -> rowText(messages).contains("See you Saturday!"));
        // The input box is empty again after sending.
        assertEquals("", ((EditText) in(chat, R.id.fragMyMessage_input)).getText().toString());

        // These taps issue the pick request, which must exist before pickFromGallery takes the
        // next activity started for a result.
        in(chat, R.id.fragMyMessage_photo).performClick();
        in(chat, R.id.viewPhotoFunctions_choosePhoto).performClick();
        // The count is taken before the pick, so waitForCall waits for a getMessage.php call made
        // after the upload.
        int before = count("getMessage.php");
        pickFromGallery(photo("route.png"));
        waitForCall("getMessage.php", before);
        settle();
        List<JsonObject> mine = server().all("messages");
        JsonObject last = mine.get(mine.size() - 1);
        assertEquals(1, J.i(last, "content_type"));
        // The last stored message has content_type 1 and an image path under /img/up/.
        assertTrue(J.s(last, "image"), J.s(last, "image").startsWith("/img/up/"));
        // The last laid-out row is taken as the newest message, the photo just sent.
        View photoRow = messages.getChildAt(messages.getChildCount() - 1);
        assertEquals(View.VISIBLE, in(photoRow, R.id.itemMessageView_photoSelf).getVisibility());

        in(chat, R.id.fragMyMessage_delete).performClick();
        // Deletion confirms through a platform AlertDialog, not a DialogFragment, so
        // ShadowDialog's latest dialog is used instead of waitForDialog.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForScreen(MessageListFragment.class);
        // The channel list fetched at the start is checked again: this channel is gone while the
        // other stays.
        waitFor("the conversation gone from my list", () -> !rowText(channels).contains("Ben Lin"));
        assertTrue(rowText(channels), rowText(channels).contains("Cara Wu"));
    }
}
