/*
 * Spinner for choosing a convenience-store pickup type on an order, inflated from the shared
 * spinner_view_payment layout with an extra info line. A placeholder entry is inserted at position
 * 0 of the caller's list. Picking a real entry sends an app command that opens a store-choosing
 * web page. A store from shipping history can instead fill the order's store fields directly, and
 * the popupWeb flag keeps the selection this causes from opening that page. showCvsReturn shows or
 * hides the chosen store's summary.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.AdapterSpinnerCvstype;
import com.miviria.challenge.datas.CvsType;
import com.miviria.challenge.datas.MallOrderInfo;
import com.miviria.challenge.datas.ShippingStore;
import com.miviria.challenge.utils.UtilsMgr;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SpinnerViewCvsType extends RelativeLayout {
    private static final String TAG = SpinnerViewCvsType.class.getSimpleName();

    private Context mContext;
    private MallOrderInfo orderInfo;
    private ArrayList<CvsType> mList;
    private AdapterSpinnerCvstype adapterSpinnerCvstype;
    /**
     * Cleared by updateByShippingHistory before it selects an entry and set back to true by the
     * next selection callback, so that callback skips the web page.
     */
    private boolean popupWeb = true;

    // ui
    private TextView textViewTitle;
    private Spinner spinner;
    private LinearLayout layoutSub;
    private TextView textViewCvsInfo;

    public SpinnerViewCvsType(Context context, AttributeSet attrs, MallOrderInfo order, ArrayList<CvsType> list) {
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
        layoutSub = (LinearLayout) findViewById(R.id.viewSpinnerPayment_sub);
        textViewCvsInfo = (TextView) findViewById(R.id.viewSpinnerPayment_subContent);
    }

    private void initViews() {
        textViewTitle.setText(mContext.getString(R.string.item_cvs_method));

        // add first content
        CvsType header = new CvsType();
        header.setTitle(mContext.getString(R.string.item_cvs_method));
        // Inserting into the caller's list means the caller sees the placeholder too, and every
        // later index is shifted by one.
        mList.add(0, header);
        adapterSpinnerCvstype = new AdapterSpinnerCvstype(mContext, mList);
        spinner.setAdapter(adapterSpinnerCvstype);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the placeholder, so it neither opens the web page nor darkens the
                // text.
                if (i > 0) {
                    ((TextView) adapterView.getChildAt(0)).setTextColor(Color.BLACK);
                    updateCvstype(i);
                }
                // Runs after updateCvstype, so a false flag has already suppressed the page for
                // this selection before it is reset.
                if (!popupWeb) {
                    popupWeb = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Returns to the placeholder and hides the info line by passing an empty string.
     */
    public void resetCvsType() {
        spinner.setSelection(0);
        showCvsReturn("");
    }

    private void updateCvstype(int i) {
        if (mList != null && popupWeb) {
            CvsType type = mList.get(i);
            if(type != null) {
                Gson gson = new Gson();
                Log.e(TAG, "updateCvstype " + gson.toJson(type));
                chooseCvsType(type.getMethod());
            }
        }
    }

    /**
     * An empty store id resets to the placeholder. Otherwise the store's fields are copied into
     * the order, its name and address are shown, and the entry matching its type is selected
     * without animation. A type of "UNIMART" picks the entry with the first literal title, and
     * every other type picks the second.
     */
    public void updateByShippingHistory(ShippingStore store) {
        if ("".equals(store.getStoreId())) {
            spinner.setSelection(0, false);
        } else {
            orderInfo.setCvs_store_id(store.getStoreId());
            orderInfo.setCvs_store_name(store.getStoreName());
            orderInfo.setCvs_store_addr(store.getStoreAddress());
            orderInfo.setCvs_store_phone(store.getStorePhone());
            orderInfo.setCvs_subtype(store.getStoreType());

            showCvsReturn(store.getStoreName() + ", " + store.getStoreAddress());
            popupWeb = false;

            if (store.getStoreType().equals("UNIMART")) {
                spinner.setSelection(getIdx("7-11"), false);
            } else {
                spinner.setSelection(getIdx("全家"), false);
            }
        }
    }

    /**
     * Returns the index of the first entry with an equal title, or 1, the first real entry, when
     * none matches or the list is null.
     */
    private Integer getIdx(String title) {
        int ret = 1;

        if (mList != null) {
            for(CvsType type : mList) {
                if (type.getTitle().equals(title)) {
                    ret = mList.indexOf(type);
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Builds a JSON command with cmd webview, the store-chooser URL, auth "1" and params holding
     * {"cvs": name} as a nested string. It then sends the command through UtilsMgr with the mwapp:
     * prefix; a null method sends nothing.
     */
    private void chooseCvsType(String name) {
        if (name != null) {
            JSONObject wcCmdJson = new JSONObject();
            try {
                wcCmdJson.put("cmd", "webview");
                wcCmdJson.put("url", "https://www.shop-portal.example/api/wc_v1/chooseCVSStore.php");
                wcCmdJson.put("auth", "1");

                JSONObject webviewJson = new JSONObject();
                webviewJson.put("cvs", name);

                wcCmdJson.put("params", webviewJson.toString());
                UtilsMgr.sendMwAppCmd(mContext, "mwapp:" + wcCmdJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null or empty string hides the info block.
     */
    public void showCvsReturn(String str) {
        if (!TextUtils.isEmpty(str)) {
            layoutSub.setVisibility(View.VISIBLE);
        } else {
            layoutSub.setVisibility(View.GONE);
        }
        textViewCvsInfo.setText(str);
    }

    /**
     * Opens the dropdown programmatically, e.g. to prompt a user who has not picked a type.
     */
    public void letUserSelectShipMethod() {
        if (adapterSpinnerCvstype != null && mList != null && mList.size() > 0) {
            spinner.performClick();
        }
    }
}
