/*
 * Collects billing, shipping and payment choices for a cart checkout and submits the order. When
 * the view is created it shows a loading layout and fetches checkout fields with
 * GetCheckoutFieldsTask. It then fills a RecyclerView adapter with basic billing rows and spinner
 * rows, and every row and spinner writes into one shared MallOrderInfo. Choosing the
 * "ecpay_shipping" ship way swaps in CVS rows, and a "PREF_CVS_RETURN" broadcast fills the store
 * fields of that same order. Tapping the checkout layout validates the order and runs
 * CreateOrderTask, whose result either goes back to the mall screens or pops back-stack entries
 * and sends an app command that opens a payment page.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.AdapterBillingInfo;
import com.miviria.challenge.datas.BillingInfo;
import com.miviria.challenge.datas.CvsType;
import com.miviria.challenge.datas.MallCartCheckoutField;
import com.miviria.challenge.datas.MallCartShip;
import com.miviria.challenge.datas.MallOrderInfo;
import com.miviria.challenge.datas.Payment;
import com.miviria.challenge.datas.ShipWay;
import com.miviria.challenge.datas.ShippingStore;
import com.miviria.challenge.frgs.utils.AlertCaller;
import com.miviria.challenge.frgs.utils.CreateOrderTask;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.GetCheckoutFieldsTask;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.views.SpinnerViewCvsType;
import com.miviria.challenge.views.SpinnerViewPayment;
import com.miviria.challenge.views.SpinnerViewShipWay;
import com.miviria.challenge.views.SpinnerViewShippingStore;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MallBillingInfoFragment extends MWFragment {
    private static final String TAG = MallBillingInfoFragment.class.getSimpleName();

    /**
     * After a successful order, only this payment method skips the payment page and goes straight
     * back to the mall screens.
     */
    private static final String PAYMENT_COD = "cod";

    /**
     * Set in onAttach and used for every toast, task, receiver and host-activity call; it is null
     * before attach.
     */
    private Context mContext;

    private RecyclerView recyclerView;
    private AdapterBillingInfo adapterBillingInfo;
    /**
     * Full billing field list from the last fetch. normalInfo filters it, and displayCvstype shows
     * it whole when a non-CVS ship way is picked. It stays null until refreshCheckoutFields gets a
     * non-null result.
     */
    private ArrayList<BillingInfo> billingInfos = null;
    /**
     * One order object shared by the adapter, every spinner view and the CVS receiver; each writes
     * its choice into it, and prepareCreateOrder reads it back. It is recreated in initViews.
     */
    private MallOrderInfo orderInfo;

    private LinearLayout layoutCheckout;
    private LinearLayout loadingLayout;

    private MallCartShip cartShip;
    private SpinnerViewShipWay spinnerViewShipWay;
    private SpinnerViewPayment spinnerViewPayment;
    /**
     * Created the first time the CVS ship way is picked and then reused. Switching away calls
     * resetCvsType on it rather than dropping it.
     */
    private SpinnerViewCvsType spinnerViewCvsType = null;
    private SpinnerViewShippingStore spinnerViewShippingStore;

    /**
     * Both are built in onAttach, registered in onResume and unregistered in onPause, so store
     * results are only taken while the fragment is resumed.
     */
    CVSReturnReceiver cvsReturnReceiver;
    IntentFilter intentFilterCVS;

    /**
     * A null cart simply leaves the field unset.
     */
    public static MallBillingInfoFragment newInstance(MallCartShip cartShip) {
        MallBillingInfoFragment fragment = new MallBillingInfoFragment();
        if (cartShip != null) {
            fragment.cartShip = cartShip;
        }
        return fragment;
    }

    @Override
    public void onResume() {
        // The host must be an MWMainActivity, or the cast on the next line throws.
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts sent from within this app.
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
        if (cvsReturnReceiver != null && intentFilterCVS != null)
            ContextCompat.registerReceiver(mContext, cvsReturnReceiver, intentFilterCVS, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause() {
        // Mirrors onResume, so each resume registration is matched by one unregistration.
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
        if (cvsReturnReceiver != null)
            mContext.unregisterReceiver(cvsReturnReceiver);
    }

    @Override
    public int msgId() {
        // Fixed id required by MWFragment; msgDispatch below handles no message.
        return 598067;
    }

    @Override
    public void msgDispatch(Message message) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is kept as the context, and backToMall later casts it to MWMainActivity.
        this.mContext = activity;

        intentFilterCVS = new IntentFilter();
        // The same string serves as the action and as the extra key read in CVSReturnReceiver.
        intentFilterCVS.addAction("PREF_CVS_RETURN");
        cvsReturnReceiver = new MallBillingInfoFragment.CVSReturnReceiver();
    }

    /**
     * Copies the store chosen in the CVS flow into orderInfo and shows it on the CVS row.
     * Broadcasts that arrive before initViews has created orderInfo are ignored.
     */
    public class CVSReturnReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("PREF_CVS_RETURN") && orderInfo != null) {

                String cvsInfo = intent.getStringExtra("PREF_CVS_RETURN");

                // These defaults stay empty when a key is null or parsing throws, so the setters
                // below always receive a non-null string.
                String CVSStoreID = "";
                String CVSStoreName = "";
                String CVSAddress = "";
                String CVSTelephone = "";
                String CVSSubType = "";
                JSONObject object = new Gson().fromJson(cvsInfo, JSONObject.class);
                try {
                    CVSStoreID = !object.isNull("CVSStoreID") ? object.getString("CVSStoreID") : "";
                    CVSStoreName = !object.isNull("CVSStoreName") ? object.getString("CVSStoreName") : "";
                    CVSTelephone = !object.isNull("CVSTelephone") ? object.getString("CVSTelephone") : "";
                    CVSAddress = !object.isNull("CVSAddress") ? object.getString("CVSAddress") : "";
                    CVSSubType = !object.isNull("CVSSubType") ? object.getString("CVSSubType") : "";
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                orderInfo.setCvs_store_id(CVSStoreID);
                orderInfo.setCvs_store_name(CVSStoreName);
                orderInfo.setCvs_store_addr(CVSAddress);
                orderInfo.setCvs_store_phone(CVSTelephone);
                orderInfo.setCvs_subtype(CVSSubType);

                Log.e(TAG, "cvs_subtype: "+CVSSubType);
                // Builds the row summary. For example, name "A" and address "B" give "A, B", a
                // name without an address keeps the trailing ", ", and an empty name gives just
                // the address.
                String desc = "";
                if (!CVSStoreName.equals("")) {
                    desc+=CVSStoreName + ", ";
                }

                if (!CVSAddress.equals("")) {
                    desc+=CVSAddress;
                }

                // The CVS row only exists once the CVS ship way has been picked; before that, only
                // orderInfo is updated.
                if (spinnerViewCvsType != null)
                    spinnerViewCvsType.showCvsReturn(desc);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViews must run first, because initViews uses the three views it finds.
        findViews(view);
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_mall_billing_info, container, false);
    }

    private void findViews(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.fragMallBillingInfo_content);
        layoutCheckout = (LinearLayout) v.findViewById(R.id.fragMallBillingInfo_checkout);
        loadingLayout = (LinearLayout) v.findViewById(R.id.fragMallBillingInfo_loading);
    }

    private void initViews() {

        // A fresh order is made on every view creation, so choices from an earlier view are not
        // carried over.
        orderInfo = new MallOrderInfo();

        //loading layout visible
        loadingLayout.setVisibility(View.VISIBLE);
        // Checkout stays hidden until refreshCheckoutFields runs, so no order can be submitted
        // before the fields load.
        layoutCheckout.setVisibility(View.INVISIBLE);
        layoutCheckout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prepareCreateOrder();
            }
        });

        // The adapter starts empty; rows are added once the fields have been fetched.
        adapterBillingInfo = new AdapterBillingInfo(mContext, orderInfo, new ArrayList<BillingInfo>());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapterBillingInfo);

        getCheckoutFields();
    }

    private void getCheckoutFields() {
        GetCheckoutFieldsTask task = new GetCheckoutFieldsTask(mContext);
        task.setTaskCallback(new GetCheckoutFieldsTask.TaskCallback() {
            @Override
            public void onFinish(boolean status, MallCartCheckoutField mallCartCheckoutField) {
                // On a failed fetch, refreshCheckoutFields is skipped, so the loading layout stays
                // visible and checkout stays hidden.
                if (status) {
                    refreshCheckoutFields(mallCartCheckoutField);
                }
            }
        });
        task.execute();
    }

    /**
     * Adds the filtered basic rows first, then the ship-way and payment spinner rows. The
     * shipping-store view is built here but only added to the adapter by displayCvstype. A null
     * result still hides loading and shows checkout, leaving the list empty.
     */
    private void refreshCheckoutFields(MallCartCheckoutField mallCartCheckoutField) {
        if (mallCartCheckoutField != null) {
            billingInfos = mallCartCheckoutField.getBillingInfos();
            ArrayList<Payment> payments = mallCartCheckoutField.getPayments();
            ArrayList<ShipWay> shipWays = mallCartCheckoutField.getShipWays();
            ArrayList<CvsType> cvsTypes = mallCartCheckoutField.getCvsTypes();

            if (adapterBillingInfo != null) {
                // normalInfo returns null when no billing fields came back.
                adapterBillingInfo.add(normalInfo(),true);
                if (shipWays != null) {
                    spinnerViewShipWay = new SpinnerViewShipWay(mContext, null, orderInfo, shipWays);
                    adapterBillingInfo.addRowShipway(spinnerViewShipWay);
                    spinnerViewShipWay.setupViewListener(new SpinnerViewShipWay.SpinnerViewListener() {
                        @Override
                        public void updateShipWay(String ship_id) {
                            orderInfo.setShipping_method(ship_id);
                            // Only this ship id brings in the CVS rows. Any other id, or null,
                            // restores the full billing list and removes the CVS rows.
                            if (ship_id != null && ship_id.equals("ecpay_shipping")) {
                                displayCvstype(cvsTypes);
                            }
                            else {
                                displayCvstype(null);
                            }
                        }
                    });
                }

                if (payments != null) {
                    spinnerViewPayment = new SpinnerViewPayment(mContext, null, orderInfo, payments);
                    adapterBillingInfo.addRowPayment(spinnerViewPayment);
                }

                // A store pick is forwarded to the CVS view; before that view exists, the pick
                // only reaches whatever the spinner itself writes into orderInfo.
                if (mallCartCheckoutField.getShippingStores() != null) {
                    spinnerViewShippingStore = new SpinnerViewShippingStore(mContext, null, orderInfo, mallCartCheckoutField.getShippingStores());
                    spinnerViewShippingStore.setShippingStoreListener(new SpinnerViewShippingStore.ShippingStoreListener() {
                        @Override
                        public void onSelect(ShippingStore shippingStore) {
                            if (spinnerViewCvsType != null)
                                spinnerViewCvsType.updateByShippingHistory(shippingStore);
                        }
                    });
                }
            }
        }

        //Loading...
        loadingLayout.setVisibility(View.GONE);
        layoutCheckout.setVisibility(View.VISIBLE);
    }

    /**
     * Switches the list between two layouts. Given a list, it shows the basic billing rows plus
     * the shipping-store and CVS rows. Given null, it shows the full billing fields and removes
     * the CVS and shipping-history rows.
     */
    private void displayCvstype(ArrayList<CvsType> cvsTypes) {
        if (adapterBillingInfo != null) {
            if (cvsTypes != null) {
                if (spinnerViewCvsType == null) {
                    spinnerViewCvsType = new SpinnerViewCvsType(mContext, null, orderInfo, cvsTypes);
                }
                adapterBillingInfo.add(normalInfo(),true);
                //spinnerViewCvsType add to billing info
                if (spinnerViewShippingStore != null)
                    adapterBillingInfo.addRowShippingStore(spinnerViewShippingStore);
                adapterBillingInfo.addRowCvsType(spinnerViewCvsType);
            }
            else {

                // The CVS view is reset but kept, so picking the CVS ship way again reuses it.
                if (spinnerViewCvsType != null)
                    spinnerViewCvsType.resetCvsType();

                adapterBillingInfo.add(billingInfos,true);
                adapterBillingInfo.removeRowCvsType();
                adapterBillingInfo.removeRowShippingHistory();
            }
        }
    }

    /**
     * Keeps only billing_name, billing_phone and order_comments, in list order; for example,
     * [name, address_1, phone] becomes [name, phone]. Returns null when no fields have been
     * fetched.
     */
    private ArrayList<BillingInfo> normalInfo() {
        ArrayList<BillingInfo> normalInfo = null;
        if (billingInfos != null) {
            normalInfo = new ArrayList<BillingInfo>();
            Iterator<BillingInfo> bIter = billingInfos.iterator();
            while(bIter.hasNext()) {
                BillingInfo billingInfo = bIter.next();
                String key = billingInfo.getKey();
                String value = billingInfo.getValue();

                switch (key) {
                    case "billing_name":
                        normalInfo.add(billingInfo);
                        break;
                    case "billing_phone":
                        normalInfo.add(billingInfo);
                        break;
                    case "order_comments":
                        normalInfo.add(billingInfo);
                        break;
                }
            }
        }

        return normalInfo;
    }

    /**
     * Validates in a fixed order and stops at the first gap: ship way, then either a CVS store or
     * a country and address, then payment, name, phone, and for "linepay" the installed app
     * version. Only then does it show loading and run CreateOrderTask. A missing ship way, store
     * or payment opens the matching spinner instead of showing a toast.
     */
    private void prepareCreateOrder() {
        String paymentMethod = "";
        if (orderInfo != null) {

            String billing_name = orderInfo.getBilling_name();
            String billing_phone = orderInfo.getBilling_phone();
            String billing_address = orderInfo.getBilling_address_1();
            String billing_country = orderInfo.getBilling_country();
            String shipping_id = orderInfo.getShipping_method();
            paymentMethod = orderInfo.getPayment_method();
            String store_id = orderInfo.getCvs_store_id();

            if (TextUtils.isEmpty(shipping_id) || shipping_id == null) {
                if (spinnerViewShipWay != null)
                    spinnerViewShipWay.letUserSelectShipMethod();
            } else {
                // The CVS ship way needs a store id from the receiver instead of an address. Every
                // other ship way needs a chosen country and an address.
                if (shipping_id.equals("ecpay_shipping")) {
                    if (TextUtils.isEmpty(store_id) || store_id == null) {
                        if (spinnerViewCvsType != null)
                            spinnerViewCvsType.letUserSelectShipMethod();
                        return;
                    }
                }
                else {
                    // A country equal to the item_choose_country text counts as not chosen.
                    if (TextUtils.isEmpty(billing_country) || billing_country == null || billing_country.equals(mContext.getString(R.string.item_choose_country))) {
                        Toast.makeText(mContext, mContext.getString(R.string.item_choose_country), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.isEmpty(billing_address) || billing_address == null) {
                        Toast.makeText(mContext, mContext.getString(R.string.item_enter_address), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // A missing payment only prompts the spinner; this branch runs nothing else, so no
                // order is created.
                if (TextUtils.isEmpty(paymentMethod) || paymentMethod == null) {

                    if (spinnerViewPayment != null)
                        spinnerViewPayment.letUserSelectShipMethod();

                } else {
                    if (TextUtils.isEmpty(billing_name) || billing_name == null) {
                        Toast.makeText(mContext, mContext.getString(R.string.item_enter_name), Toast.LENGTH_LONG).show();
                        return;
                    } else if (TextUtils.isEmpty(billing_phone) || billing_phone == null) {
                        Toast.makeText(mContext, mContext.getString(R.string.item_enter_phone), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // The order is refused when the package is absent or its versionCode is below
                    // 230; for example, 229 fails and 230 passes.
                    if (TextUtils.equals(paymentMethod, "linepay")) {

                        try {
                            PackageInfo info = mContext.getPackageManager().getPackageInfo("jp.naver.line.android", 0);
                            if (230 > info.versionCode) {
                                Toast.makeText(mContext, mContext.getString(R.string.line_does_not_install_on_this_device_or_current_version_is_too_old), Toast.LENGTH_LONG).show();
                                return;
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            Toast.makeText(mContext, mContext.getString(R.string.line_does_not_install_on_this_device_or_current_version_is_too_old), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }

                    // Both callbacks hide this again, whether the order succeeds or fails.
                    loadingLayout.setVisibility(View.VISIBLE);

                    CreateOrderTask task = new CreateOrderTask(mContext, orderInfo);
                    // A final copy lets the anonymous callback read the method.
                    final String finalPaymentMethod = paymentMethod;
                    task.setTaskCallback(new CreateOrderTask.TaskCallback() {
                        @Override
                        public void onFinish(boolean status, String url) {
                            loadingLayout.setVisibility(View.GONE);

                            // On success, cash on delivery goes back to the mall. Any other method
                            // pops back-stack entries and then opens its payment page: "linepay"
                            // passes the url through as a raw app command, and the others wrap it
                            // in a webview command. When status is false, nothing happens beyond
                            // hiding the loading layout.
                            if (status) {
                                if (finalPaymentMethod.equals(PAYMENT_COD)) {
                                    backToMall();
                                } else {
                                    cleanFrags();
                                    if (TextUtils.equals(finalPaymentMethod, "linepay")) {
                                        displayLinePaymentPage(url);
                                    } else {
                                        displayPaymentPage(url);
                                    }
                                }
                            }

                        }

                        @Override
                        public void createFailed(String message) {
                            loadingLayout.setVisibility(View.GONE);
                            //alert dialog message
                            showAlert(message);
                        }
                    });
                    task.execute();
                }
            }
        }

    }

    private void backToMall() {
        // Posted to the main looper, so the fragment replacements run on the UI thread whichever
        // thread the task callback came from.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.DASHBOARD, false, true, null);
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.MW_MALL, false, true, null);
            }
        });
    }

    private void showAlert(String message) {
        // Posted to the main looper for the same reason as backToMall; the OK listener does
        // nothing.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AlertCaller.showOkDialog(mContext, "Create Failed", message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            }
        });
    }

    /**
     * Wraps the url in a JSON object with cmd "webview", auth "1" and the url itself, prefixes it
     * with "mwapp:", and hands the result to UtilsMgr. A JSONException is only printed, and then
     * no command is sent.
     */
    private void displayPaymentPage(String url) {
        try {
            JSONObject data = new JSONObject();
            data.put("cmd", "webview");
            data.put("auth", "1");
            data.put("url", url);
            UtilsMgr.sendMwAppCmd(mContext, "mwapp:" + data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * For "linepay", the task's result is already an app command, so it is passed on unchanged.
     */
    private void displayLinePaymentPage(String cmd) {
        UtilsMgr.sendMwAppCmd(mContext, cmd);
    }

    /**
     * Pops three back-stack entries, one call each. This does nothing when getFragmentManager
     * returns null, for example once the fragment is detached.
     */
    private void cleanFrags() {
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
            getFragmentManager().popBackStack();
            getFragmentManager().popBackStack();
        }
    }
}
