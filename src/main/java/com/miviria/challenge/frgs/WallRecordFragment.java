/*
 * Shows one wall tab: a swipe-refreshable list of records of a single RecordView.RecordType, with
 * optional slide-banner and action-bar headers. The list is built in prepareRecordView only once
 * the view exists (isPrepared) and the page is visible to the user (isVisible). Each build starts
 * an asynchronous banner fetch whose callback adds the headers. Photo requests from list items are
 * forwarded to the parent through wallRecordEvent, and the item view that asked is remembered so
 * prepareLeaveComment can deliver the result to it.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.contents.Training;
import com.miviria.challenge.datas.SlideBanner;
import com.miviria.challenge.datas.TrainingRecord;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.GetSliderBannersTask;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.EventRecordItemView;
import com.miviria.challenge.views.RecordItemView;
import com.miviria.challenge.views.RecordView;
import com.miviria.challenge.views.SlideBannerView;
import com.miviria.challenge.views.WallActionView;

import java.io.File;
import java.util.ArrayList;

public class WallRecordFragment extends Fragment {
    private static final String TAG = "WallRecordFragment";

    private Context mContext;
    private MwPref mwPref;
    private ListView list;
    private RecordView recordView;
    private RecordItemView recordItemView;
    private EventRecordItemView eventRecordItemView;
    /**
     * The record behind the latest photo request. Both callback paths in prepareRecordView store
     * it.
     */
    private TrainingRecord _tr;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecordView.RecordType recordType;
    private WallRecordFragment wallRecordFragment;
    /**
     * Together with isPrepared, this flag gates prepareRecordView: nothing is built until the view
     * is created and the page is shown.
     */
    private boolean isVisible = false;
    private boolean isPrepared = false;
    private SlideBannerView slideBannerView = null;
    private WallActionView wallActionView = null;
    /**
     * Each header flag is set once its header has been added to the current list and reset in
     * onViewCreated.
     */
    private boolean actionBarAdded = false;
    private boolean bannerAdded = false;

    public static WallRecordFragment newInstance(RecordView.RecordType type) {
        WallRecordFragment frag = new WallRecordFragment();

        Bundle bundle = new Bundle();
        // The type is saved in the arguments so it survives fragment recreation, and onAttach
        // reads it back. It is also assigned directly so recordType is set before attach.
        bundle.putSerializable("type", type);
        frag.setArguments(bundle);

        frag.recordType = type;

        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        mwPref = ((MWMainActivity) mContext).getPref();
        recordType = (RecordView.RecordType) getArguments().getSerializable("type");
        // This is the reference passed to the parent's callbacks from inside the anonymous
        // listeners below.
        wallRecordFragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_wall_record, container,
                false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        list = v.findViewById(R.id.wallRecordFrag_list);
        swipeRefreshLayout = v.findViewById(R.id.wallRecordFrag_swipeRefresh);

        // A freshly inflated list has no headers, so flags left from an earlier view are cleared
        // before building.
        actionBarAdded = false;
        bannerAdded = false;
        isPrepared = true;
        // Builds now only if setUserVisibleHint has already marked the page visible. Otherwise the
        // next visible hint triggers the build.
        prepareRecordView();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh rebuilds the RecordView and repeats the banner fetch. The header
                // flags keep the banner and the action bar from being added twice.
                prepareRecordView();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can run before the view exists. In that case isPrepared is false, prepareRecordView
        // does nothing, and onViewCreated builds later. Each time the page becomes visible again,
        // the list is rebuilt.
        if (this.getUserVisibleHint()) {
            isVisible = true;
            prepareRecordView();
        } else {
            isVisible = false;
        }
    }

    /*****************************************************
     * Interface
     *****************************************************/

    public interface WallRecordEvent {
        void choosePhoto(WallRecordFragment f);
        void takePicture(WallRecordFragment f);
    }

    /*****************************************************
     * Setup
     *****************************************************/

    public void setupWallRecordEvent(WallRecordEvent event) {
        // WallFragment sets this. While it is null, photo requests from the list are dropped.
        this.wallRecordEvent = event;
    }

    /*****************************************************
     * No Override
     *****************************************************/

    private void prepareRecordView() {
        if(isPrepared && isVisible) {

            // Starts the asynchronous banner fetch. Its headers are added later in the callback,
            // not before the RecordView below is created.
            showSlideBanner();

            // A new RecordView is created on every call. The type is read from the arguments
            // rather than from recordType.
            recordView = new RecordView(((MWMainActivity) mContext).getPref(), list,
                    (RecordView.RecordType) getArguments().getSerializable("type"),
                    -1, new RecordView.Event() {

                @Override
                public void choosePhoto(TrainingRecord tr, RecordItemView recordItemView) {
                    // Regular record items report through RecordView.Event. The item view and
                    // record are kept so prepareLeaveComment can later reach this item.
                    WallRecordFragment.this.recordItemView = recordItemView;
                    WallRecordFragment.this._tr = tr;

                    if(wallRecordEvent != null) {
                        wallRecordEvent.choosePhoto(wallRecordFragment);
                    }
                }

                @Override
                public void takePicture(TrainingRecord tr, RecordItemView recordItemView) {
                    WallRecordFragment.this.recordItemView = recordItemView;
                    WallRecordFragment.this._tr = tr;

                    if(wallRecordEvent != null) {
                        wallRecordEvent.takePicture(wallRecordFragment);
                    }
                }

                @Override
                public void doFBShare(Training tr) {

                }

                @Override
                public void doAction(RecordView.EventType eventType) {

                }
            });

            // Ends the pull-to-refresh spinner once the list has been rebuilt.
            if(swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }


            // Event record items use a separate listener that stores an EventRecordItemView in
            // place of a RecordItemView.
            recordView.setupViewListener(new RecordView.RecordViewListener() {
                @Override
                public void choosePhoto(TrainingRecord tr, EventRecordItemView ei) {
                    eventRecordItemView = ei;
                    _tr = tr;

                    if(wallRecordEvent != null) {
                        wallRecordEvent.choosePhoto(wallRecordFragment);
                    }
                }

                @Override
                public void takePicture(TrainingRecord tr, EventRecordItemView ei) {
                    eventRecordItemView = ei;
                    _tr = tr;

                    if(wallRecordEvent != null) {
                        wallRecordEvent.takePicture(wallRecordFragment);
                    }
                }
            });
        }
    }

    private void addNewTopBar() {
        // Only the event-share tab gets the action bar header.
        if(recordType == RecordView.RecordType.EVENT_SHARE) {
            // The action view is created once per fragment and reused across refreshes and view
            // recreations.
            if(wallActionView == null) {
                wallActionView = new WallActionView(mContext, null);
                wallActionView.setActionListener(new WallActionView.WallActionListener() {
                    @Override
                    public void onClickAction(WallActionView.WallAction action) {
                        switch(action) {
                            case ACTION_NEW_SHARE:
                                // ACTION_NEW_SHARE opens the new-share screen. Other actions are
                                // ignored.
                                prepareShare();
                                break;
                        }
                    }
                });
            }

            // Checks whether this list already holds the WallActionView as a header. Repeated
            // refreshes must not stack the action bar.
            int count = list.getHeaderViewsCount();
            // Starts from the flag, so a header already added to this view counts even if the
            // child scan below does not find it.
            boolean containType = actionBarAdded;
            if(count > 0) {
                // Scans the first count child views of the list for a WallActionView.
                for(int i=0; i<count; i++) {
                    View v = list.getChildAt(i);
                    if(v instanceof WallActionView) {
                        containType = true;
                        break;
                    }
                }
            }

            if(!containType) {
                list.addHeaderView(wallActionView);
                actionBarAdded = true;
            }
        }
    }

    private void prepareShare() {
        ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.NEW_SHARE, false, true, null);
    }

    private void showSlideBanner() {
        GetSliderBannersTask task = new GetSliderBannersTask(mContext);
        task.setTaskCallback(new GetSliderBannersTask.TaskCallback() {
            @Override
            public void onFinish(boolean success, ArrayList<SlideBanner> slideBanner) {
                if(success) {
                    displayBanners(slideBanner);
                }

                // Runs whether or not the fetch succeeded, and after displayBanners. When both
                // headers are added in one pass, the banner therefore sits above the action bar.
                addNewTopBar();
            }
        });
        task.execute();
    }

    private void displayBanners(ArrayList<SlideBanner> slideBanner) {
        // A null or empty result adds no banner.
        if(slideBanner != null && slideBanner.size() > 0) {
            int count = list.getHeaderViewsCount();
            boolean containType = bannerAdded;
            if(count > 0) {
                for(int i=0; i<count; i++) {
                    View v = list.getChildAt(i);
                    if(v instanceof SlideBannerView) {
                        containType = true;
                        break;
                    }
                }
            }

            // Once a banner header exists, later fetches do not replace it, even if they return
            // different banners.
            if(!containType) {
                slideBannerView = new SlideBannerView(mContext, null, slideBanner);
                list.addHeaderView(slideBannerView);
                bannerAdded = true;
            }
        }
    }

    private WallRecordEvent wallRecordEvent = null;

    /**
     * Earlier requests can leave either or both item views set. Each non-null one receives the
     * comment and photo file.
     */
    public void prepareLeaveComment(String comment, File photoFile) {

        if(recordItemView != null){
            recordItemView.prepareLeaveComment(comment, photoFile);
        }

        if(eventRecordItemView != null) {
            eventRecordItemView.prepareLeaveComment(comment, photoFile);
        }
    }
}
