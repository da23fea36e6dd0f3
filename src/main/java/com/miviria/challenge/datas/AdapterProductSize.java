package com.miviria.challenge.datas;

import android.content.Context;

import java.util.ArrayList;

/**
 * Size spinner of a product header. Position 0 is the "select an option" placeholder (id -1).
 */
public class AdapterProductSize extends SpinnerTextAdapter<MallProductSize> {

    public AdapterProductSize(Context context, ArrayList<MallProductSize> list) {
        super(context, list, true);
    }

    @Override
    protected String label(MallProductSize item) {
        String name = item.getName();
        return (name != null) ? name : "";
    }
}
