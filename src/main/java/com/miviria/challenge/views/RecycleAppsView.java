/*
 * Shows a horizontal strip of sync partner apps and opens the app that is tapped. The constructor
 * inflates the shared recycler layout, then runs findViews before initViews. initViews binds an
 * AdapterApps over the given partner list and routes selections to openApps. openApps starts the
 * installed app, or falls back to its store page when there is no launch intent.
 */
package com.miviria.challenge.views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.R;
import com.miviria.challenge.datas.AdapterApps;
import com.miviria.challenge.datas.SyncPartner;

import java.util.ArrayList;

public class RecycleAppsView extends RelativeLayout {

    private static final String TAG = "RecycleAppsView";
    private AdapterApps adapterApps;
    private Context mContext;
    private ArrayList<SyncPartner> syncPartners;

    public RecycleAppsView(Context context, AttributeSet attrs, ArrayList<SyncPartner> syncPartners) {
        super(context, attrs);
        inflate(context, R.layout.view_recycle_groups, this);
        mContext = context;
        this.syncPartners = syncPartners;

        findViews();
        initViews();
    }

    private RecyclerView recyclerView;

    private void findViews() {
        recyclerView = (RecyclerView) findViewById(R.id.viewRecycleGroups_list);
    }

    private void initViews() {
        // Lets the RecyclerView skip resizing itself when the adapter contents change.
        recyclerView.setHasFixedSize(true);
        adapterApps = new AdapterApps(mContext, syncPartners);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapterApps);
        adapterApps.setAdapterListener(new AdapterApps.AdapterAppsListener() {
            @Override
            public void onSelectPartner(SyncPartner partner) {
                // Null selections are ignored.
                if (partner != null) {
                    openApps(partner.getPackageName());
                }
            }
        });
    }


    private void openApps(String packageName) {
        Log.e(TAG, "openApps: " + packageName);

        // The package manager returns null when the package is missing or has no launcher
        // activity, which is the case handled below.
        Intent appLaunchIntent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);

        // not installed: open the store page instead
        if (appLaunchIntent == null) {
            try {
                // The market scheme needs a store app. Without one, startActivity throws
                // ActivityNotFoundException, which is caught so the tap only logs.
                mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "openApps: no activity to open store page for " + packageName, e);
            }
        } else {
            appLaunchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            mContext.startActivity(appLaunchIntent);
        }
    }

}
