package com.miviria.challenge.utils.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;

/**
 * Picture helpers.
 */
public class GdPicture {

    private static final String TAG = "GdPicture";

    /**
     * Decodes the image file into a bitmap of exactly width x height: upright as its EXIF
     * orientation says, scaled to cover the size and cut to the middle. Returns null when the file
     * cannot be decoded or a size is not positive.
     */
    public static Bitmap getBitmap(String path, int width, int height) {
        if (path == null || width <= 0 || height <= 0) {
            return null;
        }

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }

        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotate = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotate = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotate = 270;
            }
        } catch (IOException e) {
            Log.w(TAG, "no exif for " + path);
        }

        // the stored size, turned the way the picture is shown
        int srcW = (rotate == 90 || rotate == 270) ? bounds.outHeight : bounds.outWidth;
        int srcH = (rotate == 90 || rotate == 270) ? bounds.outWidth : bounds.outHeight;

        // the largest power of two that keeps both sides at least the requested size
        int sample = 1;
        while (srcW / (sample * 2) >= width && srcH / (sample * 2) >= height) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        Bitmap upright = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(),
                matrix, true);
        if (upright != decoded) {
            decoded.recycle();
        }

        // scale to cover the requested size, then cut the middle
        float scale = Math.max(width / (float) upright.getWidth(), height / (float) upright.getHeight());
        int scaledW = Math.max(width, Math.round(upright.getWidth() * scale));
        int scaledH = Math.max(height, Math.round(upright.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(upright, scaledW, scaledH, true);
        if (scaled != upright) {
            upright.recycle();
        }
        Bitmap result = Bitmap.createBitmap(scaled, (scaledW - width) / 2, (scaledH - height) / 2,
                width, height);
        if (result != scaled) {
            scaled.recycle();
        }
        return result;
    }
}
