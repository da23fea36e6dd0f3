package com.miviria.challenge.utils.images;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.miviria.challenge.MWMainActivity;

/**
 * Takes a picture of what an activity's window shows.
 */
public class Screenshot {

    private final MWMainActivity mActivity;

    public Screenshot(MWMainActivity activity) {
        mActivity = activity;
    }

    /**
     * Draws the window's decor view into a new bitmap of its size. Returns null when the window
     * has no laid-out view yet.
     */
    public Bitmap snap() {
        if (mActivity == null || mActivity.getWindow() == null) {
            return null;
        }
        View view = mActivity.getWindow().getDecorView();
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }
}
