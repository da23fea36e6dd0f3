/*
 * Fetches the shoes owned by the user given by the query uid on a worker thread. It hands the raw
 * response string to the PersonalEditShoesView stored as the tag of a given layout. Any parsing
 * happens in the view; this class only forwards a non-null response.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.LinearLayout;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwEquipment;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.PersonalEditShoesView;

import java.lang.ref.WeakReference;

public class UrLoadShoesTask extends AsyncTask<Void, Void, String> {
	/**
	 * Weak so the pending request does not keep the layout alive; if the layout is collected, the
	 * response is dropped.
	 */
	private final WeakReference<LinearLayout> _shoes_layout_ref;
	String _query_uid;
	private final Context _cxt;

	public UrLoadShoesTask(Context ctx, LinearLayout shoes_layout, String _query_uid) {
		_cxt = ctx;
		_shoes_layout_ref = new WeakReference<LinearLayout>(shoes_layout);
		this._query_uid = _query_uid;
	}

	@Override
	protected String doInBackground(Void... params) {
		String m = null;
		try {
			// The cast needs an MWMainActivity. Any other context throws here, and the catch logs
			// it and returns null.
			MwPref mMwPref = ((MWMainActivity) _cxt).getPref();
			MwEquipment mMwEq = new MwEquipment(mMwPref);
			MwBase.RetVal retval = mMwEq.getOwnerShoes(_query_uid);
			if (retval.isOK())
				m = retval.ret_str;
		} catch (Exception ex) {
			Log.e("EA_DEMO", "Error fetching product list", ex);
		}
		return m;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// A null result means the request failed or threw, and the view is left unchanged.
		if (result != null) {
			LinearLayout shoes_layout = _shoes_layout_ref.get();

			if (shoes_layout != null) {
				PersonalEditShoesView shoes_view = (PersonalEditShoesView) shoes_layout
						.getTag();
				if (shoes_view != null) {
					shoes_view.setShoes(result);
				}
			}
		}
	}

}
