package com.miviria.challenge.datas;

import android.content.Context;

import java.util.ArrayList;

/**
 * Convenience-store chain spinner of the checkout; each row shows the chain title.
 */
public class AdapterSpinnerCvstype extends SpinnerTextAdapter<CvsType> {

    public AdapterSpinnerCvstype(Context context, ArrayList<CvsType> list) {
        super(context, list, true);
    }

    @Override
    protected String label(CvsType item) {
        String title = item.getTitle();
        return (title != null) ? title : "";
    }
}
