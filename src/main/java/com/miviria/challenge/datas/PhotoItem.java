/*
 * Holds the fields of one photo and supplies static helpers that decode image files or streams at
 * reduced size for a target rectangle. The getScale overloads read only the image bounds and
 * derive a sample factor from the view size. The getBitmap overloads pass that factor to
 * BitmapFactory as inSampleSize. The file version also reads the EXIF orientation, then
 * center-crops and rotates the decoded bitmap to fit.
 */
package com.miviria.challenge.datas;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;

import com.miviria.challenge.utils.ios.GdFile;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PhotoItem {
	
	public int                width;
	public int                height;
	public String             url;
	public String             description;
	public String             urlThumbnail;
	public String             _id;
	public int                _idx;
	public boolean            _is_cert  = false;
	public boolean            _is_del   = false;
	
	public Object             _view_obj;
	public BitmapDrawable     _bd     = null;
	public int 				  rotateValue = 0;

	/**
	 * Returns 0 when the file is missing or either view dimension is 0, otherwise at least 1; for
	 * a 4000x3000 image and a 1000x1000 view, ww is 4 and hh is 3, so the scale is 3.
	 */
	public static double getScale(String filePath, int view_w, int view_h) {
		double scale = 0;
		if (GdFile.isFileExist(filePath) && view_w != 0 && view_h != 0) {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, bounds);
			double ww = bounds.outWidth / (double) view_w;
			double hh = bounds.outHeight / (double) view_h;
			// the smaller ratio keeps the decoded image at least as large as the view
			scale = ((ww > hh) ? hh : ww);
			scale = (scale < 1) ? 1.0d : scale;
		}
		return scale;
	}
	public static double getScale(String filePath, Rect rt) {
		return getScale(filePath, rt.width(), rt.height());
	}

	public static Bitmap getBitmap(String filePath, Rect wrt) {
		int angle = 0;
		// Set to 1 for 90 and 270 degree orientations, where width and height trade places; 180
		// rotates without swapping.
		int is_rotation = 0;
		Bitmap bmp = null;

		try {
			ExifInterface exif = new ExifInterface(filePath);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_UNDEFINED);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				angle = 90;
				is_rotation = 1;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				angle = 180;
				is_rotation = 0;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				angle = 270;
				is_rotation = 1;
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		Rect rt = new Rect(wrt);
		if (is_rotation == 1) {
			// Uses wrt.bottom as width and wrt.right as height, which swaps the target's sides
			// when wrt starts at 0,0, so sampling and cropping work on the unrotated image.
			rt.set(0, 0, wrt.bottom, wrt.right);
		}

		int scale = (int) PhotoItem.getScale(filePath, rt);
		if (scale == 0) {
			return bmp;
		}

		BitmapFactory.Options opBir = new BitmapFactory.Options();
		opBir.inSampleSize = scale;

		bmp = BitmapFactory.decodeFile(filePath, opBir);
		if (bmp == null) {
			return bmp;
		}

		// The crop size is clamped to the decoded bitmap so the centered crop never reaches
		// outside it.
		int crop_w = rt.width();
		int crop_h = rt.height();

		if (bmp.getWidth() < crop_w) {
			crop_w = bmp.getWidth();
		}
		if (bmp.getHeight() < crop_h) {
			crop_h = bmp.getHeight();
		}

		Matrix mx = new Matrix();
		mx.postRotate(angle);
		Bitmap cropImg = null;
		if (is_rotation == 0) {
			cropImg = Bitmap.createBitmap(bmp, (bmp.getWidth()/ 2 - crop_w / 2), (bmp.getHeight() / 2 - crop_h / 2), crop_w, crop_h, mx, false);
		} else {
			cropImg = Bitmap.createBitmap(bmp, (bmp.getWidth() / 2 - crop_w / 2), (bmp.getHeight() / 2 - crop_h / 2), crop_w, crop_h, mx, false);
		}

		// createBitmap can return the source itself, so the source is recycled only when a
		// distinct bitmap came back.
		if (cropImg != bmp && !bmp.isRecycled()) {
			bmp.recycle();
			System.gc();
		}

		return cropImg;
	}
	/**
	 * Returns the larger of the two ratios; for wd 100, rd 200 and a 300x300 area, ww is 3 and hh
	 * is 1.5, giving 3.
	 */
	public static double getScaleToMaxWindow(int wd, int rd, int act_width, int act_height) {
		double ww = act_width / (double)wd;
		double hh = act_height / (double)rd;
		return (ww < hh) ? hh : ww;
	}

	public static double getScale(InputStream fileInputStream, int view_w, int view_h) {
		double scale = 0;
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(fileInputStream, null, bounds);
		double ww = bounds.outWidth / (double) view_w;
		double hh = bounds.outHeight / (double) view_h;
		scale = ((ww > hh) ? hh : ww);
		return (scale < 1) ? 1.0d : scale;
	}
	public static double getScale(InputStream fileInputStream, Rect rt) {
		return getScale(fileInputStream, rt.width(), rt.height());
	}
	public static Bitmap getBitmap(InputStream fileInputStream, Rect wrt) {
		Bitmap bmp = null;
		Rect rt = new Rect(wrt);
		InputStream in = new BufferedInputStream(fileInputStream);
		// Marking before the bounds pass lets reset rewind the buffered stream, so the same bytes
		// are decoded again with the sample size.
		in.mark(Integer.MAX_VALUE);
		int scale = (int) PhotoItem.getScale(in, rt);
		if (scale == 0) {
			return bmp;
		}
		try {
			in.reset();
		} catch (IOException e) {
			e.printStackTrace();
			return bmp;
		}
		BitmapFactory.Options opBir = new BitmapFactory.Options();
		opBir.inSampleSize = scale;
		return BitmapFactory.decodeStream(in, null, opBir);
	}
}
