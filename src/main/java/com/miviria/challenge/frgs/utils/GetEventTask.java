/*
 * Asks the server for the events linked to one record id. For each returned event whose type is in
 * a fixed set, it posts a switch to the RECORD_EVENT fragment onto the activity's UI handler. The
 * task has no callback and no onPostExecute, so that navigation is its only effect. doInBackground
 * parses rid and events from the reply and continues only when both are present. Fragment changes
 * go through the handler because doInBackground runs off the main thread.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwEvent;
import com.miviria.challenge.datas.PopupEvent;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetEventTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Holds the single rid given to the constructor, wrapped in a list because getRecordEvent
     * takes a list.
     */
    private ArrayList<String> rids = new ArrayList<>();
    private Context context;
    /**
     * May be null, in which case doInBackground sends no request and returns false.
     */
    private MwPref mwPref;
    public GetEventTask(Context context, String rid, MwPref pref){
        this.context = context;
        rids.add(rid);
        mwPref = pref;
    }
    @Override
    protected Boolean doInBackground(Void... params) {
        boolean ret = false;
        try {
            if (mwPref != null) {
                MwEvent mwEvent = new MwEvent(mwPref);
                MwBase.RetVal rv = mwEvent.getRecordEvent(rids);
                if (rv.isOK()) {
                    // True as soon as the server answers OK, even if the body then fails to parse
                    // or holds no matching events.
                    ret = true;
                    try {
                        JSONObject obj = new JSONObject(rv.ret_str);
                        // 0 stands for a missing rid and stops all event handling below, as a
                        // missing events array does.
                        int rid = 0;
                        if (!obj.isNull("rid")) {
                            rid = obj.getInt("rid");
                        }
                        JSONArray events = null;
                        if (!obj.isNull("events")) {
                            events = obj.getJSONArray("events");
                        }
                        if (rid != 0 && events != null) {
                            for(int i = 0; i < events.length(); i++) {
                                JSONObject eobj = events.getJSONObject(i);
                                if (!eobj.isNull("type")) {
                                    int type = eobj.getInt("type");
                                    // Built for every event that has a type, before the switch
                                    // decides whether to use it.
                                    final PopupEvent popupEvent = PopupEvent.newInstance(eobj);
                                    // only these event types open the event page
                                    switch(type) {
                                        case 6000:
                                        case 6001:
                                        case 6002:
                                        case 6003:
                                        case 6004:
                                        case 6005:
                                        case 6006:
                                        case 6007:
                                        case 6008:
                                        case 6009:
                                        case 7000:
                                        case 7001:
                                        case 7002:
                                        case 7003:
                                        case 7004:
                                        case 7005:
                                        case 7006:
                                        case 7007:
                                        case 7008:
                                        case 7009:
                                        case 8000:
                                        case 8001:
                                        case 8002:
                                        case 8003:
                                        case 8004:
                                        case 8005:
                                        case 8006:
                                        case 8007:
                                        case 8008:
                                        case 8009:
                                        case 9000:
                                        case 10000: {
                                            // Requires an MWMainActivity context; a null handler
                                            // silently drops the navigation for this event.
                                            // Example: events of types 6003, 5000 and 9000 post
                                            // two replacements, for the first and third, which run
                                            // on the UI thread in that order.
                                            Handler mUIHandler = ((MWMainActivity)context).getUIHandler();
                                            if (mUIHandler != null) {
                                                // Posting moves the fragment switch onto the UI
                                                // thread; popupEvent is final so that the anonymous
                                                // Runnable can capture it.
                                                mUIHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ((MWMainActivity) context).replaceFragment(FragUtils.FragID.RECORD_EVENT, false, true, popupEvent);
                                                    }
                                                });
                                            }
                                        }
                                        break;
                                        // Types outside the list, such as 5000, are still built
                                        // into a PopupEvent and then dropped.
                                        default:
                                            break;

                                    }
                                }
                            }
                        }

                    } catch (JSONException e) {
                        // A parse error ends the loop early; replacements already posted still
                        // run, and ret stays true.
                        e.printStackTrace();
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return  ret;
    }
}
