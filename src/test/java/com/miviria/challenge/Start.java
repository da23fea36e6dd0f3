package com.miviria.challenge;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.frgs.LoginFragment;
import com.miviria.challenge.frgs.LoginMwFragment;
import com.miviria.challenge.frgs.MainRacesFragment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start (README: mvn -q test -Dtest=Start): the server stand-in, then MWApplication and
 * MWMainActivity created by Robolectric as Android would. Logged out, the login screen shows; an
 * e-mail login with a seeded user through its fields and button lands on the races screen. Each
 * screen is printed and saved as target/start-*.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestBase {

    @Test
    public void startLogInAndSeeTheRaces() throws Exception {
        startApp();
        show("start-1-logged-out", waitForScreen(LoginFragment.class));

        view(R.id.loginFrag_mwLoginButton).performClick();
        waitForScreen(LoginMwFragment.class);
        ((EditText) view(R.id.loginMwFrag_emailEdit)).setText("amy@example.com");
        ((EditText) view(R.id.loginMwFrag_passwordEdit)).setText("run4fun");
        view(R.id.loginMwFrag_loginButton).performClick();

        MainRacesFragment races = waitForScreen(MainRacesFragment.class);
        RecyclerView list = view(R.id.fragMainRaces_list);
        waitFor("the races from the server stand-in", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        show("start-2-races", races);
    }

    private void show(String name, Fragment screen) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target", name + ".png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
        }
        System.out.println("Showing " + screen.getClass().getSimpleName() + ": " + out.getAbsolutePath());
    }
}
