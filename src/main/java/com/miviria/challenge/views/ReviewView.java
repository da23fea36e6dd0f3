/*
 * Builds a two-tab pager of review reports inside the given layout: a weekly report, and a report
 * for the previous calendar month titled with that month's short name. The constructor works out
 * month boundaries in the local calendar as Unix seconds and passes them to the month fragment. It
 * then binds the pager to the tab strip.
 */
package com.miviria.challenge.views;

import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.miviria.challenge.R;
import com.miviria.challenge.frgs.ReviewChildFragment;
import com.miviria.challenge.frgs.ReviewWeekFragment;
import com.miviria.challenge.views.utils.TabPagerAdapter;
import com.library.tabstrip.PagerSlidingTabStrip;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class ReviewView {

    public ReviewView(LinearLayout parent, FragmentManager fragmentManager) {
        Calendar calendar = Calendar.getInstance();
        // Truncates now to 00:00 on day 1 of the current month. For example, on day 17 of month M
        // this gives the start of M, and the adds below step to M-1 and then M-2.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Divided by 1000 because the fragment takes seconds rather than milliseconds.
        long mopQueryTime = calendar.getTimeInMillis() / 1000;
        calendar.add(Calendar.MONTH, -1);
        // MMM gives the abbreviated month name in the default locale.
        SimpleDateFormat formatter = new SimpleDateFormat("MMM");
        String momDate = formatter.format(calendar.getTime());
        long momQueryTime = calendar.getTimeInMillis() / 1000;
        calendar.add(Calendar.MONTH, -1);
        long prevMomQueryTime = calendar.getTimeInMillis() / 1000;

        ArrayList<String> titles = new ArrayList<>();
        ArrayList<Fragment> fragments = new ArrayList<>();
        titles.add(parent.getContext().getResources().getString(R.string.reviewFrag_weekReport));
        titles.add(
                String.format(parent.getContext().getResources().getString(R.string.reviewFrag_monthReport), momDate));

        fragments.add(ReviewWeekFragment.newInstance());
        // Passes the start of last month, the start of this month, the start of the month before
        // last, and the start of last month again.
        fragments.add(ReviewChildFragment.newInstance(momQueryTime, mopQueryTime, prevMomQueryTime, momQueryTime));

        // parent must contain tabFrag_pager and tabFrag_tab, or the calls below throw
        // NullPointerException.
        ViewPager viewPager = (ViewPager) parent.findViewById(R.id.tabFrag_pager);
        viewPager.setAdapter(new TabPagerAdapter(fragmentManager, titles, fragments));

        PagerSlidingTabStrip tabsStrip = (PagerSlidingTabStrip) parent.findViewById(R.id.tabFrag_tab);
        tabsStrip.setViewPager(viewPager);
    }
}
