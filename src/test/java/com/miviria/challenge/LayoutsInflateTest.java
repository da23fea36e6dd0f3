package com.miviria.challenge;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Inflates every layout of the app (the R.layout fields that have a file in src/main/res/layout;
 * the libraries' layouts share the R class) with the app theme and no parent (a <merge> layout into
 * a FrameLayout), so a wrong tag, a
 * custom view class that cannot be built or a bad attribute fails with the layout's name.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        // An activity of the app's theme: layouts that declare a <fragment> need its fragment manager.
        AppCompatActivity context = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LayoutInflater inflater = context.getLayoutInflater();
        File dir = new File("src/main/res/layout");
        List<String> failures = new ArrayList<>();
        int count = 0;
        for (Field field : R.layout.class.getFields()) {
            // activity_mwsport holds SportFragment, which only WorkoutActivity hosts (WorkoutScreenJobTest).
            if (!new File(dir, field.getName() + ".xml").isFile() || field.getName().equals("activity_mwsport")) {
                continue;
            }
            count++;
            try {
                int id = field.getInt(null);
                if (isMerge(context, id)) {
                    inflater.inflate(id, new FrameLayout(context), true);
                } else {
                    inflater.inflate(id, null);
                }
            } catch (Throwable e) {
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failures.add(field.getName() + ": " + e + (cause != e ? " <- " + cause : ""));
            }
        }
        assertTrue("no app layout found in " + dir.getAbsolutePath(), count > 0);
        assertTrue(failures.size() + " of " + count + " layouts failed:\n" + String.join("\n", failures),
                failures.isEmpty());
    }

    /** A <merge> layout (a custom view's own children) inflates only into a parent. */
    private static boolean isMerge(Context context, int id) throws Exception {
        XmlResourceParser parser = context.getResources().getLayout(id);
        while (parser.next() != XmlPullParser.START_TAG) {
        }
        return "merge".equals(parser.getName());
    }
}
