/*
 * A TextView that applies a font from the app's assets, named by the customFont XML attribute, and
 * loads it through TypefaceCache so each asset path is read once. Only the constructors that take
 * an AttributeSet read that attribute. A view created in code keeps the default font unless
 * setCustomFontFamily(Context, String) is called.
 */
package com.miviria.challenge.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.miviria.challenge.R;

public class MwTextView extends TextView
{
    private static final String TAG = "MwTextView";

    public MwTextView(Context context)
    {
        super(context);
    }

    public MwTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setCustomFontFamily(context, attrs);
    }

    public MwTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setCustomFontFamily(context, attrs);
    }

    private void setCustomFontFamily(Context context, AttributeSet attrs)
    {
        // If attrs has no customFont value, getString returns null, TextUtils.isEmpty skips the
        // font, and the default typeface remains.
        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.MwTextView);
        String customFont = attributes.getString(R.styleable.MwTextView_customFont);
        if (!TextUtils.isEmpty(customFont))
        {
            setCustomFontFamily(context, customFont);
        }
        // recycle runs after the attribute is read, because a recycled TypedArray must not be used
        // again.
        attributes.recycle();

    }



    /**
     * Returns true in every case, including when the asset failed to load and the typeface was
     * left unchanged.
     */
    public boolean setCustomFontFamily(Context context, String asset)
    {
        Typeface typeface = TypefaceCache.get(context, asset);
        if(typeface != null)
            setTypeface(typeface);

      return true;
    }

}
