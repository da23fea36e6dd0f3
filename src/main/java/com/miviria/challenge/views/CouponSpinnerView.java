/*
 * Shows a spinner of the user's coupons and keeps the cart's coupon in step with the selection.
 * The constructor inserts a header row and a "no coupon" row into the caller's list and binds the
 * adapter to that same list. It then preselects the row whose number matches the cart's coupon
 * code and shows that coupon's discount. Each later selection goes through setCouponInCart, which
 * starts a set or delete task and tracks the applied number in couponNumber. Success is reported
 * to the registered listener; failure opens a message dialog, which needs the context to be an
 * MWMainActivity.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.AdapterSpinnerCoupon;
import com.miviria.challenge.datas.MallCart;
import com.miviria.challenge.datas.MallCartCoupon;
import com.miviria.challenge.datas.MyCoupon;
import com.miviria.challenge.frgs.DialogFragmentMessage;
import com.miviria.challenge.frgs.utils.DeleteCouponInCartTask;
import com.miviria.challenge.frgs.utils.SetCouponInCartTask;

import java.util.ArrayList;

public class CouponSpinnerView extends RelativeLayout {
    private static final String TAG = CouponSpinnerView.class.getSimpleName();


    /**
     * Called after a set or delete task succeeds; for a delete it receives the number that was
     * removed.
     */
    public interface CouponViewListener {
        void couponChange(String couponNumber);
    }

    private Context mContext;

    private ArrayList<MyCoupon> myCoupons;

    private Spinner spinner;
    private TextView textViewDiscount,  textViewDesc;

    private AdapterSpinnerCoupon adapterSpinnerCoupon;

    private MallCartCoupon cartCoupon = null;
    /**
     * Number of the coupon currently applied, or null when none; it decides whether a selection
     * needs a request and which number a delete sends.
     */
    private String couponNumber = null;

    private CouponViewListener couponViewListener = null;

    public CouponSpinnerView(Context context, AttributeSet attrs, MallCart mallCart, ArrayList<MyCoupon> myCoupons) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_coupon_spinner, this);
        mContext = context;
        this.myCoupons = myCoupons;

        // Only the first coupon in the cart is reflected in this view.
        if (mallCart != null && mallCart.getCartCoupons() != null && !mallCart.getCartCoupons().isEmpty())
            cartCoupon = mallCart.getCartCoupons().get(0);

        findViews();
        initViews();
    }

    public void setupCouponViewListener(CouponViewListener listener) {
        this.couponViewListener = listener;
    }

    private void findViews() {
        spinner = (Spinner) findViewById(R.id.viewCouponSpinner_item);
        textViewDiscount = (TextView) findViewById(R.id.viewCouponSpinner_discount);
        textViewDesc = (TextView) findViewById(R.id.viewCouponSpinner_desc);
    }

    private void initViews() {
        initCouponsSpinner();
        if (cartCoupon != null)
            refreshDiscount(cartCoupon.getDiscount());
    }

    private void initCouponsSpinner() {
        // Both rows go into the caller's own list, so it grows by two and each real coupon shifts
        // down two places; position 0 (id -1) is the header and position 1 (id 0) means no coupon.
        myCoupons.add(0, makeCouponHeader());
        myCoupons.add(1, notUseCouponItem());

        adapterSpinnerCoupon = new AdapterSpinnerCoupon(mContext, myCoupons);
        spinner.setAdapter(adapterSpinnerCoupon);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions index myCoupons directly because the adapter was built on the same
                // list.
                MyCoupon coupon = myCoupons.get(position);
                ((TextView) parent.getChildAt(0)).setText(coupon.getNumber());
                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);

                // The header at position 0 only displays; position 1 and above go to
                // setCouponInCart.
                if (position > 0) {
                    setCouponInCart(myCoupons.get(position));
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // couponInCartIndex records the cart's code in couponNumber before this selection reaches
        // the listener, so preselecting the cart's own coupon sees no change and sends no request;
        // with no match the header is selected.
        spinner.setSelection(couponInCartIndex());
    }

    private MyCoupon makeCouponHeader() {
        MyCoupon coupon = new MyCoupon();
        coupon.setId(-1);
        coupon.setNumber(mContext.getString(R.string.item_use_coupons));
        return coupon;
    }

    private MyCoupon notUseCouponItem() {
        MyCoupon coupon = new MyCoupon();
        coupon.setId(0);
        coupon.setNumber(mContext.getString(R.string.item_not_use_coupon));
        return coupon;
    }

    private int couponInCartIndex() {
        if (myCoupons == null || myCoupons.size() <= 0) {
            return 0;
        }

        if (cartCoupon == null)
            return 0;

        // Set even when no row matches, so a later "no coupon" selection still deletes the cart's
        // code.
        couponNumber = cartCoupon.getCode();
        for (int i=0; i<myCoupons.size(); i++) {
            MyCoupon coupon = myCoupons.get(i);
            final String number = coupon.getNumber();
            // Example: cart code "A100" with rows [header, no coupon, A100, B200] returns 2.
            if (couponNumber.equals(number))
                return i;
        }
        return 0;
    }

    private void setCouponInCart(MyCoupon coupon) {
        // A change is assumed when nothing is recorded; otherwise the number must differ, so
        // picking B200 while "A100" is recorded counts as a change and picking A100 again does
        // not.
        boolean change = couponNumber != null ? (coupon != null && !couponNumber.equals(coupon.getNumber())) : true;
        // Only rows with a positive id are sent as coupons; id 0 takes the delete branch below.
        if (change && coupon.getId() > 0) {
            // Kept so a failed request restores the number that was recorded before this
            // selection.
            final String previousNumber = couponNumber;
            couponNumber = coupon.getNumber();
            SetCouponInCartTask task = new SetCouponInCartTask(mContext, couponNumber);
            task.setTaskCallback(new SetCouponInCartTask.TaskCallback() {
                @Override
                public void onFinish(boolean success, String message) {
                    if (success) {
                        if (couponViewListener != null)
                            couponViewListener.couponChange(couponNumber);
                    } else {
                        couponNumber = previousNumber;
                        dialogMessage(message);
                    }
                }
            });
            task.execute();
        }
        else if (coupon.getId() == 0) {
            // Removes the coupon recorded in couponNumber. The listener receives the number that
            // was removed, and the field is cleared afterwards.
            DeleteCouponInCartTask task = new DeleteCouponInCartTask(mContext, couponNumber);
            task.setTaskCallback(new DeleteCouponInCartTask.TaskCallback() {
                @Override
                public void onFinish(boolean success, String message) {
                    if (success) {
                        if (couponViewListener != null)
                            couponViewListener.couponChange(couponNumber);
                        couponNumber = null;
                    } else {
                        dialogMessage(message);
                    }
                }
            });
            task.execute();
        }
    }

    private void dialogMessage(String content) {
        // The cast requires the view's context to be an MWMainActivity; any other context throws
        // ClassCastException here.
        FragmentTransaction ft = ((MWMainActivity) mContext).getSupportFragmentManager().beginTransaction();
        DialogFragmentMessage dialogFragmentMessage = new DialogFragmentMessage();
        dialogFragmentMessage.setDisplayContent(content);
        dialogFragmentMessage.show(ft, TAG);
        // Moves back to the header row after a failed request. That selection makes no cart request.
        spinner.setSelection(0);
    }

    private void refreshDiscount(int discount) {
        // A discount of 50 shows as "- NT 50"; the text becomes visible only once this runs.
        textViewDiscount.setText(String.format("- NT %d", discount));
        textViewDiscount.setVisibility(VISIBLE);
    }
}
