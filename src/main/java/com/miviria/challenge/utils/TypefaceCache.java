/*
 * A process-wide cache of Typeface objects loaded from app assets and keyed by asset path. The
 * check, the load and the read all happen under a lock on the table, so concurrent callers load a
 * given path at most once.
 */
package com.miviria.challenge.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

public class TypefaceCache
{
    private static final String TAG = TypefaceCache.class.getSimpleName();
    /**
     * Static, so the fonts stay in memory for the life of the process.
     */
    private static final Hashtable<String, Typeface> cache = new Hashtable<>();

    public static Typeface get(Context context, String assetPath)
    {
        synchronized (cache)
        {
            if (!cache.containsKey(assetPath))
            {
                try
                {
                    Typeface t = Typeface.createFromAsset(context.getAssets(),
                            assetPath);
                    cache.put(assetPath, t);
                }
                catch (Exception e)
                {
                    Log.e(TAG, e.getMessage());
                    // A failed load is not stored, so the next call with the same path tries to
                    // read the asset again.
                    return null;
                }
            }
            return cache.get(assetPath);
        }
    }
}
