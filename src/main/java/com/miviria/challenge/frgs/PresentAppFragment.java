/*
 * Runs an introductory carousel with one page per entry in mResources and a matching row of dots.
 * PresentImageAdapter inflates each page: every page but the last shows an image with a title and
 * tip, and the last shows a login button instead. Swipes and dot taps both go through refreshDots,
 * which moves the pager to that position and marks only its dot selected. Pressing login calls
 * setPrefPresentApp on the shared MwPref and, half a second later, pops the back stack to leave
 * the screen.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.utils.DotImageView;

public class PresentAppFragment extends MWFragment {
    private static final String TAG = "PresentAppFragment";

    /**
     * One dot per page, indexed by page position, filled in initViews.
     */
    private DotImageView[] dots;
    /**
     * Holds the most recently created dot while initViews builds the row.
     */
    private DotImageView dotImageView;
    private LinearLayout layoutDots;
    private ViewPager viewPager;
    /**
     * Its length sets both the page count in the adapter and the number of dots.
     */
    private int[] mResources = {
            R.drawable.ic_present_1,
            R.drawable.ic_present_2,
            R.drawable.ic_present_3,
            R.drawable.ic_present_4
    };

    private Context mContext;
    private MwPref mwPref;

    public PresentAppFragment() {
    }

    public static PresentAppFragment newInstance() {
        PresentAppFragment fragment = new PresentAppFragment();

        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mContext = activity;
        mwPref = ((MWMainActivity) mContext).getPref();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_present_app, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.fragPresentApp_viewPager);
        layoutDots = (LinearLayout) view.findViewById(R.id.fragPresentApp_dots);
    }

    private void initViews() {
        // The adapter reads mResources, which is set at construction, so it is ready before any
        // page is requested.
        viewPager.setAdapter(new PresentImageAdapter(mContext));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A swipe reuses refreshDots so the dots follow the pager.
                refreshDots(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        dots = new DotImageView[mResources.length];
        for (int i = 0; i < mResources.length; i++) {
            // The third argument is the dot's index, which the click listener receives back as
            // position.
            dotImageView = new DotImageView(mContext, null, i);
            dotImageView.setOnClickListener(new DotImageView.DotClickListener() {
                @Override
                public void onClick(int position) {
                    refreshDots(position);
                }
            });

            layoutDots.addView(dotImageView);

            dots[i] = dotImageView;
        }

        // Selects the first page and dot when the screen opens.
        refreshDots(0);
    }

    /**
     * Example with four pages: refreshDots(2) shows page 2, selects dot 2, and clears dots 0, 1
     * and 3.
     */
    private void refreshDots(int position) {
        viewPager.setCurrentItem(position);

        for (int i = 0; i < dots.length; i++) {
            DotImageView dot =  dots[i];
            if (i == position) {
                dot.setSelectStatus(true);
            } else {
                dot.setSelectStatus(false);
            }
        }
    }

    @Override
    public void msgDispatch(Message msg) {
    }

    @Override
    public int msgId() {
        return 589843;
    }

    class PresentImageAdapter extends PagerAdapter {
        /**
         * Set from the constructor argument and used only for inflating and for string lookups.
         */
        Context mContext;
        LayoutInflater mLayoutInflater;

        /**
         * Overwritten on each instantiateItem call, so these fields refer only to the most
         * recently built page.
         */
        RelativeLayout layoutNormal, layoutLogin;
        ImageView imageViewLogin, imageViewNormal;
        TextView textViewNormalTip, textViewNormalTitle;
        Button buttonLogin;

        public PresentImageAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mResources.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((RelativeLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Defaults match position 0, so every branch below leaves valid ids.
            int titleId = R.string.item_present_share_title,
                    tipId = R.string.item_present_share_tip;
            View itemView = mLayoutInflater.inflate(R.layout.item_present_image_new, container, false);

            layoutNormal = (RelativeLayout) itemView.findViewById(R.id.itemPresentImageNew_normal);
            layoutLogin = (RelativeLayout) itemView.findViewById(R.id.itemPresentImageNew_login);
            imageViewNormal = (ImageView) itemView.findViewById(R.id.itemPresentImageNew_normalImage);
            imageViewLogin = (ImageView) itemView.findViewById(R.id.itemPresentImageNew_loginImage);
            textViewNormalTitle = (TextView) itemView.findViewById(R.id.itemPresentImageNew_normalTitle);
            textViewNormalTip = (TextView) itemView.findViewById(R.id.itemPresentImageNew_normalTip);
            buttonLogin = (Button) itemView.findViewById(R.id.itemPresentImageNew_loginButton);

            // The item layout holds both variants, so both are hidden before exactly one is shown.
            layoutNormal.setVisibility(View.GONE);
            layoutLogin.setVisibility(View.GONE);
            // The last position always gets the login variant.
            if (position == mResources.length - 1) {
                layoutLogin.setVisibility(View.VISIBLE);
                buttonLogin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        prepareLogin();
                    }
                });
            } else {
                layoutNormal.setVisibility(View.VISIBLE);

                if (position == 0) {
                    titleId = R.string.item_present_share_title;
                    tipId = R.string.item_present_share_tip;
                } else if (position == 1) {
                    titleId = R.string.item_present_record_title;
                    tipId = R.string.item_present_record_tip;
                } else {
                    titleId = R.string.item_present_watch_title;
                    tipId = R.string.item_present_watch_tip;
                }

                imageViewNormal.setImageResource(mResources[position]);
                textViewNormalTitle.setText(mContext.getString(titleId));
                textViewNormalTip.setText(mContext.getString(tipId));
            }

            container.addView(itemView);

            return itemView;
        }

        private void prepareLogin() {
            // The preference is written before the delayed exit, so it is stored even if the pop
            // never runs.
            mwPref.setPrefPresentApp();

            // Handler() binds to the looper of the calling thread, here the UI thread of the
            // click; the back stack is popped 500 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((FragmentActivity) mContext).getSupportFragmentManager().popBackStack();
                }
            }, 500);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Each page's root is removed from the container once the pager no longer needs it.
            container.removeView((RelativeLayout) object);
        }
    }
}
