/*
 * Spinner for choosing an order's shipping method, built on the shared spinner_view_payment layout
 * with a placeholder at position 0 of the caller's list. Choosing a real entry does not write to
 * the order. Instead its method string is passed to the SpinnerViewListener, so the caller decides
 * what changes. Nothing is reported until setupViewListener has been called.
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
import com.miviria.challenge.datas.AdapterSpinnerShipway;
import com.miviria.challenge.datas.MallOrderInfo;
import com.miviria.challenge.datas.ShipWay;

import java.util.ArrayList;

public class SpinnerViewShipWay extends RelativeLayout {
    private static final String TAG = SpinnerViewShipWay.class.getSimpleName();

    private Context mContext;
    private MallOrderInfo orderInfo;
    private ArrayList<ShipWay> mList;
    private AdapterSpinnerShipway adapterSpinnerShipway;

    // ui
    private TextView textViewTitle;
    private Spinner spinner;

    // listener
    public interface SpinnerViewListener {
        void updateShipWay(String way);
    }
    private SpinnerViewListener listener = null;
    public void setupViewListener(SpinnerViewListener listener) {
        this.listener =listener;
    }

    public SpinnerViewShipWay(Context context, AttributeSet attrs, MallOrderInfo order, ArrayList<ShipWay> list) {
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
        textViewTitle.setText(mContext.getString(R.string.item_ship_method));

        // add first content
        ShipWay way = new ShipWay();
        way.setTitle(mContext.getString(R.string.item_ship_method));
        // The placeholder reuses the title text and shifts the caller's list indices by one.
        mList.add(0, way);
        adapterSpinnerShipway = new AdapterSpinnerShipway(mContext, mList);
        spinner.setAdapter(adapterSpinnerShipway);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0, the placeholder, is ignored, so choosing it leaves the last reported
                // method in effect.
                if (i > 0) {
                    ((TextView) adapterView.getChildAt(0)).setTextColor(Color.BLACK);
                    updateShipway(i);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Reports only when both an order and a listener are present; the order itself is neither read
     * nor changed here.
     */
    private void updateShipway(int i) {
        if (mList != null) {
            ShipWay way = mList.get(i);
            if (orderInfo != null) {
                String shipWay = way.getMethod();
                if (listener != null) {
                    listener.updateShipWay(shipWay);
                }
            }
        }
    }

    /**
     * Opens the dropdown to prompt for a shipping method.
     */
    public void letUserSelectShipMethod() {
        if (adapterSpinnerShipway != null && mList != null && mList.size() > 0) {
            spinner.performClick();
        }
    }
}
