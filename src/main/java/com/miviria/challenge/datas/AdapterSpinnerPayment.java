package com.miviria.challenge.datas;

import android.content.Context;

import java.util.ArrayList;

/**
 * Payment method spinner of the checkout; each row shows the method title.
 */
public class AdapterSpinnerPayment extends SpinnerTextAdapter<Payment> {

    public AdapterSpinnerPayment(Context context, ArrayList<Payment> list) {
        super(context, list, true);
    }

    @Override
    protected String label(Payment item) {
        String title = item.getTitle();
        return (title != null) ? title : "";
    }
}
