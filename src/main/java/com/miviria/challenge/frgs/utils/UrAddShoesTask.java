/*
 * Creates new shoes on the server, optionally with an image path, and optionally makes them the
 * default; then, on the main thread, it broadcasts "add_shoes_finish" and adds the shoes to the
 * PersonalEditShoesView stored as the layout's tag. doInBackground returns the raw server reply on
 * success and null otherwise, and onPostExecute parses "shoes_id" from that reply. The broadcast
 * is sent whether or not the add succeeded; only the list update depends on success and on the
 * layout still existing.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwEquipment;
import com.miviria.challenge.datas.Shoes;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.PersonalEditShoesView;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class UrAddShoesTask extends AsyncTask<Void, Void, String> {
    Shoes _shoes;
    String _shoes_img_path;
    /**
     * Weak so the task does not keep a closed screen's layout alive.
     */
    final WeakReference<LinearLayout> _shoes_layout_ref;
    boolean _set_default;
    final private Context _cxt;
    final private RelativeLayout _add_shoes_progess_layout;

    public UrAddShoesTask(Context context, LinearLayout shoe_layout, Shoes shoes, String img_path,
                          boolean set_default, RelativeLayout progress_at) {
        _cxt = context;
        _shoes_layout_ref = new WeakReference<>(shoe_layout);
        // Passed through unchanged to the shoes view when the new shoes are added.
        _add_shoes_progess_layout = progress_at;
        _shoes = shoes;
        _shoes_img_path = img_path;
        _set_default = set_default;
    }

    @Override
    protected String doInBackground(Void... params) {
        String result = null;
        try {
            MwPref pref = ((MWMainActivity) _cxt).getPref();
            MwEquipment mwEquipment = new MwEquipment(pref);
            MwBase.RetVal retVal = mwEquipment.addOwnerShoes(_shoes, _shoes_img_path);
            if (retVal.isOK()) {
                // Keeps the whole reply text so onPostExecute can read the new id from it.
                result = retVal.ret_str;
                if (_set_default) {
                    // Runs with the shoes object as it was passed in, because the server id from
                    // the add reply is only written to it later in onPostExecute. Its own reply is
                    // not checked, so the returned string reflects the add call alone.
                    mwEquipment.setDefaultShoes(_shoes);
                }
            }
        } catch (Exception e) {
            Log.e("EA_DEMO", "Error fetching product list", e);
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // Sent before any result check, so listeners learn that the attempt ended even when it
        // failed.
        Intent intent = new Intent();
        intent.setAction("add_shoes_finish");
        _cxt.sendBroadcast(intent);

        LinearLayout layout = _shoes_layout_ref.get();
        if (result != null && layout != null) {
            try {
                JSONObject jNode = new JSONObject(result);
                String name = "shoes_id";

                // If "shoes_id" is missing or null, the shoes are not added to the list.
                if(!jNode.isNull(name)) {
                    String data = jNode.getString(name);
                    _shoes.setId(data);
                    // The layout's tag must be a PersonalEditShoesView or null; only JSONException
                    // is caught around this cast.
                    PersonalEditShoesView person_shoes_list_view = (PersonalEditShoesView) layout.getTag();
                    if (person_shoes_list_view != null) {
                        // The local image path is copied onto the shoes only when one was given,
                        // so the added entry carries it.
                        if (_shoes_img_path != null) {
                            _shoes.setImg(_shoes_img_path);
                        }
                        person_shoes_list_view.addShoes(_shoes, _add_shoes_progess_layout);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
