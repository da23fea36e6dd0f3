/*
 * Fetches the user's sync partners from the server on a background thread and delivers them to a
 * callback on the UI thread. doInBackground parses a successful reply into the partners field, and
 * onPostExecute passes it on with the success flag. The callback is registered through
 * setupTaskCallback, not setTaskCallback as in the sibling tasks.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.datas.SyncPartner;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetSyncPartnersTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private GetPartnersTaskCallback callback = null;
    private ArrayList<SyncPartner> partners;

    public GetSyncPartnersTask(Context context) {
        mContext = context;
    }

    public void setupTaskCallback(GetPartnersTaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean ret = false;
        String ret_str = null;

        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if(pref != null) {
                MwUser mwUser = new MwUser(pref);
                MwBase.RetVal val = mwUser.getSyncPartners();

                if (val.isOK()) {
                    ret = true;
                    ret_str = val.ret_str;

                    // ret is already true, so a parse exception yields ok true with partners null.
                    partners = SyncPartner.getInstances(ret_str);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        return ret;
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        super.onPostExecute(ok);
        // Called on failure too, then with null partners.
        if (callback != null)
            callback.onFinish(ok, partners);
    }

    public interface GetPartnersTaskCallback {
        void onFinish(boolean ok, ArrayList<SyncPartner> partners);
    }
}
