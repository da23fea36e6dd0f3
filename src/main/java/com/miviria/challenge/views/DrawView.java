/*
 * Captures a freehand drawing, such as a signature, into an off-screen bitmap as wide as the
 * screen and 700 pixels high. Touch moves add smoothed curve segments to a path that is stroked
 * onto the bitmap's canvas, and onDraw copies that bitmap to the screen. saveBitmap writes the
 * bitmap as a JPEG named by the current time, to the second, into the folder from MwPref. It then
 * passes the file's path to the listener.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.miviria.challenge.utils.prefs.MwPref;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DrawView extends View {
	private final static String TAG = DrawView.class.getSimpleName();


	public interface DrawViewListener {
		void saveDone(String filePath);
	}

	private DrawViewListener drawViewListener = null;

	// 繪圖的路徑
	private Path path = new Path();
	public Paint paint = new Paint();
	// 最後一次的繪圖座標 
	private float preX, preY;
	
	// 快取繪圖對象
	private Canvas cacheCanvas;
	private Bitmap cacheBitmap;

	private int view_width,view_height;
	private MwPref mwPref;

	public DrawView(Context context,AttributeSet attrs) {
		super(context,attrs);
		mwPref = new MwPref(context);

		cacheCanvas = new Canvas();
		// 螢幕寬度，固定高度
		this.view_width = context.getResources().getDisplayMetrics().widthPixels;
		this.view_height = 700;

		// 建立快取點陣圖
		cacheBitmap = Bitmap.createBitmap(view_width, view_height, Bitmap.Config.ARGB_8888);
		// 設置緩存
		cacheCanvas.setBitmap(cacheBitmap);
		// 初始化緩存
		cacheCanvas.drawColor(Color.WHITE);
		
		// 設置繪圖參數
		paint.setColor(Color.BLACK);
		// 設置繪圖樣式
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(8f);

	}

	public void setupDrawViewListener(DrawViewListener listener) {
		this.drawViewListener = listener;
	}

	/**
	 * Clear current drawings.
	 * */
	public void clearDraw(){
		Log.e(TAG, "clearDraw");
		path.reset();
		// CLEAR leaves transparent pixels, so the bitmap is filled white again to match its
		// initial background.
		cacheCanvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
		cacheBitmap.eraseColor(Color.WHITE);
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(cacheBitmap, 0, 0, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 取得觸控點座標
		float x = event.getX();
		float y = event.getY();
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 手指按下時，將繪圖路徑移動逞現在的座標
			path.moveTo(x, y);
			preX = x;
			preY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// 與上次移動的座標中有一個點超出誤差值才會繪圖 
			float dx = Math.abs(x - preX);
			float dy = Math.abs(y - preY);
			// Moves of 5 pixels or less on both axes are skipped without updating preX and preY,
			// so jitter builds up until one axis passes the threshold; a move from (100,100) to
			// (104,103) draws nothing.
			if (dx > 5 || dy > 5) {
				// The previous point is the control point and the midpoint to the new point is the
				// end, giving a curve through the samples instead of straight segments.
				path.quadTo(preX, preY, (preX + x) / 2, (preY+y) / 2);
		        preX = x;
		        preY = y;
		        // 繪製路徑
		        cacheCanvas.drawPath(path, paint); 
			}
			break;
		case MotionEvent.ACTION_UP:
			// 手指放開時，重置繪圖路徑
			path.reset();
			break;
		}
		// 通知重繪
		invalidate();
		
		// Returning true claims the gesture, so this view goes on receiving its move and up
		// events.
		return true;
	}

	public void saveBitmap() throws Exception {
		String folder = mwPref.getSignUpFolder();
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
		File f = new File(folder + File.separator + timeStamp + ".jpg");

		f.createNewFile();
		FileOutputStream fOut = new FileOutputStream(f);
		try {
			cacheBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

			fOut.flush();
		} finally {
			fOut.close();
		}

		Toast.makeText(getContext(),"上傳簽名中...",Toast.LENGTH_SHORT).show();

		if (drawViewListener != null)
			drawViewListener.saveDone(f.getAbsolutePath());
	}

}
