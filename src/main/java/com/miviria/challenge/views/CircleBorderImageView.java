/*
 * Draws the ImageView's drawable cropped to a circle, with a filled ring of borderColor behind it.
 * onMeasure stores the inner size, which is the measured size minus the border on each side. Each
 * onDraw converts the current drawable to a bitmap, center-crops it to that inner size and paints
 * it through a BitmapShader as a circle. The radius and center come from the inner height alone,
 * so the circle is placed from the top-left corner. The usual ImageView drawing is replaced,
 * because onDraw never calls super.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * 圓形形狀的圖片, 並且可以帶有邊框
 */
public class CircleBorderImageView extends ImageView {

    private Paint paint;
    private Paint paintBorder;
    private BitmapShader shader;

    private Bitmap image;

    /**
     * Replaced in setup by 5 dip converted to pixels; setBorderWidth later takes a raw pixel
     * value.
     */
    private int borderWidth = 2;
    private int borderColor = Color.parseColor("#ccdb28");
    private int viewWidth;
    private int viewHeight;

    public CircleBorderImageView(Context context) {
        super(context);
        setup();
    }

    public CircleBorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public CircleBorderImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {

        paint = new Paint();
        paint.setAntiAlias(true);

        paintBorder = new Paint();
        // paintBorder already exists here, so the color is applied; the null check inside
        // setBorderColor only matters if it ran earlier.
        setBorderColor(borderColor);
        paintBorder.setAntiAlias(true);

        borderWidth = dipToPixels(5);
    }

    /**
     * The cast truncates, so at density 1.5 a value of 5 dip gives 7.5 and then 7 pixels.
     */
    private int dipToPixels(int dip) {

        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
    }

    public void setBorderWidth(int borderWidth) {

        this.borderWidth = borderWidth;
        // This only redraws; viewWidth and viewHeight keep the old border until the next measure
        // pass recomputes them.
        this.invalidate();
    }

    public void setBorderColor(int borderColor) {

        if (paintBorder != null)
            paintBorder.setColor(borderColor);

        this.invalidate();
    }

    /**
     * A BitmapDrawable hands back its own bitmap. Any other drawable is rendered at its intrinsic
     * size, and a size of zero or less makes createBitmap throw IllegalArgumentException, which
     * loadBitmap catches.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {

        if (drawable instanceof BitmapDrawable)
            return ((BitmapDrawable) drawable).getBitmap();

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Returns false when there is no drawable or it cannot be converted; onDraw then draws
     * nothing, not even the border.
     */
    private boolean loadBitmap() {

        Drawable drawable = getDrawable();
        boolean bLoaded = false;

        if (drawable != null) {
            try {
                image = drawableToBitmap(drawable);
                if (image != null) {
                    bLoaded = true;
                }

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return bLoaded;
    }


    /**
     * Example with height and width both 80 and a 200 by 100 source: scale is max(0.4, 0.8), which
     * is 0.8, giving 160 by 80 with left at -40, so 40 pixels are cut from each side. On
     * OutOfMemoryError the result is null.
     */
    public Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {

        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        float scale = Math.max(xScale, yScale);

        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size give by the parameters
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;

        // The target rectangle for the new, scaled version of the source bitmap will now
        // be
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it.
        Bitmap dest = null;
        try {
            dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
            Canvas canvas = new Canvas(dest);
            canvas.drawBitmap(source, null, targetRect, null);

        } catch (OutOfMemoryError error) {
        }

        return dest;
    }

    @Override
    public void onDraw(Canvas canvas) {

        if (!loadBitmap()) return;

        Bitmap sBitmap;
        if (image != null) {
            sBitmap = scaleCenterCrop(image, viewHeight, viewWidth);
            // A null crop keeps the previous shader on the paint, but the image circle below is
            // then skipped and only the ring is drawn.
            if (sBitmap != null) {
                shader = new BitmapShader(sBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                paint.setShader(shader);
            }

            // Draw the border
            int circleCenter = viewHeight / 2;
            canvas.drawCircle(circleCenter + borderWidth, circleCenter + borderWidth, circleCenter + borderWidth, paintBorder);
            if (sBitmap != null)
                canvas.drawCircle(circleCenter + borderWidth, circleCenter + borderWidth, circleCenter, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(widthMeasureSpec, heightMeasureSpec);

        // These inner sizes are what onDraw crops the bitmap to.
        viewWidth = width - (borderWidth * 2);
        viewHeight = height - (borderWidth * 2);

        setMeasuredDimension(width, height);
    }

    private int measureWidth(int measureSpec) {

        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // Outside EXACTLY mode, the size is the drawable's intrinsic size plus the border, limited
        // by the spec size in AT_MOST mode.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            Drawable drawable = getDrawable();
            result = (drawable != null ? Math.max(drawable.getIntrinsicWidth(), 0) : 0) + (borderWidth * 2);
            if (specMode == MeasureSpec.AT_MOST)
                result = Math.min(result, specSize);
        }
        return result;
    }

    private int measureHeight(int measureSpecWidth, int measureSpecHeight) {

        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpecHeight);
        int specSize = MeasureSpec.getSize(measureSpecHeight);

        // Same rule as measureWidth, using the drawable's intrinsic height: at AT_MOST 60 with
        // intrinsic height 100 and a 10 pixel border, min(120, 60) gives 60.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            Drawable drawable = getDrawable();
            result = (drawable != null ? Math.max(drawable.getIntrinsicHeight(), 0) : 0) + (borderWidth * 2);
            if (specMode == MeasureSpec.AT_MOST)
                result = Math.min(result, specSize);
        }
        return result;
    }
}
