package com.miviria.challenge.records;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.miviria.challenge.AppTestBase;
import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.RecordEditActivity;
import com.miviria.challenge.frgs.RecordFragment;
import com.miviria.challenge.services.TrainingUploadService;
import com.miviria.challenge.views.dlgs.SimpleDlg;
import com.miviria.challenge.views.numberPicker.NumberPicker;
import com.miviria.stub.server.State;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the training-record tests: the app opened from a record's push notification (as
 * Android starts MWMainActivity when the user taps it), the record editor and the upload service
 * run as Android runs them, dialogs and pickers filled in as a user does.
 */
public abstract class RecordTestBase extends AppTestBase {

    /** Lets the app's tasks end while the server stand-in still answers them. */
    @After
    public void letTasksEnd() {
        settle();
    }

    /** Taps the "someone liked/commented on your record" notification of record rid. */
    protected RecordFragment openRecordFromNotification(int rid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MWMainActivity.class);
        intent.putExtra("FCM_TYPE", "1");
        intent.putExtra("FCM_UID", String.valueOf(rid));
        controller = Robolectric.buildActivity(MWMainActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return waitForScreen(RecordFragment.class);
    }

    /** Opens the record editor that the main screen started, the main screen going to the back. */
    protected RecordEditActivity openEditor() {
        Intent[] started = new Intent[1];
        waitFor("the editor started", () -> {
            Intent i = shadowOf(activity).getNextStartedActivity();
            if (i != null && i.getComponent() != null
                    && i.getComponent().getClassName().equals(RecordEditActivity.class.getName())) {
                started[0] = i;
            }
            return started[0] != null;
        });
        Intent intent = started[0];
        controller.pause().stop();
        editorController = Robolectric.buildActivity(RecordEditActivity.class, intent).setup();
        idle();
        return editorController.get();
    }

    protected ActivityController<RecordEditActivity> editorController;

    /** After the editor finished by itself: Android destroys it and the main screen comes back. */
    protected void editorClosed() {
        RecordEditActivity editor = editorController.get();
        waitFor("the editor finished", editor::isFinishing);
        editorController.pause().stop().destroy();
        controller.start().resume();
        idle();
    }

    /** After the editor finished: the main screen it started comes up, as Android starts it. */
    protected MWMainActivity backToMain(RecordEditActivity editor) {
        waitFor("the editor finished", editor::isFinishing);
        Intent intent = shadowOf(editor).getNextStartedActivity();
        if (editorController != null && editorController.get() == editor) {
            editorController.pause().stop().destroy();
        }
        assertTrue(String.valueOf(intent), intent != null
                && intent.getComponent().getClassName().equals(MWMainActivity.class.getName()));
        controller = Robolectric.buildActivity(MWMainActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Runs the upload service the app started, as Android would, and waits until it has stopped. */
    protected void runUploadService() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] started = new Intent[1];
        waitFor("the upload service started", () -> {
            Intent i = app.getNextStartedService();
            if (i != null && i.getComponent() != null
                    && i.getComponent().getClassName().equals(TrainingUploadService.class.getName())) {
                started[0] = i;
            }
            return started[0] != null;
        });
        Intent intent = started[0];
        boolean[] finished = new boolean[1];
        BroadcastReceiver done = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                finished[0] = true;
            }
        };
        RuntimeEnvironment.getApplication().registerReceiver(done, new IntentFilter("upload_finish"),
                Context.RECEIVER_NOT_EXPORTED);
        Robolectric.buildService(TrainingUploadService.class, intent).create().startCommand(0, 1);
        waitFor("the upload to end", () -> finished[0]);
        RuntimeEnvironment.getApplication().unregisterReceiver(done);
    }

    /** Waits for a dialog of that class to show and returns it. */
    @SuppressWarnings("unchecked")
    protected <T extends DialogFragment> T waitForDialog(FragmentActivity act, Class<T> type) {
        Object[] found = new Object[1];
        waitFor(type.getSimpleName() + " showing", () -> {
            for (Fragment f : act.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.isAdded() && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return (T) found[0];
    }

    /** Types a value into a number wheel and confirms it, as the keyboard's done key does. */
    protected static void type(View picker, int value) {
        EditText input = (EditText) ((NumberPicker) picker).getChildAt(0);
        input.setText(String.valueOf(value));
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** Opens the time dialog of a field, sets hours, minutes and seconds, and confirms. */
    protected void pickTime(FragmentActivity act, int field, int h, int m, int s) {
        act.findViewById(field).performClick();
        View v = waitForDialog(act, SimpleDlg.class).getView();
        type(v.findViewById(R.id.hour_picker), h);
        type(v.findViewById(R.id.min_picker), m);
        type(v.findViewById(R.id.sec_picker), s);
        v.findViewById(R.id.simpleDlg_ok).performClick();
        idle();
    }

    /** Opens the date dialog of a field, sets the date (month 1..12), and confirms. */
    protected void pickDate(FragmentActivity act, int field, int year, int month, int day) {
        act.findViewById(field).performClick();
        View v = waitForDialog(act, SimpleDlg.class).getView();
        type(v.findViewById(R.id.year_picker), year);
        type(v.findViewById(R.id.month_picker), month);
        type(v.findViewById(R.id.day_picker), day);
        v.findViewById(R.id.simpleDlg_ok).performClick();
        idle();
    }

    /** The scripts the app has called so far, in order. */
    protected static List<String> scripts() {
        List<String> list = new ArrayList<>();
        for (State.Call c : server().calls()) {
            list.add(c.script);
        }
        return list;
    }

    protected static int count(String script) {
        int n = 0;
        for (String s : scripts()) {
            if (s.equals(script)) n++;
        }
        return n;
    }
}
