/*
 * Shows a horizontal strip of sync partners and opens the page of the partner that is tapped. The
 * constructor needs an MWMainActivity context: it takes the preferences from it, and later uses it
 * to switch fragments. A partner with a URL opens either in the external browser, through the URL
 * built by genUrlOauth, or in the app's web view through an mwapp command. A partner without a URL
 * switches to the GPSWATCH fragment.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.AdapterPartners;
import com.miviria.challenge.datas.SyncPartner;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclePartnersView extends RelativeLayout {

    private AdapterPartners adapterPartners;
    private Context mContext;
    private ArrayList<SyncPartner> syncPartners;
    private MwPref mwPref;

    public RecyclePartnersView(Context context, AttributeSet attrs, ArrayList<SyncPartner> syncPartners) {
        super(context, attrs);
        inflate(context, R.layout.view_recycle_groups, this);
        mContext = context;
        this.syncPartners = syncPartners;
        // Throws ClassCastException unless the context is an MWMainActivity.
        mwPref = (((MWMainActivity) context).getPref());
        findViews();
        initViews();
    }

    private RecyclerView recyclerViewPartner;

    private void findViews() {
        recyclerViewPartner = (RecyclerView) findViewById(R.id.viewRecycleGroups_list);
    }

    private void initViews() {
        recyclerViewPartner.setHasFixedSize(true);
        adapterPartners = new AdapterPartners(mContext, syncPartners);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewPartner.setLayoutManager(layoutManager);
        recyclerViewPartner.setAdapter(adapterPartners);
        adapterPartners.setAdapterListener(new AdapterPartners.AdapterPartnersListener() {
            @Override
            public void onSelectPartner(SyncPartner partner) {
                if (partner != null) {
                    String url = partner.getUrl();
                    // A null URL sends the activity to the GPSWATCH fragment instead.
                    if (url != null) {
                        // Only the value 1 selects the external browser; any other value uses the
                        // in-app web view.
                        if (partner.getExternalBrowser() == 1) {
                            openExternalBrowser(url);
                        } else {
                            displaySyncView(url);
                        }
                    } else {
                        (((MWMainActivity) mContext)).replaceFragment(FragUtils.FragID.GPSWATCH, false, true, null);
                    }
                }
            }
        });
    }

    private void openExternalBrowser(String url) {

        // ACTION_VIEW lets the system choose the app that opens the generated URL.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mwPref.genUrlOauth(url)));
        mContext.startActivity(intent);
    }

    private void displaySyncView(String url) {
        try {
            // Builds an object such as {"cmd":"webview","auth":"1","url":url} and sends it as the
            // text mwapp: followed by that JSON.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", "webview");
            jsonObject.put("auth", "1");
            jsonObject.put("url", url);

            UtilsMgr.sendMwAppCmd(mContext, "mwapp:" + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

}
