/*
 * Shows a user's sport summary in a list. The factory copies user data into fields, and
 * onViewCreated attaches a SportSummaryAdapter. A GetSportSummaryTask for the user's uid fills
 * that adapter once the view is ready and the fragment is visible. Whichever of those two happens
 * last triggers the fetch, and each later return to visibility fetches again. MWMainActivity is
 * told of the fragment between onResume and onPause.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.SportSummary;
import com.miviria.challenge.datas.SportSummaryAdapter;
import com.miviria.challenge.datas.UserProfile;
import com.miviria.challenge.frgs.utils.GetSportSummaryTask;
import com.miviria.challenge.frgs.utils.MWFragment;

public class SportSummaryFragment extends MWFragment
{
    private static final String TAG = "SportSummaryFragment";
    private Context mContext;
    private UserProfile userProfile = null;
    private String userName;
    private long uid = -1;
    private boolean isPersonal = true;
    /**
     * Fetch gate: isVisible mirrors the user-visible hint, isPrepared turns true once the adapter
     * is attached, and getSportSummary runs only when both hold.
     */
    private boolean isVisible = false;
    private boolean isPrepared = false;
    private ListView listView;
    private SportSummaryAdapter summaryAdapter;

    //----------------------------
    public SportSummaryFragment()
    {
        // Required empty public constructor
    }

    //----------------------------
    public static SportSummaryFragment newInstance(BestDocumentaryFragment.Data data)
    {
        SportSummaryFragment frag = new SportSummaryFragment();
        // Null data leaves the defaults, so the summary is requested for uid -1.
        if (data != null)
        {
            frag.userProfile = data.userProfile;
            frag.userName = data.userName;
            frag.uid = data.uid;
            frag.isPersonal = data.isPersonal;
        }
        return frag;
    } // newInstance()

    //----------------------------
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Kept as the context for the adapter and the task.
        mContext = activity;
    }

    //----------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_sport_summary, container, false);
    }

    //----------------------------
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
    }

    //----------------------------
    @Override
    public void onResume()
    {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    } //onResume

    //----------------------------
    @Override
    public void onPause()
    {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    } // onPause()

    //----------------------------
    @Override
    public int msgId()
    {
        return 598022;
    } // msgId()

    //----------------------------
    @Override
    public void msgDispatch(final Message msg)
    {
    } // msgDispatch()

    //----------------------------
    private void findViews(final View v)
    {
        listView = v.findViewById(R.id.fragSportSummary_list);
    } // findViews()

    //----------------------------
    private void initViews()
    {
        summaryAdapter = new SportSummaryAdapter(mContext);
        listView.setAdapter(summaryAdapter);

        // Set after the adapter is attached, so an earlier visibility hint cannot fetch into a
        // missing adapter. The call then fetches if the fragment is already visible.
        isPrepared = true;
        getSportSummary();
    } // initViews()

    private void getSportSummary()
    {
        if (isPrepared && isVisible)
        {
            GetSportSummaryTask task = new GetSportSummaryTask(mContext, String.valueOf(uid));
            task.setTaskCallback(new GetSportSummaryTask.TaskCallback()
            {
                @Override
                public void onFinish(SportSummary sportSummary)
                {
                    // Passes whatever result the task delivers straight to the adapter.
                    refreshList(sportSummary);
                }
            });
            task.execute();
        }
    }

    private void refreshList(final SportSummary sportSummary)
    {
        summaryAdapter.add(sportSummary, true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming hidden only clears the flag. Becoming visible starts a new task every time, and
        // before initViews it just records visibility.
        if (getUserVisibleHint())
        {
            isVisible = true;
            getSportSummary();
        }
        else
        {
            isVisible = false;
        }
    } //setUserVisibleHint
} //class SportSummaryFragment
