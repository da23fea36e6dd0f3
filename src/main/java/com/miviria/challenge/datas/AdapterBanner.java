package com.miviria.challenge.datas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pages of the mall banner. Each page is a view the banner built beforehand; a tap reports the
 * page position, which matches the slider position.
 */
public class AdapterBanner extends PagerAdapter {
    private static final String TAG = AdapterBanner.class.getSimpleName();

    private Context mContext;
    private List<View> mViews;
    private AdapterBannerListener listener = null;

    public interface AdapterBannerListener {
        void onClickAction(int index);
    }

    public AdapterBanner(Context context, List<View> views) {
        mContext = context;
        mViews = views;
    }

    /**
     * The listener is read at tap time, so it may be set after the pages exist.
     */
    public void setAdapterListener(AdapterBannerListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return (mViews != null) ? mViews.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = mViews.get(position);
        // A page view can have only one parent; it is detached from any earlier one first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickAction(position);
                }
            }
        });
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
