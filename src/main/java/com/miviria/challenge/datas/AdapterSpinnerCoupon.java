package com.miviria.challenge.datas;

import android.content.Context;

import java.util.ArrayList;

/**
 * Coupon spinner of the cart: the prompt row (id -1), the "no coupon" row (id 0), then the user's coupons, each shown by its number.
 */
public class AdapterSpinnerCoupon extends SpinnerTextAdapter<MyCoupon> {

    public AdapterSpinnerCoupon(Context context, ArrayList<MyCoupon> list) {
        super(context, list, true);
    }

    @Override
    protected String label(MyCoupon item) {
        String number = item.getNumber();
        return (number != null) ? number : "";
    }
}
