package com.miviria.challenge.datas;

import android.content.Context;

import java.util.ArrayList;

/**
 * Shipping method spinner of the checkout; each row shows the method title.
 */
public class AdapterSpinnerShipway extends SpinnerTextAdapter<ShipWay> {

    public AdapterSpinnerShipway(Context context, ArrayList<ShipWay> list) {
        super(context, list, true);
    }

    @Override
    protected String label(ShipWay item) {
        return (item.title != null) ? item.title : "";
    }
}
