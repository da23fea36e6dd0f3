/*
 * Shows SlideBanner items in a horizontal RecyclerView and advances it every 2000 ms using the UI
 * Handler of the hosting MWMainActivity. A self-reposting Runnable moves to the next position
 * unless the user is scrolling. The scroll listener resyncs the target position when scrolling
 * stops. The attach and detach callbacks cancel and restart that Runnable, so only one chain runs
 * while the view is in a window.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.AdapterSlideBanner;
import com.miviria.challenge.datas.SlideBanner;

import java.util.ArrayList;

public class SlideBannerView extends RelativeLayout {
    private final static String TAG = SlideBanner.class.getSimpleName();

    private Context mContext;
    private ArrayList<SlideBanner> mList;
    private Handler handlerScroll;
    private RecyclerView recyclerView;
    private AdapterSlideBanner adapterSlideBanner;
    private LinearLayoutManager recyclerViewLayoutManager;

    /**
     * Index that the next automatic step scrolls to.
     */
    private int scrollPosition = 0;
    /**
     * True from any scroll-state change until the list settles to idle, which pauses the automatic
     * steps.
     */
    private boolean isUserScroll = false;

    public SlideBannerView(Context context, AttributeSet attrs, ArrayList<SlideBanner> list) {
        super(context, attrs);
        inflate(context, R.layout.view_slide_banner, this);
        mContext = context;
        mList = list;
        handlerScroll = ((MWMainActivity)mContext).getUIHandler();
        findViews();
        initViews();
    }

    private void findViews() {
        recyclerView = (RecyclerView) findViewById(R.id.viewSlideBanner_list);
    }

    private void initViews() {
        recyclerView.setHasFixedSize(true);
        adapterSlideBanner = new AdapterSlideBanner(mContext, mList);
        recyclerViewLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(recyclerViewLayoutManager);
        recyclerView.setAdapter(adapterSlideBanner);

        // E.g. with scrollPosition 5, a user swipe that leaves item 2 first visible sets it to 3,
        // so the next tick increments it to 4 and scrolls there.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                isUserScroll = true;
                switch (newState){
                    case RecyclerView.SCROLL_STATE_IDLE:
                        int itemsVisible = recyclerViewLayoutManager.findFirstVisibleItemPosition();
                        if (itemsVisible != scrollPosition) {
                            scrollPosition = itemsVisible +1;
                        }
                        isUserScroll = false;
                        break;
                }
            }
        });

        if (handlerScroll != null) {
            handlerScroll.postDelayed(runnableScroll, 2000);
        }
    }

    /**
     * Reposts itself after each run, so a single post keeps the banner moving until
     * removeCallbacks clears it.
     */
    private Runnable runnableScroll = new Runnable() {
        @Override
        public void run() {
            if (!isUserScroll) {
                scrollPosition++;
                recyclerView.smoothScrollToPosition(scrollPosition);
            }

            if (handlerScroll != null) {
                handlerScroll.postDelayed(this, 2000);
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (handlerScroll != null) {
            // Removing first keeps a second chain from starting on top of the one posted in the
            // constructor.
            handlerScroll.removeCallbacks(runnableScroll);
            handlerScroll.postDelayed(runnableScroll, 2000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (handlerScroll != null) {
            // Stops the chain so the Handler no longer scrolls a detached view.
            handlerScroll.removeCallbacks(runnableScroll);
        }
        super.onDetachedFromWindow();
    }
}
