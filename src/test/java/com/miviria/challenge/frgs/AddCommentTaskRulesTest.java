/*
 * Tests AddCommentToRecordTask against the stub server. Each run starts a task for record 202 and
 * blocks until its callback appends a result. A blank text or an unreadable photo must fail
 * without any request. A text comment must store one more comment and return it.
 */
package com.miviria.challenge.frgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.miviria.challenge.datas.RulesTestBase;
import com.miviria.challenge.datas.TrainingRecord;
import com.miviria.challenge.frgs.utils.AddCommentToRecordTask;
import com.miviria.stub.server.J;
import com.miviria.stub.server.State;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * AddCommentToRecordTask, which the record cards and the monthly diary use: nothing is sent
 * without a text or a readable photo, and on success the card gets the comment just added (the
 * last of the record's comments in the answer).
 */
public class AddCommentTaskRulesTest extends RulesTestBase {

    /**
     * Results pile up in call order across runs, so indexes 0, 1 and 2 match the first, second and
     * third run.
     */
    private final List<Object[]> results = new ArrayList<>();

    private void run(String comment, File photo) {
        // The count is taken before execute so that the wait ends only on this run's callback, not
        // on an earlier one.
        int before = results.size();
        AddCommentToRecordTask task = new AddCommentToRecordTask(activity, "202", comment, photo);
        task.setupAddCommentTaskCallback((success, added) -> results.add(new Object[]{success, added}));
        task.execute();
        waitFor("the task's answer", () -> results.size() > before);
    }

    @Test
    public void nothingIsSentWithoutTextOrPhotoAndTheNewCommentComesBack() {
        startAsAmy();
        run("   ", null);
        run(null, new File(activity.getCacheDir(), "no-such-photo.jpg"));
        assertEquals(false, results.get(0)[0]);
        assertNull(results.get(0)[1]);
        assertEquals(false, results.get(1)[0]);
        // Both refusals must happen on the client, so the server log holds no addRecordComment.php
        // call at all.
        assertNull("nothing reached the server", server().lastCall("addRecordComment.php"));

        // The stored count is read before the send, so the check below proves that exactly one
        // comment was appended.
        int stored = J.a(server().find("records", "202"), "comments").size();
        run("Great tempo run!", null);
        assertTrue((Boolean) results.get(2)[0]);
        TrainingRecord.Comment added = (TrainingRecord.Comment) results.get(2)[1];
        assertEquals("Great tempo run!", added.comment);
        assertEquals(1, added.uid);
        assertNull(added.photo);
        assertEquals(stored + 1, J.a(server().find("records", "202"), "comments").size());
        // Every logged add call is checked, and with the two refusals above this is the single
        // text-only request.
        for (State.Call call : server().calls()) {
            if ("addRecordComment.php".equals(call.script)) {
                assertEquals("Great tempo run!", call.params.get("comment"));
                assertFalse("a text comment sends no photo part", call.files.contains("photo"));
            }
        }
    }
}
