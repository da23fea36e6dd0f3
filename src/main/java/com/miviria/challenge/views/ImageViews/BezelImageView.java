package com.miviria.challenge.views.ImageViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is cut to the oval (a circle for a square view) that fills its
 * bounds, as used for user pictures, club logos and the round workout frames. Everything else is
 * a plain ImageView: image loaders, setImage* and the selected state work as usual.
 */
public class BezelImageView extends ImageView {

    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();

    public BezelImageView(Context context) {
        this(context, null);
    }

    public BezelImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (getDrawable() == null || w <= 0 || h <= 0) {
            super.onDraw(canvas);
            return;
        }
        mBounds.set(0, 0, w, h);
        // The picture is drawn into its own layer and only the part under the oval is kept.
        int save = canvas.saveLayer(mBounds, null);
        super.onDraw(canvas);
        canvas.drawOval(mBounds, mMaskPaint);
        canvas.restoreToCount(save);
    }
}
