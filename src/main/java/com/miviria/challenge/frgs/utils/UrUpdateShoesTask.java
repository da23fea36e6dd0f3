/*
 * Edits a pair of shoes, with an optional image path, through the equipment API in the background
 * and, if asked, also makes them the default pair. On the UI thread it broadcasts
 * "update_shoes_finish" and refreshes the PersonalEditShoesView kept as the tag of the given
 * layout. The Context must be an MWMainActivity.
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

public class UrUpdateShoesTask extends AsyncTask<Void, Void, String> {
    
    Shoes _shoes;
    String _shoes_img_path;
    boolean _set_default;
    
    private final Context _cxt;
    private final WeakReference<LinearLayout> _shoes_layout_ref;
    
    public UrUpdateShoesTask(Context context, LinearLayout shoes_layout, Shoes shoes, String img_path, boolean set_default) {
        super();   
        _cxt = context;
        _shoes_layout_ref = new WeakReference<LinearLayout>(shoes_layout);
        _shoes = shoes;
        _shoes_img_path = img_path;
        _set_default = set_default;
    }

    @Override
    protected String doInBackground(Void... params) {
        // Stays null unless the edit succeeds; a non-null value, the server's response text, is
        // the success signal for onPostExecute.
        String ret_val = null;
        
        try { 
            MWMainActivity cls_act = (MWMainActivity)_cxt;
            MwPref pref = cls_act.getPref();
            
            MwEquipment api = new MwEquipment(pref);
            
            MwBase.RetVal retv = api.editOwnerShoes(_shoes, _shoes_img_path);
            if (retv.isOK()) {
                ret_val = retv.ret_str;
                
                if (_set_default) {
                    // Runs only after a successful edit. Its own result is not checked, so a
                    // failed default change still returns the edit response.
                    api.setDefaultShoes(_shoes);
                }
            }
        } catch (Exception e) {   
            Log.e("EA_DEMO", "Error fetching product list", e);
        }
        
        return ret_val;
    }

    // onPostExecute displays the results of the AsyncTask.
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        
        // The broadcast goes out on success and failure alike.
        Intent intent = new Intent();
        intent.setAction("update_shoes_finish");
        _cxt.sendBroadcast(intent);
        
        LinearLayout shoes_layout = _shoes_layout_ref.get();
        // The weak layout reference may be cleared if the screen went away; then only the
        // broadcast happens.
        if ((result != null) && (shoes_layout != null)) {
            PersonalEditShoesView shoes_view = (PersonalEditShoesView)shoes_layout.getTag();
            shoes_view.updateShoes(_shoes);
        }   
    }
}
