/*
 * Follows the two share choices in the dialog that record 201's share button opens. The link share
 * builds a Facebook SDK share and starts FacebookActivity; the test reads that intent's extras
 * rather than running the SDK screen. The sport-picture share opens TakePictureFragment, takes a
 * gallery photo returned through the shadow activity, lays the record's numbers over it in
 * flippable templates, and hands the result to the same SDK activity.
 */
package com.miviria.challenge.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.facebook.FacebookActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.CommentEditDlgFragment;
import com.miviria.challenge.frgs.RecordFragment;
import com.miviria.challenge.frgs.TakePictureFragment;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Job 4: share a record. The link share hands the Facebook SDK's share dialog the record's link
 * and quote (the SDK starts its own activity; Facebook itself is the host's part); the sport
 * picture lays the record's numbers over a gallery photo.
 */
public class RecordShareJobTest extends RecordTestBase {

    @Test
    public void shareTheRecordsLinkOnFacebook() {
        loginAs("amy@example.com", "run4fun");
        RecordFragment rec = openRecordFromNotification(201);
        in(rec, R.id.recordFrag_shareLayout).performClick();
        // The plain-text option is the link share.
        waitForDialog(activity, CommentEditDlgFragment.class).getView().findViewById(R.id.shareDlg_plainText).performClick();
        idle();

        // The SDK starts FacebookActivity; the test inspects the started intent instead of showing
        // it.
        Intent fb = shadowOf(activity).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), fb.getComponent().getClassName());
        // The SDK packs its arguments under METHOD_ARGS, with a nested params bundle that holds
        // the link and the quote.
        Bundle args = fb.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS");
        Bundle params = args.getBundle("params");
        // The link carries rid=201, so the shared page refers to this record.
        assertEquals("http://www.app.example/artapp/fbOpenGraph.php?rid=201&ver=2", params.getString("link"));
        // The quote includes the distance as the card shows it, 10.20.
        assertTrue(params.getString("quote"), params.getString("quote").contains("10.20"));
    }

    @Test
    public void makeASportPictureFromAGalleryPhoto() throws Exception {
        loginAs("amy@example.com", "run4fun");
        RecordFragment rec = openRecordFromNotification(201);
        in(rec, R.id.recordFrag_shareLayout).performClick();
        // The sport-picture option swaps the screen to TakePictureFragment.
        waitForDialog(activity, CommentEditDlgFragment.class).getView().findViewById(R.id.shareDlg_sportPicture).performClick();
        TakePictureFragment pic = waitForScreen(TakePictureFragment.class);

        in(pic, R.id.takePictureFrag_galleryLayout).performClick();
        // The gallery button starts an ACTION_PICK activity for result, which the test answers
        // through the shadow.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(activity.getCacheDir(), "gallery.png");
        try (FileOutputStream os = new FileOutputStream(photo)) {
            // A blank 400 × 300 PNG stands for the gallery photo; only its arrival in the preview
            // is checked.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
        FrameLayout preview = in(pic, R.id.takePictureFrag_picturePreviewLayout);
        assertEquals(View.VISIBLE, preview.getVisibility());
        // The preview holds exactly one child, the photo that was picked.
        assertEquals(1, preview.getChildCount());

        // Six templates; each shows the record's distance and time.
        ViewFlipper templates = in(pic, R.id.takePictureFrag_viewFlipper);
        assertEquals(6, templates.getChildCount());
        // Templates show the distance as 10.2, unlike the card's 10.20, and the time as minutes
        // and seconds, 55:00.
        assertEquals("10.2", ((TextView) templates.getCurrentView().findViewById(R.id.distance)).getText().toString());
        assertEquals("55:00", ((TextView) templates.getCurrentView().findViewById(R.id.time)).getText().toString());
        // Tapping the flipper moves to the next template, index 1, which still shows the same
        // distance.
        templates.performClick();
        assertEquals(1, templates.getDisplayedChild());
        assertEquals("10.2", ((TextView) templates.getCurrentView().findViewById(R.id.distance)).getText().toString());

        // Share hands the picture to the Facebook SDK.
        in(pic, R.id.takePictureFrag_shareImage).performClick();
        idle();
        // Sharing the picture goes through the same FacebookActivity as the link share.
        Intent fb = shadowOf(activity).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), fb.getComponent().getClassName());
    }
}
