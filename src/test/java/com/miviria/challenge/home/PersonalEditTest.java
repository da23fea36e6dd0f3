/*
 * Checks the profile edit screen. It opens from the home's profile area and waits until the
 * country spinner has four entries and the city spinner more than one, then edits fields and saves
 * to the stub server. Saved values are read back from the server's record for user 1, and the
 * reloaded home's profile text is checked. A photo is supplied by answering the app's gallery pick
 * request through Robolectric's activity shadow with a PNG written to a temp file. uploadedFiles
 * then confirms that the save request carried a file entry named "file".
 */
package com.miviria.challenge.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.HomeFragment;
import com.miviria.challenge.frgs.PersonalEditFragment;
import com.miviria.stub.server.J;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/** Job 3: edit my profile (name, photo, country and city, gender, unit), saved and shown on the home. */
public class PersonalEditTest extends HomeTestBase {

    @Test
    public void profileEditedOnTheEditScreenIsSavedAndShownOnTheHome() throws Exception {
        HomeFragment home = openMe("amy@example.com", "run4fun");
        PersonalEditFragment edit = openEdit(home);
        Spinner country = in(edit, R.id.user_country_spinner);
        Spinner city = in(edit, R.id.user_city_spinner);
        Spinner gender = in(edit, R.id.user_gender_spinner);
        Spinner unit = in(edit, R.id.user_unit_spinner);
        assertEquals("Amy Chen", ((EditText) in(edit, R.id.user_name_edit)).getText().toString());
        assertEquals("Taiwan", country.getSelectedItem());
        assertEquals("Taipei", city.getSelectedItem());
        assertEquals("Female", gender.getSelectedItem());
        assertEquals("km", unit.getSelectedItem());

        ((EditText) in(edit, R.id.user_name_edit)).setText("Amy Lin");
        // In this seed, stored ids are one above spinner positions: city position 1 is saved as
        // city_id 2, unit position 1 as unit 2, and later country position 1 as country_id 2.
        city.setSelection(1);
        unit.setSelection(1);
        // A new photo from the gallery.
        in(edit, R.id.user_icon_img).performClick();
        assertEquals(View.VISIBLE, in(edit, R.id.personalEditView_photoFunctions).getVisibility());
        in(edit, R.id.viewPhotoFunctions_choosePhoto).performClick();
        // The shadow hands back the pick request the app started, and receiveResult answers it
        // with a file URI as a gallery app would.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));

        int loads = count("getIndexTopBanner.php");
        in(edit, R.id.mw_send_btn).performClick();
        waitFor("the profile on the server", () -> "Amy Lin".equals(J.s(server().user("1"), "name")));
        JsonObject amy = server().user("1");
        assertEquals(2, J.i(amy, "city_id"));
        assertEquals(1, J.i(amy, "country_id"));
        assertEquals(1, J.i(amy, "gender_id"));
        assertEquals(2, J.i(amy, "unit"));
        // An uploaded photo is stored under a path starting with /img/up/, which shows the image
        // went through the upload rather than keeping the old value.
        assertTrue(J.s(amy, "img").startsWith("/img/up/"));
        assertTrue(uploadedFiles("updateUserInfo.php").contains("file"));

        HomeFragment after = waitForScreen(HomeFragment.class);
        waitForHomeLoaded(loads);
        assertEquals("Amy Lin@1", MyHomeTest.text(after, R.id.homeFrag_profileText));
    }

    @Test
    public void sendingWithoutChangesSavesNothingAndANewCountryComesWithItsCities() {
        HomeFragment home = openMe("amy@example.com", "run4fun");
        PersonalEditFragment edit = openEdit(home);
        in(edit, R.id.mw_send_btn).performClick();
        home = waitForScreen(HomeFragment.class);
        settle();
        assertNull(server().lastCall("updateUserInfo.php"));

        // The city list is that of the country the profile has: choosing Japan saves the country
        // without a city, and the next edit lists the cities of Japan.
        edit = openEdit(home);
        ((EditText) in(edit, R.id.user_name_edit)).setText("");
        ((Spinner) in(edit, R.id.user_country_spinner)).setSelection(1);
        // An emptied name does not overwrite the stored one, which stays "Amy Chen". The new
        // country is stored with city_id 0.
        in(edit, R.id.mw_send_btn).performClick();
        waitFor("the country on the server", () -> J.i(server().user("1"), "country_id") == 2);
        assertEquals(0, J.i(server().user("1"), "city_id"));
        assertEquals("Amy Chen", J.s(server().user("1"), "name"));
        home = waitForScreen(HomeFragment.class);
        settle();

        edit = openEdit(home);
        Spinner city = in(edit, R.id.user_city_spinner);
        // After the reload, the city list holds two cities, Tokyo first, and the previous city is
        // no longer selected.
        assertEquals("Tokyo", city.getItemAtPosition(0));
        assertEquals(2, city.getCount());
        assertNotEquals("Taipei", city.getSelectedItem());
    }

    private PersonalEditFragment openEdit(HomeFragment home) {
        in(home, R.id.homeFrag_profileLayout).performClick();
        PersonalEditFragment edit = waitForScreen(PersonalEditFragment.class);
        // Four countries and more than one city mean both lists have loaded, so later setSelection
        // calls and reads act on the loaded entries.
        waitFor("the country and city lists", () -> ((Spinner) in(edit, R.id.user_country_spinner)).getCount() == 4
                && ((Spinner) in(edit, R.id.user_city_spinner)).getCount() > 1);
        return edit;
    }

    /**
     * Keeps the files of the last call to the script and returns null if the script was never
     * called.
     */
    private static java.util.List<String> uploadedFiles(String script) {
        java.util.List<String> files = null;
        for (com.miviria.stub.server.State.Call c : server().calls()) {
            if (c.script.equals(script)) files = c.files;
        }
        return files;
    }

    private static File photo() throws Exception {
        // A 64x64 single-colour bitmap is written as PNG, which ignores the quality argument. This
        // gives a small real image file whose URI the app can read.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 60, 40));
        File file = File.createTempFile("portrait", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
