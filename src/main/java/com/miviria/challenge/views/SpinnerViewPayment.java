/*
 * Spinner for choosing an order's payment method, built on the shared spinner_view_payment layout.
 * A placeholder that prompts for a choice is inserted at position 0 of the caller's list. Each
 * selection copies the chosen entry's method and sub-method into the MallOrderInfo passed to the
 * constructor.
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

import com.miviria.challenge.R;
import com.miviria.challenge.datas.AdapterSpinnerPayment;
import com.miviria.challenge.datas.MallOrderInfo;
import com.miviria.challenge.datas.Payment;

import java.util.ArrayList;

public class SpinnerViewPayment extends RelativeLayout {
    private Context mContext;
    private MallOrderInfo orderInfo;
    private ArrayList<Payment> mList;
    private AdapterSpinnerPayment adapterSpinnerPayment;

    // ui
    private TextView textViewTitle;
    private Spinner spinner;

    public SpinnerViewPayment(Context context, AttributeSet attrs, MallOrderInfo order, ArrayList<Payment> list) {
        super(context, attrs);
        inflate(getContext(), R.layout.spinner_view_payment, this);
        mContext = context;
        orderInfo = order;
        mList = list;
        findViews();
        initViews();
    }

    private void findViews() {
        textViewTitle = (TextView) findViewById(R.id.viewSpinnerPayment_title);
        spinner = (Spinner) findViewById(R.id.viewSpinnerPayment_item);
    }

    private void initViews() {
        textViewTitle.setText(mContext.getString(R.string.item_payment));

        // add first content
        Payment payment = new Payment();
        payment.setTitle(mContext.getString(R.string.item_choose_payment));
        // Mutates the caller's list, so its indices shift by one.
        mList.add(0, payment);
        adapterSpinnerPayment = new AdapterSpinnerPayment(mContext, mList);
        spinner.setAdapter(adapterSpinnerPayment);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ((TextView) adapterView.getChildAt(0)).setTextColor(Color.BLACK);
                // Position 0 is not filtered here, so selecting the placeholder also copies its
                // method and sub-method into the order.
                updatePayment(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * With a null order the entry is still read, but nothing is stored.
     */
    private void updatePayment(int i) {
        if (mList != null) {
            Payment payment = mList.get(i);
            if (orderInfo != null) {
                orderInfo.setPayment_method(payment.getMethod());
                orderInfo.setPayment_sub_method(payment.getMethodSub());
            }
        }
    }

    /**
     * Opens the dropdown; the size check passes once the placeholder is in the list.
     */
    public void letUserSelectShipMethod() {
        if (adapterSpinnerPayment != null && mList != null && mList.size() > 0) {
            spinner.performClick();
        }
    }
}
