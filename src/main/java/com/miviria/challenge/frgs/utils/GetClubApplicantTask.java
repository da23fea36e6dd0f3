/*
 * Loads the applicants waiting to join the given group's club and puts them either on screen or on
 * the group. The club id comes from the Group passed in. onPostExecute appends the list to the
 * verify-list adapter and refreshes it, or, with no adapter, stores the list on the Group itself.
 * It then notifies the optional delegate.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwClub;
import com.miviria.challenge.datas.ClubApplicants;
import com.miviria.challenge.datas.Group;
import com.miviria.challenge.frgs.GroupInviteVerifyFragment;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetClubApplicantTask extends AsyncTask<Void, Void, ArrayList<ClubApplicants>> {
    private Context mContext;
    private GroupInviteVerifyFragment.VerifyListAdapter mAdapter;
    private Group mGroup;

    public interface TaskCallback {
        void onFinish(ArrayList<ClubApplicants> clubApplicantsList);
    }

    /**
     * A public field that callers set directly, since there is no setter; assign it before the
     * task finishes so onPostExecute sees it.
     */
    public GetClubApplicantTask.TaskCallback delegate = null;

    public GetClubApplicantTask(Context context, Group group, GroupInviteVerifyFragment.VerifyListAdapter adapter) {
        mContext = context;
        mGroup = group;
        mAdapter = adapter;
    }

    @Override
    protected ArrayList<ClubApplicants> doInBackground(Void... voids) {
        // Defaults to an empty list, so a failure before parsing gives the adapter or group an
        // empty list rather than null.
        ArrayList<ClubApplicants> clubApplicantsList = new ArrayList<>();

        try {
            MWMainActivity context = (MWMainActivity)mContext;
            MwPref mwPref = context.getPref();
            if( mwPref != null ) {
                MwBase.RetVal retVal = new MwClub(mwPref).getClubApplicant(mGroup.getClub_id());
                if( retVal.isOK() ) {
                    clubApplicantsList = ClubApplicants.getInstances(retVal.ret_str);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return clubApplicantsList;
    }
    @Override
    protected void onPostExecute(ArrayList<ClubApplicants> result) {
        super.onPostExecute(result);

        if (mAdapter != null) {
            mAdapter.add(result, true);
            mAdapter.notifyDataSetChanged();
        } else {
            mGroup.setClubApplicantsList(result);
        }

        if (delegate != null) {
            delegate.onFinish(result);
        }
    }
}
