/*
 * Sends the given shoes to the server as the default pair on a worker thread. It reduces the
 * response to a Boolean that is true only when the call succeeds. The hosting context must be
 * MWMainActivity; a failed cast or request is logged and gives false. The UI-thread step adds
 * nothing beyond the base class.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.LinearLayout;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwEquipment;
import com.miviria.challenge.datas.Shoes;
import com.miviria.challenge.utils.prefs.MwPref;

import java.lang.ref.WeakReference;

public class UrSetDefaultShoesTask extends AsyncTask<Void, Void, Boolean> {
	private final WeakReference<LinearLayout> _shoes_layout_ref;
	Shoes _shoes;
	private final Context _cxt;
	
	public UrSetDefaultShoesTask(Context ctx, LinearLayout shoes_layout, Shoes shoes) {
		_cxt = ctx;
		_shoes_layout_ref = new WeakReference<LinearLayout>(shoes_layout);
		_shoes = shoes;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// Starts false, so both an exception and a rejected response return false.
		Boolean ret = false;
		try {
			MwPref mMwPref = ((MWMainActivity) _cxt).getPref();
			MwEquipment mMwEq = new MwEquipment(mMwPref);
			MwBase.RetVal retval = mMwEq.setDefaultShoes(_shoes);
			if (retval.isOK()) {
				ret = true;
			}
		} catch (Exception ex) {
			Log.e("EA_DEMO", "Error fetching product list", ex);
		}
		return ret;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
	}
	
}
