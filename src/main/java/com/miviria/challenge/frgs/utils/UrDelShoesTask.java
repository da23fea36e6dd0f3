/*
 * Deletes shoes on the server and, only on success, broadcasts "del_shoes_finish" and removes the
 * shoes from the PersonalEditShoesView stored as the layout's tag. Unlike adding shoes, the
 * broadcast here is sent only on success. The context must be an MWMainActivity; any failure is
 * logged and the task returns false, so neither listeners nor the list hear of it.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.LinearLayout;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwEquipment;
import com.miviria.challenge.datas.Shoes;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.PersonalEditShoesView;

import java.lang.ref.WeakReference;

public class UrDelShoesTask extends AsyncTask<Void, Void, Boolean> {
    Shoes _shoes;
    String _shoes_img_path;
    /**
     * Weak so the task does not keep a closed screen's layout alive.
     */
    final WeakReference<LinearLayout> _shoes_layout_ref;
    final private Context _cxt;

    public UrDelShoesTask(Context context, LinearLayout shoe_layout, Shoes shoes) {
        _cxt = context;
        _shoes_layout_ref = new WeakReference<>(shoe_layout);
        _shoes = shoes;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = false;
        try {
            MwPref pref = ((MWMainActivity)_cxt).getPref();
            MwEquipment mwEquipment = new MwEquipment(pref);
            MwBase.RetVal retVal = mwEquipment.delOwnerShoes(_shoes);
            if (retVal.isOK()) {
                result = true;
            }
        } catch (Exception e) {
            Log.e("EA_DEMO", "Error fetching product list", e);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (result) {
            Intent intent = new Intent();
            intent.setAction("del_shoes_finish");
            _cxt.sendBroadcast(intent);
        }

        // If the layout has been collected, the list is left alone even though the broadcast has
        // already gone out.
        LinearLayout layout = _shoes_layout_ref.get();
        if (result && layout != null) {
            // The tag must be a PersonalEditShoesView or null for this cast to succeed.
            PersonalEditShoesView person_shoes_list_view = (PersonalEditShoesView) layout.getTag();
            if (person_shoes_list_view != null) {
                person_shoes_list_view.delShoes(_shoes);
            }
        }
    }
}
