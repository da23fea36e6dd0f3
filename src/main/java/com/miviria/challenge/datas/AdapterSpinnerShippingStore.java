package com.miviria.challenge.datas;

import android.content.Context;

import java.util.ArrayList;

/**
 * Spinner of the stores used before; the last row is the "new store" entry the owning view appends.
 * Every row is a real choice here, so the text is black.
 */
public class AdapterSpinnerShippingStore extends SpinnerTextAdapter<ShippingStore> {

    public AdapterSpinnerShippingStore(Context context, ArrayList<ShippingStore> list) {
        super(context, list, false);
    }

    @Override
    protected String label(ShippingStore item) {
        String name = (item.getStoreName() != null) ? item.getStoreName() : "";
        String address = item.getStoreAddress();
        // "name, address" for a stored pickup store; the appended "new store" row has no address.
        return (address != null && address.length() > 0) ? name + ", " + address : name;
    }
}
