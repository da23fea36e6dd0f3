/*
 * Loads the like list for one record, share or event in the background, choosing the API call by
 * the type code. It then feeds the parsed Like list into the given adapter on the UI thread. The
 * Context must be an MWMainActivity for preferences. The adapter is held by a strong reference.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwLike;
import com.miviria.challenge.datas.Like;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.LikeListView;

import java.util.ArrayList;

public class getLikeListRecordTask extends AsyncTask<Void, Void, ArrayList<Like>> {
    
    String _rid;
    int type;
    
    private final Context mContext;
    private final LikeListView.LikeAdapter mAdapter;
    
    long _tr_start_time = -1;
    
    public getLikeListRecordTask(Context context, LikeListView.LikeAdapter adapter, String rid, int type2) {
        super();
        mContext = context;
        mAdapter = adapter;
        _rid = rid;
        type = type2;
    }

    @Override
    protected ArrayList<Like> doInBackground(Void... params) {
        ArrayList<Like> new_list = null;
        
        try { 
            MWMainActivity mw_act = (MWMainActivity)mContext;
            MwPref pref = mw_act.getPref();
            
            MwLike api = new MwLike(pref);
            MwBase.RetVal recv;
            // 1: record likes, 3: share likes, otherwise event likes
            if(type == 1){
            	// For example, type 2, or any value other than 1 and 3, falls through to the event
            	// list.
            	recv = api.getLikeListRecord(_rid);
            } else if(type == 3){
            	recv = api.getShareLikeList(_rid);
            } else{
            	recv = api.getEventLikeList(_rid);
            }

            if (recv.isOK()) {
                new_list = Like.getInstances(recv.ret_str);
            }
            
        } catch (Exception e) {   
            Log.e("EA_DEMO", "Error fetching product list", e);
        }
        
        // Stays null when the call fails or throws; only a successful response is parsed by
        // Like.getInstances.
        return new_list;
    }

    // onPostExecute displays the results of the AsyncTask.
    @Override
    protected void onPostExecute(ArrayList<Like> result) {
        super.onPostExecute(result);
        
        // The result goes to the adapter unchecked, null included, with true as the second
        // argument, and the list is then redrawn.
        mAdapter.add(result, true);
        mAdapter.notifyDataSetChanged();
    }
    
}
