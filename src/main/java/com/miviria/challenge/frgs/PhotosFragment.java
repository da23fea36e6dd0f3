/*
 * Shows a training record's photos in a swipeable ViewPager, opening at the record's stored photo
 * index. onCreate takes the photo list and index from the record given to newInstance and sizes
 * one view slot per photo. onViewCreated inflates every view up front, and the adapter hands those
 * same views to the pager instead of creating new ones. A photo's image and text are loaded into
 * its view when the pager settles on it. A scroll that goes idle without passing through settling
 * on the first or last page jumps to the opposite end, which gives wrap-around paging.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.PhotoItem;
import com.miviria.challenge.datas.TrainingRecord;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.utils.UtilsMgr;

import java.util.ArrayList;

public class PhotosFragment extends MWFragment {
    /**
     * The record's own list object, indexed by the same positions as _photo_views and the pager
     * pages.
     */
    ArrayList<PhotoItem> _photo_data;

    private Context mContext;
    PhotoAdapter _adapter;
    ViewPager _pager;
    /**
     * One prebuilt view per photo; the adapter attaches them, and loadPhoto fills them.
     */
    private View[] _photo_views;
    private int _count = 0;
    private int _cur_pos = 0;

    TrainingRecord _t_record;
    /**
     * Holds the previous scroll state while handleScrollState runs, because it is updated only
     * after that call.
     */
    private int mScrollState;
    /**
     * Page last reported by onPageSelected; the wrap and load logic reads it when scrolling stops.
     */
    private int mCurrentPosition;

    public PhotosFragment() {
    }

    public static PhotosFragment newInstance(TrainingRecord trainingRecord) {
        PhotosFragment fragment = new PhotosFragment();
        if (trainingRecord != null) {
            fragment._t_record = trainingRecord;
        }
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a record, _count stays 0, so no views are built and no photo is loaded.
        if (_t_record != null) {
            _photo_data = _t_record._photos;
            _count = _t_record._photos.size();
            _photo_views = new View[_count];
            _cur_pos = _t_record._photo_idx;
            // A negative stored index, e.g. -1, opens on the first photo.
            if (_cur_pos < 0)
                _cur_pos = 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_photos, container, false);
    }

    void createPhotoViews() {
        for (int i = 0; i < _count; i++) {
            // Inflated with no parent; the adapter adds each one to the pager when that page is
            // needed.
            View v = View.inflate(getActivity(), R.layout.view_photo, null);
            _photo_views[i] = v;
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        createPhotoViews();
        _adapter = new PhotoAdapter();
        // The count is set before the adapter is attached, so the pager sees the full page count
        // at once.
        _adapter.setCount(_count);
        _pager = (ViewPager) v.findViewById(R.id.pager);
        _pager.setAdapter(_adapter);
        _pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                mCurrentPosition = position;
            }

            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
                // Order matters: handleScrollState must see the old mScrollState, so it runs
                // before the new state is stored.
                handleScrollState(state);
                mScrollState = state;
            }
        });
        // The initial page is loaded directly, since only idle-after-settling scrolls trigger
        // loadPhoto later.
        _pager.setCurrentItem(_cur_pos);
        if (_count > 0)
            loadPhoto(_cur_pos);
    }

    private void handleScrollState(final int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            setNextItemIfNeeded();
        }
    }


    private void setNextItemIfNeeded() {
        // After settling, e.g. a swipe from page 2 to 3 going through dragging, then settling,
        // then idle, the new page is loaded; idle straight after dragging falls through to the
        // wrap check.
        if (!isScrollStateSettling()) {
            handleSetNextItem();
        } else {
            // Re-applies the settled page without animation, then fills its view.
            _pager.setCurrentItem(mCurrentPosition, false);
            loadPhoto(mCurrentPosition);
        }
    }

    private boolean isScrollStateSettling() {
        return mScrollState == ViewPager.SCROLL_STATE_SETTLING;
    }

    /**
     * Example with 5 photos: an unsettled stop on page 0 jumps to page 4, one on page 4 jumps to
     * page 0, and pages 1 to 3 stay put.
     */
    private void handleSetNextItem() {
// first page: wrap around to the last
        if (mCurrentPosition == 0) {
            _pager.setCurrentItem(_count - 1, false);
            loadPhoto(_count - 1);
        }
// last page: wrap around to the first
        else if (mCurrentPosition == _count - 1) {
            _pager.setCurrentItem(0, false);
            loadPhoto(0);
        }
    }

    void loadPhoto(int position) {
        if (_photo_views[position] != null) {
            ImageView iv = (ImageView) _photo_views[position].findViewById(R.id.photoImage);

            String p_url = _photo_data.get(position).urlThumbnail;
            String o_url = _photo_data.get(position).url;
            // An empty full-size URL falls back to the thumbnail URL.
            if (o_url.isEmpty())
                o_url = p_url;

            UtilsMgr.getImageLoader(mContext).displayImage(o_url, iv,
                    UtilsMgr.getDisplayOptions(), null);
            TextView tv = (TextView) _photo_views[position].findViewById(R.id.photoText);

            // The caption is hidden when the description is null or empty, so the image gets the
            // full space.
            if (TextUtils.isEmpty(_photo_data.get(position).description)) {
                tv.setVisibility(View.GONE);
            } else {
                tv.setText(_photo_data.get(position).description);
                tv.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void msgDispatch(Message msg) {
    }

    @Override
    public int msgId() {
        return 200704;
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

    /**
     * Serves the prebuilt views from _photo_views rather than inflating pages on demand.
     */
    class PhotoAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return _count;
        }

        /**
         * The adapter's own count, which hides the fragment's _count inside this class; setCount
         * keeps it in step and tells the pager.
         */
        private int _count = 0;

        public void setCount(int count) {
            _count = count;
            notifyDataSetChanged();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the stored view for this position, so any image already loaded into it is
            // kept when the page comes back.
            View v = _photo_views[position];
            container.addView(v, 0);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            // Only detaches the view; it stays in _photo_views for reuse.
            container.removeView((View) obj);
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the pager keeps no adapter state across recreation.
            return null;
        }

    }
}
