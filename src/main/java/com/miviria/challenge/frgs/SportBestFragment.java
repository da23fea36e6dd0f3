/*
 * Shows a user's personal-best records in a list and opens a detail screen when one is picked. The
 * factory copies user data into fields, and the view callbacks build the list and its adapter. A
 * GetPersonalBestTask fills the adapter once the view exists and the fragment is visible to the
 * user; either event can come first, so each one re-checks the other. A tap in the adapter stores
 * the chosen query type in the shared GetBestDetail, whose query id was already set from uid. It
 * then asks MWMainActivity to replace this fragment with the detail screen, carrying that object.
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

import androidx.fragment.app.Fragment;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.SportBest;
import com.miviria.challenge.datas.SportBestAdapter;
import com.miviria.challenge.datas.UserProfile;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.GetPersonalBestTask;
import com.miviria.challenge.frgs.utils.MWFragment;

public class SportBestFragment extends MWFragment
{
    private static final String TAG = "SportBestFragment";
    private Context mContext;
    /**
     * One holder is reused for every tap: queryId is set once in initViews, and each click
     * overwrites queryType before the holder is handed to the detail screen.
     */
    GetBestDetail   bestDetail = new GetBestDetail();
    private        UserProfile       userProfile = null;
    private        String            userName;
    private long                  uid         = -1;
    private boolean               isPersonal  = true;
    /**
     * isVisible and isPrepared together gate the fetch: isPrepared turns true at the end of
     * initViews, isVisible follows setUserVisibleHint, and getPersonalBest runs only when both
     * hold.
     */
    private boolean                isVisible    = false;
    private        boolean            isPrepared   = false;
    private ListView        listView;
    private SportBestAdapter sportBestAdapter;
    //----------------------------
    public SportBestFragment()
    {
        // Required empty public constructor
    }

    //----------------------------
    public static Fragment newInstance(final BestDocumentaryFragment.Data data)
    {
        final Fragment frag = new SportBestFragment();

        // With null data the defaults stay: uid -1, isPersonal true and userProfile null, so the
        // later fetch and detail requests use the id "-1".
        if (data != null)
        {
            ((SportBestFragment) frag).userProfile = data.userProfile;
            ((SportBestFragment) frag).userName    = data.userName;
            ((SportBestFragment) frag).uid         = data.uid;
            ((SportBestFragment) frag).isPersonal  = data.isPersonal;
        }

        return frag;
    } // newInstance()

    //----------------------------
    @Override
    public void onAttach(final Activity activity)
    {
        super.onAttach(activity);
        // The activity is kept as the context for the adapter built in initViews and the task
        // built in getPersonalBest.
        mContext = activity;
    }

    //----------------------------
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup      container,
                             final Bundle         savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_sport_best, container, false);
    }

    //----------------------------
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState)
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
        return 598023;
    } // msgId()

    //----------------------------
    @Override
    public void msgDispatch(final Message msg)
    {
    } // msgDispatch()

    //----------------------------
    private void findViews(final View v)
    {
        listView = v.findViewById(R.id.fragSportBest_list);
    } // findViews()

    //----------------------------
    private void initViews()
    {
        // Set before the listener is installed, so every detail request carries this user's id.
        bestDetail.queryId = String.valueOf(uid);
        sportBestAdapter = new SportBestAdapter(mContext);
        listView.setAdapter(sportBestAdapter);
        sportBestAdapter.setAdapterListener(new SportBestAdapter.AdapterListener()
        {
            @Override
            public void onClick(final String queryType)
            {
                bestDetail.queryType = queryType;
                prepareGetDetail();
            }
        });
        // Marked prepared only after the adapter is attached, so a visibility hint arriving
        // earlier cannot start a fetch with no adapter to receive it. The call below covers the
        // case where the fragment was already visible.
        isPrepared = true;
        getPersonalBest();
    } // initViews()

    private void getPersonalBest()
    {
        if (isPrepared && isVisible)
        {
            GetPersonalBestTask task = new GetPersonalBestTask(mContext, String.valueOf(uid));
            task.setTaskCallback(new GetPersonalBestTask.TaskCallback()
            {
                @Override
                public void onFinish(SportBest sportBest)
                {
                    // A null result leaves the list as it was.
                    if (sportBest != null)
                    {
                        refreshList(sportBest);
                    }
                }
            });
            task.execute();
        }
    } // getPersonalBest()

    private void prepareGetDetail()
    {
        ((MWMainActivity) getActivity()).replaceFragment(FragUtils.FragID.SPORT_BEST_DETAIL, false, true, bestDetail);
    }

    private void refreshList(final SportBest sportBest)
    {
        sportBestAdapter.add(sportBest, true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Every switch to visible starts a new task, so paging back to this fragment fetches
        // again. Before the view exists the call only records the flag.
        if (getUserVisibleHint())
        {
            isVisible = true;
            getPersonalBest();
        }
        else
        {
            isVisible = false;
        }
    } //setUserVisibleHint

    public class GetBestDetail
    {
        String queryId = "";
        String queryType = "";
    }
} //class SportBestFragment
