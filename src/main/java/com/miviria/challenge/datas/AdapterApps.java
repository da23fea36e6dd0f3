package com.miviria.challenge.datas;

import android.content.Context;

import java.util.ArrayList;

/**
 * Partner apps as a horizontal strip of logos with names, drawn as the sync partners' strip is.
 * A tap hands the partner to the listener, which opens the app or its store page.
 */
public class AdapterApps extends AdapterPartners {

    public interface AdapterAppsListener extends AdapterPartnersListener {
    }

    public AdapterApps(Context context, ArrayList<SyncPartner> list) {
        super(context, list);
    }
}
