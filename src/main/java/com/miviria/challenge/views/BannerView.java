/*
 * Builds a swipeable banner from a list of MallSlider entries, with one page and one dot indicator
 * per entry. The constructor casts its context to MWMainActivity to get the preferences, so the
 * view must be created with that activity. initViews sizes the frame from the first slider's
 * height, builds the pages and dots together, and gives the pages to AdapterBanner for the
 * ViewPager. Selecting a page updates the dots. A tap reported by the adapter sends that slider's
 * click action through UtilsMgr.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.AdapterBanner;
import com.miviria.challenge.datas.MallSlider;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.ImageViews.BezelImageView;
import com.miviria.challenge.views.utils.DotImageView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BannerView extends RelativeLayout
{
    private static final String TAG = "BannerView";

    /* Params */
    private Context mContext;
    private MwPref mwPref;
    /**
     * May be null. In that case no pages or dots are built and dots stays null.
     */
    private ArrayList<MallSlider> sliders;

    /* Views */
    private ViewPager viewPager;
    private RelativeLayout layoutFrame;
    private LinearLayout layoutDots;

    /* Dots */
    private DotImageView[] dots;
    /**
     * Holds only the most recently created dot; the dots array keeps all of them.
     */
    private DotImageView dotImageView;

    /* Adapters */
    private AdapterBanner adapterBanner;

    /* ViewPager outside data */
    private List<View> views;

    public BannerView(Context context, AttributeSet aSet, ArrayList<MallSlider> sliders)
    {
        super(context, aSet);
        inflate(getContext(), R.layout.view_banner, this);

        this.mContext = context;
        this.mwPref = ((MWMainActivity) context).getPref();
        this.sliders = sliders;

        findViews();
        initViews();
    }

    private void findViews()
    {
        layoutFrame = findViewById(R.id.viewBanner_frame);
        viewPager = findViewById(R.id.viewBanner_pager);
        layoutDots = findViewById(R.id.viewBanner_dots);
    }

    private void initViews()
    {
        // A fallback of 100 pixels is used when there are no sliders.
        int height = 100;
        // Only the first slider sets the height for every page. Its height is converted from dp to
        // pixels, scaled by 0.6 and truncated. For example, if the conversion gives 400, the frame
        // becomes 240 pixels tall.
        if (sliders != null && sliders.size() > 0) height = (int) (mwPref.convertDpToPixel(sliders.get(0).getHeight()) * 0.6);
        RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
        layoutFrame.setLayoutParams(frameParams);

        views = initBannerViews(sliders);
        adapterBanner = new AdapterBanner(mContext, views);
        viewPager.setAdapter(adapterBanner);
        // Only page selection does any work; the two scroll callbacks are empty.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int arg0)
            {
                refreshDots(arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {

            }

            @Override
            public void onPageScrollStateChanged(int arg0)
            {

            }
        });
        adapterBanner.setAdapterListener(new AdapterBanner.AdapterBannerListener()
        {
            @Override
            public void onClickAction(int index)
            {
                toBanner(index);
            }
        });
    }

    private void toBanner(int index)
    {
        if (sliders != null && sliders.size() > 0)
        {
            // index comes from the adapter and is used directly on sliders. A null entry is
            // skipped and nothing is sent.
            MallSlider ms = sliders.get(index);
            if (ms != null)
            {
                String clickAction = ms.getClick_action();
                UtilsMgr.sendMwAppCmd(mContext, clickAction);
            }
        }
    }

    /**
     * Init banner view
     */
    private List<View> initBannerViews(ArrayList<MallSlider> sliders)
    {
        // Each page and its dot are created in the same loop pass, so page i matches dots[i].
        // refreshDots relies on this.
        List<View> views = new LinkedList<View>();

        if (sliders != null)
        {
            int size = sliders.size();
            // The array length equals the slider count, and the array is created only when sliders
            // is non-null.
            dots = new DotImageView[size];
            for (int i = 0; i < size; i++)
            {
                // The pager is passed as the parent but the page is not attached, so the page gets
                // the pager's layout params while the adapter does the adding.
                View viewBanner = LayoutInflater.from(getContext()).inflate(R.layout.view_banner_image, viewPager, false);
                BezelImageView imageView = (BezelImageView) viewBanner.findViewById(R.id.viewBannerImage);

                // The list is already typed as MallSlider, so this check only filters out null
                // entries. A null entry still gets a blank page and a dot.
                if (sliders.get(i) instanceof MallSlider)
                {
                    MallSlider mSlider = sliders.get(i);
                    String path = ((MallSlider) mSlider).getPath();

                    // A null or empty path leaves the page's image view without a loaded image.
                    if (!TextUtils.isEmpty(path))
                    {
                        UtilsMgr.getImageLoader(mContext).displayImage(path, imageView, UtilsMgr.getDisplayOptionsSmall(), null);
                    }
                }
                views.add(viewBanner);

                // Each dot receives its page index i as the third constructor argument.
                dotImageView = new DotImageView(mContext, null, i);
                layoutDots.addView(dotImageView);
                dots[i] = dotImageView;
            }
        }

        return views;
    }

    /**
     * Refresh dots status
     * 
     * @param viewPosition
     *            selected page
     */
    private void refreshDots(int viewPosition)
    {
        // Exactly one dot, the one whose index equals the selected page, is marked selected. All
        // the others are cleared.
        viewPager.setCurrentItem(viewPosition);
        for (int i = 0; i < dots.length; i++)
        {
            DotImageView dot = dots[i];

            if (i == (viewPosition))
            {
                dot.setSelectStatus(true);
            }
            else
            {
                dot.setSelectStatus(false);
            }
        }
    }
}
