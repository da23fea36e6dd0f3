/*
 * Feeds a list view with challenges, choosing one of three row views from each challenge's status.
 * The list is filled through add, which notifies the view. getView then wraps the recycled row in
 * a ChallengeFutureView, ChallengePastView or ChallengeNowView and returns that object's view.
 */
package com.miviria.challenge.datas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miviria.challenge.views.ChallengeFutureView;
import com.miviria.challenge.views.ChallengeNowView;
import com.miviria.challenge.views.ChallengePastView;

import java.util.ArrayList;

public class ChallengeAdapter extends BaseAdapter
{
    private static final String TAG = ChallengeAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * Null until the first add; after that it is the caller's own list, not a copy, so later
     * changes through add or clear affect that list.
     */
    private ArrayList<ChallengeInfo> mList;

    /**
     * Each field keeps only the view object built by the most recent getView call for that status.
     */
    private ChallengeFutureView challengeFutureView;
    private ChallengeNowView challengeNowView;
    private ChallengePastView challengePastView;

    public ChallengeAdapter(Context context)
    {
        mContext = context;
    }

    /**
     * On the first call the given list is adopted as is and clear has no effect; later calls clear
     * when asked and then append. Listeners are notified after every call.
     */
    public void add(ArrayList<ChallengeInfo> items, boolean clear)
    {
        if (mList == null)
        {
            mList = items;
        }
        else
        {
            if (clear)
                mList.clear();

            if (items != null)
                mList.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so an attached list shows the change only after the next
     * add or notify.
     */
    public void clear()
    {
        if (mList != null)
            mList.clear();
    }

    @Override
    public int getCount() {
        if (mList != null)
            return mList.size();
        else
            return 0;
    }

    @Override
    public ChallengeInfo getItem(int position) {
        if(position>=0 && position<mList.size())
            return mList.get(position);
        else
            return null;
    }

    /**
     * The position doubles as the id, so ids shift whenever items are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        ChallengeInfo item = getItem(position);
        // status 2: upcoming, 0: finished, otherwise ongoing
        if (item.getChallengeStatus() == 2)
        {
            challengeFutureView = new ChallengeFutureView(mContext, convertView, item);
            view = challengeFutureView.getView();
        }
        else if (item.getChallengeStatus() == 0)
        {
            challengePastView = new ChallengePastView(mContext, convertView, item);
            view = challengePastView.getView();
        }
        else
        {
            challengeNowView = new ChallengeNowView(mContext, convertView, item);
            view = challengeNowView.getView();
        }

        return view;
    }
}
